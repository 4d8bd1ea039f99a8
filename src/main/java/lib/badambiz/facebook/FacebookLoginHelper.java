/*
 * Runs Facebook login and keeps the latest outcome as a JSON string that callers poll. The single
 * instance registers itself as the LoginManager callback on the shared CallbackManager from
 * FacebookTools. startLoginProcess clears the stored result and either reuses a valid cached token
 * or opens the login flow; onSuccess, onCancel and onError later fill the result through
 * setLoginResult. getLoginResult then returns it, and null means no outcome yet.
 */
package lib.badambiz.facebook;

import android.app.Activity;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.List;

import org.json.JSONObject;

public class FacebookLoginHelper implements FacebookCallback<LoginResult> {
    private static FacebookLoginHelper facebookLoginHelper = null;
    private static String TAG = "FACEBOOK_LOGIN";
    /**
     * Null while a login is pending or after startLogoutProcess; otherwise the JSON built by
     * setLoginResult.
     */
    private String facebookLoginResult = null;

    /**
     * Registering in the private constructor ties the callback to the single instance, so
     * registration happens once.
     */
    private FacebookLoginHelper() {
        LoginManager.getInstance().registerCallback(FacebookTools.getCallbackManager(), this);
    }

    public static FacebookLoginHelper getInstance() {
        if (facebookLoginHelper == null) {
            facebookLoginHelper = new FacebookLoginHelper();
        }
        return facebookLoginHelper;
    }

    /**
     * Logs out but, unlike startLogoutProcess, leaves facebookLoginResult as it was.
     */
    public void destroyLoginHelper() {
        LoginManager.getInstance().logOut();
    }

    /**
     * A null token marks failure: isSuccess is false and token, userId and applicationId are null.
     * JSONObject.put with a null value removes the key, so onCancel stores
     * {"isSuccess":false,"message":"cancel"}. If building fails, the stored result becomes "{}".
     */
    private String setLoginResult(AccessToken accessToken, String msg) {
        try {
            JSONObject result = new JSONObject();
            result.put("isSuccess", accessToken != null ? true : false);
            result.put("token", accessToken != null ? accessToken.getToken() : null);
            result.put("userId", accessToken != null ? accessToken.getUserId() : null);
            result.put("applicationId", accessToken != null ? accessToken.getApplicationId() : null);
            result.put("message", msg);
            facebookLoginResult = result.toString();
        } catch (Exception e) {
            facebookLoginResult = "{}";
            e.printStackTrace();
        }

        // The result holds the access token, so only the message is logged
        Log.d(TAG, String.valueOf(msg));
        return facebookLoginResult;
    }

    public String getLoginResult() {
        return facebookLoginResult;
    }

    /**
     * An expired or missing token gives {"isSuccess":false,"message":"failure"}.
     */
    public String getLoginInfo() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = (accessToken != null && !accessToken.isExpired())? true : false;
        if (isLoggedIn) {
            return setLoginResult(accessToken, "old");
        } else {
            return setLoginResult(null, "failure");
        }
    }

    /**
     * With useCache and an unexpired token, the result is set at once with message "old".
     * Otherwise it stays null until a callback arrives. NATIVE_WITH_FALLBACK tries the Facebook
     * app first and falls back to the web flow. Always returns true, so the return value carries
     * no status.
     */
    public boolean startLoginProcess(Activity currentActivity, boolean useCache, List<String> permissions) {
        facebookLoginResult = null;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = (accessToken != null && !accessToken.isExpired())? true : false;
        if (useCache && isLoggedIn) {
            setLoginResult(accessToken, "old");
        } else {
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
            LoginManager.getInstance().logInWithReadPermissions(currentActivity, permissions);
        }
        return true;
    }

    /**
     * Clearing the result stops a later poll from returning the old session's token.
     */
    public boolean startLogoutProcess() {
        LoginManager.getInstance().logOut();
        this.facebookLoginResult = null;
        return true;
    }
    
    @Override
    public void onSuccess(LoginResult loginResult) {this.setLoginResult(loginResult.getAccessToken(), "succecss");}

    @Override
    public void onCancel() {
        this.setLoginResult(null, "cancel");
    }

    @Override
    public void onError(FacebookException e) {
        this.setLoginResult(null, "error:" + e.getMessage());
    }
}
