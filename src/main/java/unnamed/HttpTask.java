/*
 * Each thread makes one POST and reports back through a Handler. run builds the URL from
 * getBaseUrl and method, posts data as JSON on the shared client, and always sends the result
 * message followed by MSG_FINISHED, whatever the outcome.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonParser;
import com.melvivo.cn.zhengjianzhao.MainApplication;
import com.melvivo.cn.zhengjianzhao.R;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a signed JSON body to the base URL plus method on its own thread. The handler then gets a
 * message with the given what and a Bundle holding "method" and "data" (the reply body, empty when
 * the request failed or the reply is no JSON object), followed by {@link #MSG_FINISHED}.
 */
public class HttpTask extends Thread {

    public static final int MSG_FINISHED = 65537;
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Shared by all tasks, so connections are pooled; 10 s to connect, 15 s to read.
     */
    public static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10000L, TimeUnit.MILLISECONDS)
            .readTimeout(15000L, TimeUnit.MILLISECONDS)
            .build();

    public final Handler handler;
    public final String method;
    public final String data;
    public final int what;

    public HttpTask(Handler handler, String method, String data, int what) {
        this.handler = handler;
        this.method = method;
        this.data = data;
        this.what = what;
    }

    /**
     * The app's api_base_url setting, unless the system property api.base.url gives another.
     */
    public static String getBaseUrl() {
        String baseUrl = System.getProperty("api.base.url");
        // A blank property counts as unset.
        if (CommonUtils.isBlank(baseUrl)) {
            baseUrl = MainApplication.getContext().getString(R.string.api_base_url);
        }
        return baseUrl;
    }

    @Override
    public void run() {
        // Stays empty on a non-2xx status, a reply that is not a JSON object, or any exception.
        String result = "";
        try {
            Request request = new Request.Builder()
                    .url(getBaseUrl() + method)
                    .post(RequestBody.create(data, JSON))
                    .build();
            // try-with-resources closes the response and its body on every path.
            try (Response response = client.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    String body = response.body().string();
                    // Only a JSON object is a reply. Anything else, such as a proxy's error page,
                    // counts as a failed request, and a page that does not parse is logged below.
                    result = JsonParser.parseString(body).isJsonObject() ? body : "";
                } else {
                    AppLog.info(method, "HTTP " + response.code());
                }
            }
        } catch (IOException | RuntimeException e) {
            AppLog.error(e);
        }

        Message message = handler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString("method", method);
        bundle.putString("data", result);
        message.setData(bundle);
        handler.sendMessage(message);
        // Sent after the data message to the same handler, so it arrives after it.
        handler.sendEmptyMessage(MSG_FINISHED);
    }
}
