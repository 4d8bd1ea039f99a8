/*
 * Static facade over the login, sharing, payment, permission, attribution and Google Play helpers,
 * so callers need only method names and plain arguments. init must be called first: it stores the
 * activity in a static field that most methods pass on or read. The activityOn* methods forward
 * lifecycle events to the helpers. activityOnResume also captures login data from the launch
 * intent into extLoginInfo, which getExtLoginInfo reads later. isMethodStaticAndPublic lets a
 * caller check a name against this class.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.net.Uri;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import lib.badambiz.appsflyer.AppsFlyerHelper;
import lib.badambiz.facebook.FacebookLoginHelper;
import lib.badambiz.facebook.FacebookShareHelper;
import lib.badambiz.facebook.FacebookTools;
import lib.badambiz.google.login.GoogleLoginHelper;
import lib.badambiz.google.pay.GooglePayHelper;
import lib.badambiz.google.play.GooglePlayHelper;

import org.cocos2dx.lib.classes.PermissionHelper;
import org.cocos2dx.lib.common.CommonInterfaces;

public class SpecialInterfaces {
    public final static String TAG = "SpecialInterfaces";

    /**
     * Set only by init and kept for the life of the process; it is replaced when init runs again
     * with another activity.
     */
    static AppActivity sActivity;
    static String sPackageName;

    /**
     * Also caches the package name. Call this before any other method here that uses sActivity.
     */
    public static void init(AppActivity activity) {
        sActivity = activity;
        sPackageName = activity.getApplicationInfo().packageName;
    }

    public static void setLang(String lang) {

    }

    public static void activityOnCreate() {
        AppsFlyerHelper.getInstance().activityOnCreate(sActivity);
    }

    /**
     * Empty until activityOnResume finds a launch URI. It keeps its last value when later resumes
     * carry no URI.
     */
    static String extLoginInfo = "";

    public static String getExtLoginInfo() {
        return extLoginInfo;
    }

    /**
     * Reads the arg0 query parameter of the current intent's URI. Example: a launch URI ending in
     * ?arg0=abc sets extLoginInfo to "abc", while a URI without arg0 resets it to empty.
     */
    public static void activityOnResume() {
        Intent intent = sActivity.getIntent();
        Uri uri = intent.getData();

        if (uri != null) {
            // login info passed through the launch URI
            String uriString = uri.getQueryParameter("arg0");
            extLoginInfo = uriString == null ? "" : uriString;
        }
    }

    public static void activityOnPause() {
    }

    /**
     * The share helper is fetched through getInstance(sActivity), so sActivity must still be set
     * when this runs.
     */
    public static void activityOnDestroy() {
        FacebookLoginHelper.getInstance().destroyLoginHelper();
        FacebookShareHelper.getInstance(sActivity).destroyShareHelper();
        GooglePayHelper.getInstance().destroy();
    }

    /**
     * Every result goes to the Facebook callback manager and the Google sign-in handler, whatever
     * its code. The return is false only when GooglePayHelper reports that it handled the result
     * as a purchase, and true otherwise.
     */
    public static boolean activityOnResult(int requestCode, int resultCode, Intent data) {
        FacebookTools.getCallbackManager().onActivityResult(requestCode, resultCode, data);

        GoogleLoginHelper.handleGoogleSignInResult(requestCode, data);

        if (GooglePayHelper.getInstance().handleBuyResult(requestCode, resultCode, data)) {
            return false;
        }

        return true;
    }

    public static String getAccountsName() {
        return "badam";
    }

    /**
     * Reads the channel from manifest meta-data, falling back to "UNKNOWN" when the key is absent.
     */
    public static String getChannelName() {
        return CommonInterfaces.getMetaData("UMENG_CHANNEL", "UNKNOWN");
    }

    public static String getPaymentName() {
        return "google";
    }

    public static void setUidStringInJava(String sUid) {
    }

    public static void removeUidStringInJava(String sUid) {
    }

    public static void reportError(String errorName) {
    }

    /**
     * Scans only methods declared on this class, not inherited ones, and requires both modifiers.
     * Overloads share a name, so one match is enough. Example: "pay" gives true; "extLoginInfo"
     * gives false because it is a field, not a method.
     */
    public static boolean isMethodStaticAndPublic(String methodName) {
        Class cls = SpecialInterfaces.class;
        boolean retValue = false;
        Method methods[] = cls.getDeclaredMethods();
        for (Method method : methods) {
            boolean isStaticAndPublic = Modifier.isStatic(method.getModifiers()) && Modifier.isPublic(method.getModifiers());
            if (isStaticAndPublic) {
                if (method.getName().equals(methodName)) {
                    retValue = true;
                }
            }
        }

        return retValue;
    }

    public static void onPanelBegin(String panelName) {
    }

    public static void onPanelEnd(String panelName) {
    }

    public static void onGameEvent(String eventName) {
    }

    public static String getFacebookLoginResult() {
        return FacebookLoginHelper.getInstance().getLoginResult();
    }

    public static String getFacebookLoginInfo() {
        return FacebookLoginHelper.getInstance().getLoginInfo();
    }

    public static boolean startFacebookLogin() {
        // Requests the public_profile and user_friends permissions for the login.
        return FacebookLoginHelper.getInstance().startLoginProcess(sActivity, false, Arrays.asList("public_profile", "user_friends"));
    }

    public static boolean startFacebookLogout() {
        return FacebookLoginHelper.getInstance().startLogoutProcess();
    }

    /**
     * Google login goes through static GoogleLoginHelper methods rather than a singleton, and each
     * call passes the current activity.
     */
    public static boolean initGoogleLogin() {
        return GoogleLoginHelper.initGoogleLogin(sActivity);
    }

    public static String getGoogleLoginResult() {
        return GoogleLoginHelper.getGoogleLoginResult();
    }

    public static String getGoogleLoginInfo() {
        return GoogleLoginHelper.getGoogleLoginInfo(sActivity);
    }

    public static boolean startGoogleLogin() {
        return GoogleLoginHelper.startGoogleLogin(sActivity);
    }

    public static boolean startGoogleLogout() {
        return GoogleLoginHelper.startGoogleLogout(sActivity);
    }

    public static String getFacebookShareResult() {
        return FacebookShareHelper.getInstance(sActivity).getShareResult();
    }

    public static boolean shareUrlToFacebook(String url) {
        return FacebookShareHelper.getInstance(sActivity).shareUrlToFacebook(url);
    }

    public static boolean shareImageToFacebook(String imagePath) {
        return FacebookShareHelper.getInstance(sActivity).shareImageToFacebook(imagePath);
    }

    public static boolean shareImageToFacebookDialog(String imagePath) {
        return FacebookShareHelper.getInstance(sActivity).shareImageToFacebookDialog(imagePath);
    }


    public static boolean isPermissionGranted(String permissionName) {
        return PermissionHelper.isPermissionGranted(sActivity, permissionName);
    }

    public static boolean demandPermissionGranted(String permissionName)
    {
        return PermissionHelper.demandPermissionGranted(sActivity, permissionName);
    }

    /**
     * Takes all permission names in one string; PermissionHelper decides how they are separated.
     */
    public static boolean demandMutilPermissionGranted(String permissionNames)
    {
        return PermissionHelper.demandMutilPermissionGranted(sActivity, permissionNames);
    }

    public static boolean appsflyersTrackEvent(String eventName, String eventExtra) {

        return AppsFlyerHelper.getInstance().trackEvent(sActivity.getApplicationContext(), eventName, eventExtra);
    }

    public static void initGooglePay(String publicKey) {
        GooglePayHelper.getInstance().initialize(sActivity);
    }

    /**
     * Arguments go unchanged to GooglePayHelper. Purchase results come back through
     * activityOnResult, where handleBuyResult sees them.
     */
    public static void pay(String skuName, String payLoad, int seqId, String skuType) {
        GooglePayHelper.getInstance().startPurchaseProcess(skuName, payLoad, seqId, skuType);
    }

    public static void subscribe(String skuName, String payLoad, int seqId, String skuTypes, String param) {
        GooglePayHelper.getInstance().startSubscribeProcess(skuName, payLoad, seqId, skuTypes, param);
    }

    public static boolean canSubscribe() {
        return GooglePayHelper.getInstance().isSubscribeSupported();
    }

    /**
     * Returns GooglePayHelper's status code for the given order id; that helper defines the codes.
     */
    public static int checkOrderResult(String uniOrderId) {
        return GooglePayHelper.getInstance().checkOBuyResult(uniOrderId);
    }

    public static boolean requestInventory() {
        return GooglePayHelper.getInstance().requestInventoryRefresh();
    }

    /**
     * Both arguments go unchanged to GooglePayHelper, which builds the returned string.
     */
    public static String getSkuDetails(boolean isScript, String userObjectContent) {
        return GooglePayHelper.getInstance().getSkuDetails(isScript, userObjectContent);
    }

    /**
     * Each facebookShare* method takes a JSON description of the content and leaves the parsing to
     * FacebookShareHelper.
     */
    public static boolean facebookShareLink(String shareJson) {
        return FacebookShareHelper.getInstance(sActivity).shareLink(shareJson);
    }

    public static boolean facebookSharePhoto(String shareJson) {
        return FacebookShareHelper.getInstance(sActivity).sharePhoto(shareJson);
    }

    public static boolean facebookShareVideo(String shareJson) {
        return FacebookShareHelper.getInstance(sActivity).shareVideo(shareJson);
    }

    public static boolean facebookShareMedia(String shareJson) {
        return FacebookShareHelper.getInstance(sActivity).shareMedia(shareJson);
    }

    public static void luaConsumePurchaseSafely(String consumePurchaseData) {
        GooglePayHelper.getInstance().luaConsumePurchaseSafely(consumePurchaseData);
    }

    /**
     * showError is forwarded unchanged. The int returned is whatever availability code
     * GooglePlayHelper reports.
     */
    public static int getGoogleAvailabilityCode(boolean showError) {
        return GooglePlayHelper.getGoogleAvailabilityCode(sActivity, showError);
    }

    public static boolean isShowReviewSupported() {
        return GooglePlayHelper.isShowReviewSupported(sActivity);
    }

    /**
     * sourceId is handed to the helper along with the activity. Callers can check
     * isShowReviewSupported first.
     */
    public static void tryShowReviewWindow(String sourceId) {
        GooglePlayHelper.tryShowReviewWindow(sActivity, sourceId);
    }

}
