/*
 * Holds the one CallbackManager that the login and share helpers register on, and exposes static
 * Facebook SDK queries and settings through the BadamBaseBridge it extends.
 */
package lib.badambiz.facebook;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;

import org.cocos2dx.lib.classes.BadamBaseBridge;
import org.cocos2dx.lib.classes.TinyCommonTools;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookTools extends BadamBaseBridge {
    private static CallbackManager callbackManager = null;

    /**
     * Created on first use and shared; both helpers register on this instance, so it has to be the
     * one login and share results are delivered to.
     */
    public static CallbackManager getCallbackManager(){
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }

    /**
     * Passes this class to the base check so it is applied to FacebookTools instead of the base
     * class.
     */
    public static boolean isMethodStaticAndPublic(String methodName) {
        return BadamBaseBridge.isMethodStaticAndPublic(FacebookTools.class, methodName);
    }

    /**
     * Returns JSON with sdkVersion, graphVersion and applicationId. If a put fails, the error is
     * reported and the fields added so far are still returned.
     */
    public static String getFacebookInfo() {
        JSONObject params = new JSONObject();
        try {
            params.put("sdkVersion", FacebookSdk.getSdkVersion());
            params.put("graphVersion",FacebookSdk.getGraphApiVersion());
            params.put("applicationId", FacebookSdk.getApplicationId());
        } catch (JSONException e) {
            TinyCommonTools.reportThrowable(e);
        }
        return params.toString();
    }

    public static void setGraphVersion(String version) {
        FacebookSdk.setGraphApiVersion(version);
    }
}
