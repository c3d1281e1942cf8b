/*
 * Shows short toasts from any thread, posting to a main-looper Handler when the caller is on
 * another thread. Both entry points return quietly when the application context is not yet
 * available.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.melvivo.cn.zhengjianzhao.MainApplication;

/**
 * Toasts through the application context. Calls from other threads are moved to the main thread.
 */
public class ToastUtils {

    /**
     * Created once for the class and shared by all calls; any thread may post to it, and its
     * runnables run on the main thread in posting order.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showText(final String text) {
        final Context context = MainApplication.getContext();
        // A null text is also dropped here, so showRes passes on whatever getString returns
        // without checking it.
        if (context == null || text == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showRes(int resId) {
        Context context = MainApplication.getContext();
        if (context == null) {
            return;
        }
        showText(context.getString(resId));
    }
}
