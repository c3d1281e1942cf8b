/*
 * Shows the shared_loading_dialog layout in the theme given to the constructor; only a touch
 * outside is blocked from cancelling it, and the back key is left at the Dialog default.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.melvivo.cn.zhengjianzhao.R;

/**
 * A small spinner shown while a request runs. It is not cancelable by touching outside.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shared_loading_dialog);
        setCanceledOnTouchOutside(false);
    }
}
