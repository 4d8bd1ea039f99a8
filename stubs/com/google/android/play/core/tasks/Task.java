/*
 * Stand-in for Play Core's Task: already complete when made (a result or an exception), so
 * listeners run at once; Play Core is closed source and not in the registry used here.
 */
package com.google.android.play.core.tasks;

public class Task<T> {
    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (exception == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }
}
