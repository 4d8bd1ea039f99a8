// Stand-in for the Facebook SDK's ShareDialog: no Facebook app here, so sharing is a screen
// (Intent) started for result, its extras the content's fields; a test answers it.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    /** The real SDK's share request code (0xface + 1). */
    private static final int REQUEST_CODE = 0xface + 1;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** The stand-in's share screen takes every content type. */
    public static boolean canShow(Class<? extends ShareContent<?, ?>> contentType) {
        return true;
    }

    /** RESULT_OK succeeds, RESULT_CANCELED cancels, any other result is an error. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(REQUEST_CODE, callback, data -> new Sharer.Result());
    }

    public void show(ShareContent<?, ?> content) {
        CallbackManager.startScreen(activity, "com.facebook.stub.SHARE", content.toBundle(), REQUEST_CODE);
    }
}
