/*
 * Lets a caller follow one download through its start, progress counts, and either the finished
 * file or a failure message.
 */
package unnamed;

import java.io.File;

/**
 * Progress and result of a download made with {@link AppHttpClient#download()}. Called on the main
 * thread.
 */
public interface DownloadCallback {

    /**
     * length is the body length the server announced, or -1 when it is unknown.
     */
    void onStart(long length);

    void onSuccess(File file);

    void onProgress(long current, long count);

    void onFailure(String msg);
}
