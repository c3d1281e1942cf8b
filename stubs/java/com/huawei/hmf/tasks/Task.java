// Stand-in for com.huawei.hmf:tasks Task (Huawei's task library, not served by any registry here).
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * A finished task: listeners added to it are called on the main thread, as the HMS kits deliver
 * their results.
 */
public class Task<TResult> {

    private final TResult result;
    private final Exception exception;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Unlike the library's Task, which can stay pending, this one is settled when built and only
     * reports through listeners.
     */
    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<TResult> listener) {
        if (exception == null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(result);
                }
            });
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        if (exception != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(exception);
                }
            });
        }
        return this;
    }
}
