/*
 * Stand-in for Play Core's task failure callback; Play Core is closed source and not in the
 * registry used here.
 */
package com.google.android.play.core.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
