/*
 * Drives Google Sign-In for the Cocos2dx activity and keeps the latest outcome as a JSON string in
 * googleLoginResult. initGoogleLogin lazily builds one shared GoogleSignInClient that requests
 * email and an ID token; startGoogleLogin, getGoogleLoginInfo and startGoogleLogout all call it
 * first. startGoogleLogin clears the stored result and reuses a previously signed-in account when
 * one exists. Otherwise it launches the sign-in screen, whose result must be passed to
 * handleGoogleSignInResult. getGoogleLoginResult returns null until one of these paths records an
 * outcome.
 */
package lib.badambiz.google.login;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import lib.badambiz.google.play.GooglePlayHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.classes.TinyCommonTools;
import org.json.JSONObject;

public class GoogleLoginHelper {
    /**
     * Request code 16384 (1 << 14) is passed to startActivityForResult, and
     * handleGoogleSignInResult acts only on results carrying this same code.
     */
    private static int GOOGLE_SIGNIN_CODE = 1 << 14;
    private static GoogleSignInClient googleSignInClient;
    private static String googleLoginResult;

    public static boolean initGoogleLogin(Cocos2dxActivity activity) {
        if (null != googleSignInClient) {
            return true;
        }

        String serverClientId = "";
        try {
            // When the server_client_id string resource is missing, getIdentifier returns 0 and
            // getString throws. The exception is printed, leaving serverClientId empty for the
            // options below.
            int id = activity.getResources().getIdentifier("server_client_id", "string", activity.getPackageName());
            serverClientId = activity.getResources().getString(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(serverClientId)
                .build();
        googleSignInClient = GoogleSignIn.getClient(activity, gso);
        return true;
    }

    public static void handleGoogleSignInResult(int actionCode, Intent data) {
        // Without a client, no sign-in was launched through startGoogleLogin, so the result is
        // ignored.
        if (googleSignInClient == null) {
            return;
        }

        // Results with another request code or with no data are ignored, leaving googleLoginResult
        // as it was, which is null after startGoogleLogin.
        if (GOOGLE_SIGNIN_CODE == actionCode && null != data) {
            try {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                GoogleSignInAccount account = task.getResult(ApiException.class);
                setGoogleLoginResult(account, "success");
            } catch (ApiException e) {
                // The failure message embeds the ApiException status code and text, in the form
                // "failure, error_code:<code>, error_msg:...".
                setGoogleLoginResult(null, "failure" + ", error_code:" + e.getStatusCode() + ", error_msg:" + e.toString());
            }
        }
    }

    public static String setGoogleLoginResult(GoogleSignInAccount account, String reason) {
        try {
            JSONObject ret = new JSONObject();
            // JSONObject.put with a null value removes the key, so a missing account yields only
            // isSuccess and message, for example {"isSuccess":false,"message":"failure"}.
            ret.put("isSuccess", null != account);
            ret.put("token", null != account ? account.getIdToken() : null);
            ret.put("userId", null != account ? account.getId() : null);
            ret.put("message", reason);

            googleLoginResult = ret.toString();
        } catch (Exception e) {
            // Falls back to "{}" so that a failed build does not leave the previous outcome
            // stored.
            googleLoginResult = "{}";
            e.printStackTrace();
        }
        // the result holds the id token, so only the outcome is logged
        Log.e("---> google-result", "isSuccess:" + (null != account) + ", message:" + reason);
        return googleLoginResult;
    }

    public static String getGoogleLoginResult() {
        return googleLoginResult;
    }

    public static String getGoogleLoginInfo(Cocos2dxActivity activity) {
        initGoogleLogin(activity);
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        // Reports a cached account as "old" without starting any UI, and overwrites the stored
        // result either way.
        return setGoogleLoginResult(account, null != account ? "old" : "failure");
    }

    public static boolean startGoogleLogin(Cocos2dxActivity activity) {
        // Clearing the result first lets a caller of getGoogleLoginResult tell a pending sign-in
        // (null) from a finished one.
        googleLoginResult = null;
        initGoogleLogin(activity);

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (null != account) {
            setGoogleLoginResult(account, "old");
            return true;
        }
        Intent signInIntent = googleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, GOOGLE_SIGNIN_CODE);
        return true;
    }

    public static boolean startGoogleLogout(Cocos2dxActivity activity) {
        try {
            // Logout is skipped, and false is returned, unless GooglePlayHelper reports
            // ConnectionResult.SUCCESS.
            if (GooglePlayHelper.getGoogleAvailabilityCode(activity, false) != ConnectionResult.SUCCESS) {
                return false;
            }
            GoogleLoginHelper.initGoogleLogin(activity);
            // signOut returns a Task that is not awaited, so the stored result is cleared before
            // the sign-out has necessarily finished.
            GoogleLoginHelper.googleSignInClient.signOut();
            googleLoginResult = null;
        } catch (Exception e) {
            // Errors go to the Lua exception handler with the method name as a prefix, and the
            // logout then reports false.
            TinyCommonTools.sendMessageToLua(activity, "global_platform_android_report_exception", "SpecialInterfaces.startGoogleLogout:" + TinyCommonTools.getMessageFromThrowable(e));
            return false;
        }
        return true;
    }
}
