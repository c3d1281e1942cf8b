/*
 * Recycles objects on the main thread while guarding against re-entry: if a recycle() call leads
 * back into recycleOrPost, the nested object is queued on the main looper instead of being
 * recycled in the middle of the current one. The busy flag is read and written only on the main
 * thread, so it needs no locking.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MainThreadRecycler {

    public final Handler handler;
    public boolean busy;

    public MainThreadRecycler() {
        this.handler = new Handler(Looper.getMainLooper(), new RecycleCallback());
    }

    public void recycleOrPost(Recyclable<?> recyclable) {
        ThreadChecker.assertMainThread();
        // busy is true only while recycle() is running further up this same call stack, so the
        // queued message runs after that call has returned.
        if (busy) {
            // recycling is already in progress, defer to the main looper
            handler.obtainMessage(
                    RecycleCallback.MSG_RECYCLE, recyclable)
                    .sendToTarget();
        } else {
            busy = true;
            recyclable.recycle();
            busy = false;
        }
    }

    public static class RecycleCallback implements Handler.Callback {
        public static final int MSG_RECYCLE = 1;

        @Override
        public boolean handleMessage(Message message) {
            // Messages with any other what value are left unhandled, so the Handler falls back to
            // its own handleMessage.
            if (message.what == MSG_RECYCLE) {
                ((Recyclable<?>) message.obj).recycle();
                return true;
            }
            return false;
        }
    }
}
