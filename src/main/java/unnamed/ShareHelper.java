/*
 * A lazily built singleton bound to the application context. createShareImage runs render on a new
 * thread and then posts the path, which may be null, to the main thread. render sizes the canvas
 * from the drawable and adds a padded, centred text block beneath it. It then fills the canvas
 * white, draws both and writes a PNG named with a timestamp under cache/share.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Renders the share picture (a drawable with an optional text under it) into a PNG file in the
 * cache directory and hands its path to the listener on the main thread.
 */
public class ShareHelper {

    public static final String TAG = "ShareHelper";

    /**
     * Used for drawables without their own size (shapes, colours).
     */
    public static final int DEFAULT_SIZE = 720;

    /**
     * Called on the main thread with the PNG path, or with null when writing failed.
     */
    public interface ShareListener {
        void onShareImageReady(String path);
    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile ShareHelper instance;

    public final Context context;
    public ShareListener listener;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ShareHelper(Context context) {
        // Keeping only the application context lets the singleton outlive any activity that was
        // passed in.
        this.context = context.getApplicationContext();
    }

    public static ShareHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ShareHelper.class) {
                if (instance == null) {
                    // The first caller's context is kept, and later contexts are ignored.
                    instance = new ShareHelper(context);
                }
            }
        }
        return instance;
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    /**
     * Returns at once; the result arrives later through the listener.
     */
    public void createShareImage(final int drawableRes, final String text) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String path = render(drawableRes, text);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read when the post runs, so whichever listener is set at
                        // that moment gets the path.
                        if (listener != null) {
                            listener.onShareImageReady(path);
                        }
                    }
                });
            }
        }, TAG).start();
    }

    /**
     * Returns the PNG's path, or null when it could not be written.
     */
    public String render(int drawableRes, String text) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        int width = DEFAULT_SIZE;
        int imageHeight = DEFAULT_SIZE;
        // Drawables that report -1 for their intrinsic size, such as a ColorDrawable, get a
        // 720x720 canvas.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            width = drawable.getIntrinsicWidth();
            imageHeight = drawable.getIntrinsicHeight();
        }
        StaticLayout textLayout = null;
        // A width of 720 gives padding 36 px, a text size of max(30,12)=30 px and a text column
        // 648 px wide.
        int padding = width / 20;
        if (!CommonUtils.isBlank(text)) {
            TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setTextSize(Math.max(width / 24f, 12f));
            // Lines are spaced at 1.2 times the text size with no extra spacing, and the text is
            // centred within the column.
            textLayout = new StaticLayout(text, paint, width - 2 * padding, Layout.Alignment.ALIGN_CENTER, 1.2f, 0f, false);
        }
        // Text adds its layout height plus padding above and below it, so a 100 px text block
        // under a 720 px image with padding 36 gives 720+100+72=892.
        int height = imageHeight + (textLayout == null ? 0 : textLayout.getHeight() + 2 * padding);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill shows through transparent parts of the drawable and behind the text.
        canvas.drawColor(Color.WHITE);
        if (drawable != null) {
            drawable.setBounds(0, 0, width, imageHeight);
            drawable.draw(canvas);
        }
        if (textLayout != null) {
            canvas.save();
            // StaticLayout draws from (0,0), so the origin is moved below the image and inset by
            // the padding.
            canvas.translate(padding, imageHeight + padding);
            textLayout.draw(canvas);
            canvas.restore();
        }
        File dir = new File(context.getCacheDir(), "share");
        if (!dir.exists()) {
            // If the directory cannot be made, opening the stream throws FileNotFoundException,
            // which is an IOException, and render returns null.
            dir.mkdirs();
        }
        File file = new File(dir, "share_" + System.currentTimeMillis() + ".png");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            AppLog.error(TAG, e);
            return null;
        } finally {
            // The bitmap is recycled on every path once the write has been attempted.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
