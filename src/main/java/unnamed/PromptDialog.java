/*
 * Wraps AlertDialog and keeps a copy of the positive listener. Buttons exist only after show(), so
 * show first calls super.show(). With autoDismiss false it then replaces the positive button's
 * click handler, which keeps the dialog open and calls the saved listener directly. setAutoDismiss
 * and setPositiveButton therefore take effect only when called before show.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * An alert dialog with a custom view. With auto-dismiss off, the positive button leaves the
 * dialog open, so its listener decides when to close it.
 */
public class PromptDialog extends AlertDialog {

    public boolean autoDismiss = true;
    public DialogInterface.OnClickListener positiveListener;

    public PromptDialog(Context context) {
        super(context);
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    /**
     * No title, and a tap outside leaves the dialog open.
     */
    public void applyDefaultStyle() {
        // requestWindowFeature must be called before the dialog's content is created, so this has
        // to run before show.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
    }

    public void setTitle(String title) {
        super.setTitle(title);
    }

    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        // Resolves the string resource through the dialog's context and then delegates to the
        // String overload.
        setPositiveButton(getContext().getString(textId), listener);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        positiveListener = listener;
        // AlertDialog also gets the listener, so with autoDismiss true the stock handler calls it
        // and then dismisses the dialog.
        setButton(BUTTON_POSITIVE, text, listener);
    }

    public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        setNegativeButton(getContext().getString(textId), listener);
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, text, listener);
    }

    @Override
    public void show() {
        super.show();
        if (!autoDismiss) {
            Button button = getButton(BUTTON_POSITIVE);
            if (button != null) {
                // Replacing the click listener bypasses AlertDialog's own handler, which is what
                // closes the dialog, so the listener must call dismiss itself.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (positiveListener != null) {
                            positiveListener.onClick(PromptDialog.this, BUTTON_POSITIVE);
                        }
                    }
                });
            }
        }
    }

    public Window getDialogWindow() {
        return getWindow();
    }
}
