// Stand-in for Huawei hmf tasks: called when a task is done.
package com.huawei.hmf.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
