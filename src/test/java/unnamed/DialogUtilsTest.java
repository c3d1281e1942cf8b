package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    private final List<Integer> answers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            answers.add(msg.what);
        }
    };

    private AlertDialog show(Activity activity) {
        DialogUtils.showDialog(activity, "title", "message", null, 2, "ok", "cancel", handler);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void positiveSendsOneAndBackSendsZero() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AlertDialog dialog = show(activity);
        assertTrue(DialogUtils.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DialogUtils.isShowing());

        show(activity).cancel();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, answers.size());
        assertEquals(1, (int) answers.get(0));
        assertEquals(0, (int) answers.get(1));
    }
}
