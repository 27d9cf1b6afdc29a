// Stand-in for Huawei hmf tasks: the result of an HMS call that is already done.
package com.huawei.hmf.tasks;

public class Task<T> {
    private final Exception exception;

    private Task(Exception exception) {
        this.exception = exception;
    }

    public static <T> Task<T> succeeded() {
        return new Task<>(null);
    }

    public static <T> Task<T> failed(Exception e) {
        return new Task<>(e);
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }
}
