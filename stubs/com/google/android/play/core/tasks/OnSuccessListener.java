/*
 * Stand-in for Play Core's task success callback; Play Core is closed source and not in the
 * registry used here.
 */
package com.google.android.play.core.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
