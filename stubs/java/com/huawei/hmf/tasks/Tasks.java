// Stand-in for com.huawei.hmf:tasks Tasks (Huawei's task library, not served by any registry here).
package com.huawei.hmf.tasks;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> fromResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> fromException(Exception e) {
        return new Task<>(null, e);
    }
}
