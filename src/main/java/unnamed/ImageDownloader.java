/*
 * download resolves a target file, builds the request and enqueues it on a lazily made shared
 * OkHttp client. The OkHttp callback thread writes the body to the file and decodes it, and each
 * outcome reaches the caller as one onSuccess or onFailure posted to the main looper. Errors while
 * building the path or request are reported the same way, without making a call. init must run
 * before any download without savePath, because the default path needs the cache directory.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads an image to a file and decodes it. Without a save path the file goes to the cache
 * directory under the URL's file name. The callback always runs on the main thread.
 */
public class ImageDownloader {

    public static final String TAG = "ImageDownloader";

    /**
     * volatile, so the double-checked getInstance always sees a fully built instance.
     */
    private static volatile ImageDownloader instance;

    public Context context;
    public OkHttpClient client;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ImageDownloader getInstance() {
        if (instance == null) {
            synchronized (ImageDownloader.class) {
                if (instance == null) {
                    instance = new ImageDownloader();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is kept, so the singleton holds no Activity.
        this.context = context.getApplicationContext();
    }

    private synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public void download(String url, String savePath, final ImageLoadCallback callback) {
        final File target;
        try {
            // Without init, context is null and defaultPath throws NullPointerException; that and
            // any other runtime error is posted as a failure.
            target = new File(savePath != null ? savePath : defaultPath(url));
        } catch (RuntimeException e) {
            AppLog.error(TAG, e);
            postFailure(callback);
            return;
        }
        Request request;
        try {
            // An invalid URL makes the builder throw IllegalArgumentException, which is reported
            // as a failure.
            request = new Request.Builder().url(url).build();
        } catch (RuntimeException e) {
            AppLog.error(TAG, e);
            postFailure(callback);
            return;
        }
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppLog.error(TAG, e);
                postFailure(callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    ResponseBody body = response.body();
                    // A non-2xx status or missing body fails before anything is written.
                    if (!response.isSuccessful() || body == null) {
                        postFailure(callback);
                        return;
                    }
                    writeTo(body.byteStream(), target);
                    // Decoding runs on the OkHttp thread and only the finished bitmap is posted; a
                    // file that does not decode counts as a failure.
                    final Bitmap bitmap = BitmapFactory.decodeFile(target.getAbsolutePath());
                    if (bitmap == null) {
                        postFailure(callback);
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(target.getAbsolutePath(), bitmap);
                        }
                    });
                } catch (IOException e) {
                    AppLog.error(TAG, e);
                    postFailure(callback);
                } finally {
                    // Closes the response on every path, including the early returns.
                    response.close();
                }
            }
        });
    }

    private String defaultPath(String url) {
        // For a URL ending in /photos/a.png this gives a.png; a blank last segment falls back to
        // the URL's hashCode as text.
        String name = Uri.parse(url).getLastPathSegment();
        if (CommonUtils.isBlank(name)) {
            name = String.valueOf(url.hashCode());
        }
        return new File(context.getCacheDir(), name).getAbsolutePath();
    }

    private static void writeTo(InputStream in, File target) throws IOException {
        File parent = target.getParentFile();
        // Missing parent directories are created before the file is opened.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(target);
        try {
            // Copies in 8 KB chunks until read returns -1.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Both streams are closed even when a read or write throws: the file first, then the
            // body stream.
            out.close();
            in.close();
        }
    }

    private void postFailure(final ImageLoadCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure();
            }
        });
    }
}
