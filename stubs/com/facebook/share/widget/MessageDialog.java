// Stand-in for the Facebook SDK's MessageDialog: no Messenger app here, so it is a screen
// (Intent) started for result, its extras the content's fields; no callback gets the result.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareContent;

public class MessageDialog {
    /** The real SDK's message request code (0xface + 2). */
    private static final int REQUEST_CODE = 0xface + 2;

    public static void show(Activity activity, ShareContent<?, ?> content) {
        CallbackManager.startScreen(activity, "com.facebook.stub.MESSAGE", content.toBundle(), REQUEST_CODE);
    }
}
