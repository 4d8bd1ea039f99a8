/*
 * Stand-in for Play services' task completion callback; the real library is closed source and
 * not in the registry.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
