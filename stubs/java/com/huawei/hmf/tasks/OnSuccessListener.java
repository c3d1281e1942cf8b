// Stand-in for com.huawei.hmf:tasks OnSuccessListener (Huawei's task library, not served by any registry here).
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
