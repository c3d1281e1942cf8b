// Stand-in for com.huawei.hmf:tasks OnFailureListener (Huawei's task library, not served by any registry here).
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
