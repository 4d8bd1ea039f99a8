// Stand-in for the Facebook SDK's CallbackManager: the Facebook screens are Intents started for
// result (no Facebook app here); this routes their results, by request code, to the callbacks.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class CallbackManager {
    private final Map<Integer, BiConsumer<Integer, Intent>> handlers = new HashMap<>();

    private CallbackManager() {}

    /** Hands the result to the callback registered for requestCode; false when none is. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        BiConsumer<Integer, Intent> handler = handlers.get(requestCode);
        if (handler != null) {
            handler.accept(resultCode, data);
        }
        return handler != null;
    }

    /**
     * For the stand-in's dialogs: RESULT_OK gives onSuccess with what onOk makes of the data (null:
     * no result, an error), RESULT_CANCELED onCancel, any other code onError.
     */
    public <R> void register(int requestCode, FacebookCallback<R> callback, Function<Intent, R> onOk) {
        handlers.put(requestCode, (resultCode, data) -> {
            R result = resultCode == Activity.RESULT_OK ? onOk.apply(data) : null;
            if (result != null) {
                callback.onSuccess(result);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onError(new FacebookException("Facebook screen gave no result, result code " + resultCode));
            }
        });
    }

    /** For the stand-in's dialogs: starts the screen `action` for result, with what it is sent. */
    public static void startScreen(Activity activity, String action, Bundle extras, int requestCode) {
        Log.d("FacebookSdk", action + " " + extras);
        activity.startActivityForResult(new Intent(action).putExtras(extras), requestCode);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
