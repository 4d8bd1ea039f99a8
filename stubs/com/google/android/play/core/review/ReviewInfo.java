/*
 * Stand-in for Play Core's review flow token (opaque to callers); Play Core is closed source and
 * not in the registry used here.
 */
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
