/*
 * Stand-in for Play Core's review manager factory; Play Core is closed source and not in the
 * registry used here.
 */
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager(context.getApplicationContext());
    }
}
