/*
 * Wraps one OkHttpClient to run GET requests and downloads off the main thread, and delivers every
 * callback through a main-looper Handler. Each builder collects a url and a tag, and enqueue
 * builds the OkHttp request and hands it to OkHttp's dispatcher. Because all results go through
 * the same Handler, the callbacks for one call arrive in the order they were posted.
 */
package unnamed;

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
 * Asynchronous GET requests and file downloads over one OkHttpClient. Built with a chain such as
 * {@code newRequest().url(u).tag(t).enqueue(callback)}; callbacks run on the main thread.
 */
public class AppHttpClient {

    public final OkHttpClient client;
    /**
     * Bound to the main looper so that callbacks can touch views; posted runnables run in order.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AppHttpClient(OkHttpClient client) {
        this.client = client;
    }

    public RequestBuilder newRequest() {
        return new RequestBuilder();
    }

    public DownloadBuilder download() {
        return new DownloadBuilder();
    }

    public class RequestBuilder {
        public String url;
        public Object tag;

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public void enqueue(final HttpCallback callback) {
            Request request = new Request.Builder().url(url).tag(tag).get().build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Transport failures such as a lost connection or a timeout carry code
                            // 0, since no HTTP status exists.
                            callback.onFailure(0, e.getMessage());
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) {
                    final int code = response.code();
                    final String msg = response.message();
                    // Any status outside 200 to 299 is reported as a failure with the server's
                    // code and message, and the body is never read.
                    if (!response.isSuccessful()) {
                        response.close();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(code, msg);
                            }
                        });
                        return;
                    }
                    try {
                        // The whole body is read into a String on OkHttp's worker thread, so the
                        // main thread only receives the finished text.
                        final String body = response.body().string();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(body, code, msg, response.headers());
                            }
                        });
                    } catch (final IOException e) {
                        // A read error goes down the same path as a transport error, so the caller
                        // sees code 0.
                        onFailure(call, e);
                    } finally {
                        // Runs whether the body was read or failed, releasing the response in both
                        // cases.
                        response.close();
                    }
                }
            });
        }
    }

    public class DownloadBuilder {
        public String url;
        public String filePath;
        public Object tag;

        public DownloadBuilder url(String url) {
            this.url = url;
            return this;
        }

        public DownloadBuilder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public DownloadBuilder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public void enqueue(final DownloadCallback callback) {
            // The File is made before the request is sent, so the target path is fixed at enqueue
            // time; a null filePath throws here on the calling thread.
            final File file = new File(filePath);
            Request request = new Request.Builder().url(url).tag(tag).get().build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e.getMessage());
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (!response.isSuccessful()) {
                        // Example: a 404 with the message Not Found reaches the callback as "404
                        // Not Found".
                        final String msg = response.code() + " " + response.message();
                        response.close();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(msg);
                            }
                        });
                        return;
                    }
                    ResponseBody body = response.body();
                    // OkHttp reports -1 when the length is unknown, and onStart receives that
                    // value as it is.
                    final long count = body.contentLength();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onStart(count);
                        }
                    });
                    // Opening the FileOutputStream creates or truncates the file;
                    // try-with-resources closes both streams before the finally block runs.
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        long current = 0;
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            current += read;
                            final long done = current;
                            // One post per chunk of up to 8192 bytes, each with its own snapshot
                            // of the running total.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // With an unknown length the total is reported as the bytes so
                                    // far, so progress always reads full, for example 16384 of
                                    // 16384.
                                    callback.onProgress(done, count > 0 ? count : done);
                                }
                            });
                        }
                    } catch (IOException e) {
                        // The partly written file is deleted before the failure is reported.
                        file.delete();
                        onFailure(call, e);
                        return;
                    } finally {
                        response.close();
                    }
                    // Reached only when every byte was written and the streams closed; it is
                    // posted after all progress posts, so onSuccess comes last.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(file);
                        }
                    });
                }
            });
        }
    }
}
