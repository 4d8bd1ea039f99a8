/*
 * Exposes static entry points for the Lua side and forwards each one to the GooglePayManager
 * singleton. It turns the manager's asynchronous results back into named Lua messages carrying a
 * code, a message and a payload. initialize(activity) must run before purchases or queries,
 * because the manager skips or fails work while it has no billing client. Purchase and subscribe
 * requests become a GooglePayOrder handed to launchBillingFlow. The protected callbacks at the end
 * are called by the manager when setup finishes, the service disconnects, a billing attempt fails
 * or a purchase arrives.
 */
package lib.badambiz.google.pay;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Map;

import org.cocos2dx.lib.classes.BadamBaseBridge;
import org.cocos2dx.lib.classes.BadamJsonObject;
import org.cocos2dx.lib.classes.BadamLuaMessage;
import org.cocos2dx.lib.common.CommonInterfaces;

/**
 * simple use:
 * GooglePayHelper.setDebug(true)//optional:open logcat
 * GooglePayHelper.initialize(this);//required
 * GooglePayHelper.startPurchaseProcess(productId,productId,1,orderId);//required
 * GooglePayHelper.destroy()//optional
 */
public class GooglePayHelper extends BadamBaseBridge {

    private static GooglePayHelper googlePayHelper = null;

    /**
     * Answers only from the manager's cache and never starts a query, so "{}" comes back until
     * readSkuDetails or readSkusDetails has loaded this product.
     */
    public static String getSkuDetails(boolean isSubscribe, String productId) {
        SkuDetails details = GooglePayManager.getInstance().getCachedSkuDetails(productId);
        return details != null ? details.getOriginalJson() : "{}";
    }

    public static boolean isMethodStaticAndPublic(String methodName) {
        // Passes this class rather than the base class, so the lookup covers the methods declared
        // here.
        return BadamBaseBridge.isMethodStaticAndPublic(GooglePayHelper.class, methodName);
    }

    /**
     * Lazily created without synchronization; the static entry points do not need this instance.
     */
    public static GooglePayHelper getInstance() {
        if (googlePayHelper == null) {
            googlePayHelper = new GooglePayHelper();
        }
        return googlePayHelper;
    }

    public static void initialize(Activity activity) {
        GooglePayManager.getInstance().initialize(activity);
    }

    /**
     * Always reports the activity result as unhandled; purchase results reach the manager through
     * its billing listener instead.
     */
    public static boolean handleBuyResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static boolean isConnectionReady() {
        return GooglePayManager.getInstance().isConnected();
    }

    public static void tryConnectService() {
        GooglePayManager.getInstance().startConnection();
    }

    public static void startPurchaseProcess(String sku, String itemType, int testPurchaseSourceIndex,
                                            String orderId) {
        // Builds a one-time (non-subscription) order from orderId and sku; the outcome is polled
        // with checkOBuyResult or arrives as a purchase message.
        GooglePayManager.getInstance().launchBillingFlow(new GooglePayOrder(false, orderId, sku));
    }

    public static void startSubscribeProcess(String sku, String itemType, int sign, String strVal,
                                             String goodsId) {
        // For subscriptions, strVal is the value used as the order id of the new order.
        GooglePayManager.getInstance().launchBillingFlow(new GooglePayOrder(true, strVal, sku));
    }

    public static boolean isFeatureSupported(String feature) {
        return GooglePayManager.getInstance().isFeatureSupported(feature);
    }

    public static boolean isSubscribeSupported() {
        return isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
    }

    public static int checkOBuyResult(String orderId) {
        // Returns the manager's recorded result: the OK response code once a purchase for this
        // order has been received, -1 after a failure, -1000 if nothing is recorded. Reading
        // removes the entry, so a second call for the same id returns -1000.
        return GooglePayManager.getInstance().checkBillingResult(orderId);
    }

    public static boolean requestInventoryRefresh() {
        //refresh inapp
        GooglePayManager.getInstance().queryOwnedPurchases(true);
        //refresh subscribe
        GooglePayManager.getInstance().queryOwnedPurchases(false);
        // Both queries are asynchronous and are skipped while disconnected, so true only means the
        // call was made.
        return true;
    }

    public static void readSkusDetails(boolean isSubscribe, String skus) {
        // The manager's flag means in-app, hence the negation; each returned sku maps to its raw
        // details JSON in the "list" field.
        GooglePayManager.getInstance().readSkusDetails(!isSubscribe, skus, (int code, String msg, Map<String, SkuDetails> skus2DetailsMap) -> {
            BadamJsonObject skuJson = new BadamJsonObject();
            for (String skuId : skus2DetailsMap.keySet()) {
                skuJson.put(skuId, skus2DetailsMap.get(skuId).getOriginalJson());
            }
            new BadamLuaMessage().func("google_pay_receive_skus").put("code", code).put("msg", msg).put("list", skuJson.value()).print().send();
        });
    }

    public static void readSkuDetails(boolean isSubscribe, String productId) {
        GooglePayManager.getInstance().readSkuDetails(!isSubscribe, productId, (int code, String msg, SkuDetails details) -> {
            new BadamLuaMessage().func("google_pay_receive_skus").put("code", code).put("msg", msg).put("detail", details.getOriginalJson()).print().send();
        });
    }

    public static void luaConsumePurchaseSafely(String orderId) {
        // On success the manager stops tracking the purchase under this order id; an unknown order
        // or a lost connection yields ERROR with an empty token.
        GooglePayManager.getInstance().consumePurchaseByOrderId(orderId, (int code, String msg, String token) -> {
            new BadamLuaMessage().func("google_pay_receive_consume").put("code", code).put("msg", msg).put("token", token).print().send();
        });
    }

    public static void luaConsumePurchaseByToken(String token) {
        GooglePayManager.getInstance().consumePurchaseByToken(token, (int code, String msg, String token2) -> {
            new BadamLuaMessage().func("google_pay_receive_consume").put("code", code).put("msg", msg).put("token", token2).print().send();
        });
    }

    public static void luaAcknowledgePurchaseSafely(String orderId) {
        // Unlike consuming, acknowledging keeps the purchase tracked, so it can still be consumed
        // later by order id.
        GooglePayManager.getInstance().acknowledgePurchaseByOrderId(orderId, (int code, String msg, String token) -> {
            new BadamLuaMessage().func("google_pay_receive_knowledge").put("code", code).put("msg", msg).put("token", token).print().send();
        });
    }

    public static void luaAcknowledgePurchaseByToken(String token) {
        GooglePayManager.getInstance().acknowledgePurchaseByToken(token, (int code, String msg, String token2) -> {
            new BadamLuaMessage().func("google_pay_receive_knowledge").put("code", code).put("msg", msg).put("token", token2).print().send();
        });
    }

    public static void destroy() {
        GooglePayManager.getInstance().destroy();
    }

    public static void setDebug(boolean isDebug) {
        GooglePayManager.getInstance().setDebug(isDebug);
    }

    ///////lua callBack ///////

    protected static void onServiceDisconnected() {
        new BadamLuaMessage().func("google_pay_service_disconnected").print().send();
    }

    protected static void onSetupFinished(int code, String msg) {
        // Right after setup, owned in-app and subscription purchases are queried, so purchases
        // already held are reported to Lua again through onReceivePurchase.
        new BadamLuaMessage().func("google_pay_setup_finished").put("code", code).put("msg", msg).print().send();
        GooglePayManager.getInstance().queryOwnedPurchases(true);
        GooglePayManager.getInstance().queryOwnedPurchases(false);
    }

    protected static void onBillingFailed(GooglePayOrder order, String msg) {
        // Lua receives the order's type, product and order id; the failure summary is not part of
        // this message.
        new BadamLuaMessage().func("google_pay_billing_failed").put("isSubscribe", order.isSubscribe).put("productId", order.productId).put("orderId", order.orderId).print().send();
    }

    protected static void onReceivePurchase(String obfuscatedAccountId, String obfuscatedProfileId, Purchase purchase) {
        // Google id and email come from the last signed-in account, or empty strings when there is
        // none. The profile identifier carries the item type set at launch and the account
        // identifier carries the order id. Example: a subscription order "A1" gives type "subs",
        // isSubscribe true and orderId "A1".
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(CommonInterfaces.getActivity());
        BadamJsonObject extra = new BadamJsonObject();
        extra.put("google_id", account != null ? account.getId() : "");
        extra.put("google_email", account != null ? account.getEmail() : "");
        extra.put("data", purchase.getOriginalJson());
        extra.put("sign", purchase.getSignature());
        extra.put("type", obfuscatedProfileId);
        extra.put("isSubscribe", BillingClient.SkuType.SUBS.equalsIgnoreCase(obfuscatedProfileId));
        extra.put("orderId", obfuscatedAccountId);
        extra.put("versionCode", "v4");
        // The order id is also passed as a separate argument, next to the JSON extras string.
        CommonInterfaces.sendMessageToLua("GOOGLE_IAB_PURCHASE_SUCCESS", 1, obfuscatedAccountId, extra.string());
    }
}
