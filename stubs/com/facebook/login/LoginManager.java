// Stand-in for the Facebook SDK's LoginManager: no Facebook app or server here, so login is a
// screen (Intent) started for result; a test answers it and sets the current token itself.
package com.facebook.login;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    /** The real SDK's login request code (0xface + 0). */
    private static final int REQUEST_CODE = 0xface;
    private static final String ACTION = "com.facebook.stub.LOGIN";
    private static LoginManager instance = null;
    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    private LoginManager() {}

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    /** RESULT_OK succeeds only with a current token. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, callback, data -> {
            AccessToken token = AccessToken.getCurrentAccessToken();
            return token != null ? new LoginResult(token) : null;
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Bundle extras = new Bundle();
        extras.putStringArrayList("permissions", new ArrayList<>(permissions));
        extras.putString("login_behavior", loginBehavior.name());
        CallbackManager.startScreen(activity, ACTION, extras, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
