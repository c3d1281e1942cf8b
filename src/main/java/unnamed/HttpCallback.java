package unnamed;

import okhttp3.Headers;

/**
 * Result of a request made with {@link AppHttpClient#newRequest()}. Called on the main thread.
 */
public interface HttpCallback {

    /**
     * response is the body text, code and msg the HTTP status code and reason.
     */
    void onSuccess(Object response, int code, String msg, Headers headers);

    /**
     * code is the HTTP status code, or 0 when no response arrived.
     */
    void onFailure(int code, String msg);
}
