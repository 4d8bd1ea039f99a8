/*
 * Holds the one Play Billing client and keeps billing state in static maps: product details by
 * sku, purchases and results by order id, and the single order being bought. launchBillingFlow
 * stores the order, loads its details from cache or a query, then continueBillingFlow opens the
 * store with the order id and item type attached to the purchase. Purchase updates and
 * owned-purchase queries both go through onReceivePurchase, which indexes each purchase by that
 * order id, records OK and releases the current order. Failures record -1, notify GooglePayHelper
 * and re-query purchases and details. initialize must come first, and consuming or acknowledging
 * by order id needs the purchase to have been received.
 */
package lib.badambiz.google.pay;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.classes.TinyCommonTools;
import org.cocos2dx.lib.common.CommonInterfaces;
import org.json.JSONArray;

/**
 * Wraps the Play Billing client; results are delivered through callbacks.
 */
public class GooglePayManager implements
        BillingClientStateListener,
        PurchasesUpdatedListener,
        PurchasesResponseListener {
    private static final String TAG = "BADAM_GOOGLE_PAY";

    /**
     * Lazily created singleton without synchronization, so the first call should come from one
     * thread.
     */
    public static GooglePayManager getInstance() {
        if (instance == null) {
            instance = new GooglePayManager();
        }
        return instance;
    }

    public interface ConfirmMessage {
        /**
         * Gets the response code, the text from getRspDesc followed by the library's debug
         * message, and the purchase token concerned.
         */
        void onMessage(int code, String msg, String token);
    }

    public interface AcknowledgeMessage {
        void onMessage(int code, String msg);
    }

    public interface SkusDetailsMessage {
        /**
         * Gets a map from sku to details holding only the products in this answer; on the
         * exception path of readSkusDetails the map is null.
         */
        void onMessage(int code, String msg, Map<String, SkuDetails> skuDetails);
    }

    public interface SkuDetailsMessage {
        void onMessage(int code, String msg, SkuDetails skuDetails);
    }

    private static GooglePayManager instance;
    private BillingClient billingClient;
    /**
     * Static cache of product details shared by all reads; entries are added on every details
     * response, and no shown code removes them.
     */
    private static final Map<String, SkuDetails> skus2detailsMap = new HashMap<>();
    /**
     * Keyed by the account identifier read from each Purchase, which continueBillingFlow sets to
     * the order id; an entry is removed only after a successful consume.
     */
    private static final Map<String, Purchase> order2purchaseMap = new HashMap<>();

    /**
     * Result per order id, written by setBillingResult and removed by checkBillingResult; both
     * lock this map.
     */
    private static final Map<String, Integer> order2resultMap = new HashMap<>();
    /**
     * Lookup table from response code to readable name, used by getRspDesc and for the OK and
     * ERROR texts.
     */
    private static final Map<Integer, String> code2nameMap = new HashMap<>();
    //order being purchased
    private static GooglePayOrder currentOrder = null;

    /**
     * Besides enabling log output, debug mode makes expected failures (Ignorable, Cancellation)
     * get reported too.
     */
    private static boolean isDebug;

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    private GooglePayManager() {
        // The name table is filled here, and getInstance runs this constructor once.
        code2nameMap.put(BillingClient.BillingResponseCode.ERROR, "ERROR");
        code2nameMap.put(BillingClient.BillingResponseCode.OK, "OK");
        code2nameMap.put(BillingClient.BillingResponseCode.USER_CANCELED, "USER_CANCELED");
        code2nameMap.put(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, "SERVICE_UNAVAILABLE");
        code2nameMap.put(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, "BILLING_UNAVAILABLE");
        code2nameMap.put(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "ITEM_UNAVAILABLE");
        code2nameMap.put(BillingClient.BillingResponseCode.DEVELOPER_ERROR, "DEVELOPER_ERROR");
        code2nameMap.put(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, "ITEM_ALREADY_OWNED");
        code2nameMap.put(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "ITEM_NOT_OWNED");
        code2nameMap.put(BillingClient.BillingResponseCode.SERVICE_TIMEOUT, "SERVICE_TIMEOUT");
        code2nameMap.put(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "SERVICE_DISCONNECTED");
        code2nameMap.put(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED, "FEATURE_NOT_SUPPORTED");
    }

    public void initialize(Activity activity) {
        log("initialize");
        // A second call keeps the first client and does not rebind to the new activity; call
        // destroy first to rebuild.
        if (billingClient != null) {
            return;
        }
        // This manager is the purchases listener, so store results arrive in onPurchasesUpdated;
        // pending purchases are enabled on the client.
        billingClient = BillingClient
                .newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        startConnection();
    }

    public void destroy() {
        log("destroy");
        if (billingClient == null) {
            return;
        }
        // The client reference is cleared so a later initialize builds a fresh one, and
        // isConnected reports false meanwhile.
        billingClient.endConnection();
        billingClient = null;
    }

    public void startConnection() {
        log("startConnection");
        if (billingClient == null) {
            return;
        }
        // A connection is started only when the client is not ready; its outcome arrives in
        // onBillingSetupFinished or onBillingServiceDisconnected.
        if (!billingClient.isReady()) {
            billingClient.startConnection(this);
        }
    }

    public boolean isConnected() {
        if (billingClient == null) {
            return false;
        }
        return billingClient.isReady();
    }

    /**
     * Callback for the setup process; forwards the result to lua.
     * @param billingResult
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        final int code = billingResult.getResponseCode();
        final String mainDesc = billingResult.getDebugMessage();
        final String subDesc = getRspDesc(code);
        log("onBillingSetupFinished:" + subDesc);
        // Lua gets the code plus e.g. "ERR_CODE:0,ERR_NAME:OK|=|" followed by the library's debug
        // message.
        GooglePayHelper.onSetupFinished(code, subDesc + mainDesc);
    }

    /**
     * Notifies lua that the billing service connection was lost.
     */
    @Override
    public void onBillingServiceDisconnected() {
        log("onBillingServiceDisconnected");
        GooglePayHelper.onServiceDisconnected();
    }

    public Purchase getPurchaseByPurchaseToken(String purchaseToken) {
        // Linear scan over tracked purchases; null when the token belongs to no purchase received
        // by this process.
        for (String orderId : order2purchaseMap.keySet()) {
            Purchase purchase = order2purchaseMap.get(orderId);
            if (purchaseToken.equals(purchase.getPurchaseToken())) {
                return purchase;
            }
        }
        return null;
    }

    public void consumePurchaseByToken(String purchaseToken, ConfirmMessage listener) {
        log("comsumePurchaseByToken:" + purchaseToken);
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        // The library hands back the consumed token, which is used both to find the tracked
        // purchase and as the value reported to the listener.
        ConsumeResponseListener onConsumeListener = (billingResult, purchaseTokenOnce) -> {
            log("onConsumeResponse");
            //a consumed purchase is no longer tracked by its order
            Purchase purchase = getPurchaseByPurchaseToken(purchaseTokenOnce);
            final int code = billingResult.getResponseCode();
            final String mainDesc = billingResult.getDebugMessage();
            // The purchase is removed only when the consume succeeded and the purchase is tracked;
            // a failed consume leaves it available for another try.
            if (purchase != null && code == BillingClient.BillingResponseCode.OK) {
                order2purchaseMap.remove(purchase.getAccountIdentifiers().getObfuscatedAccountId());
            }
            final String subDesc = getRspDesc(billingResult.getResponseCode());
            listener.onMessage(code, subDesc + mainDesc, purchaseTokenOnce);
        };

        // Uses the client directly, so initialize must have run; unlike the by-order-id path there
        // is no connection check here.
        billingClient.consumeAsync(consumeParams, onConsumeListener);

    }

    public void consumePurchaseByOrderId(String orderId, ConfirmMessage listener) {
        log("consumePurchaseByOrderId:" + orderId);
        // A null listener becomes a no-op so the error path below can always call it.
        if (listener == null) {
            listener = (int code, String msg, String purchaseToken) -> {
            };
        }
        Purchase purchase = order2purchaseMap.get(orderId);
        // The text shows the connection state: "INVALID_STATUS:false" when disconnected,
        // "INVALID_STATUS:true" when connected but the order has no tracked purchase.
        if (!isConnected() || purchase == null) {
            listener.onMessage(BillingClient.BillingResponseCode.ERROR, "INVALID_STATUS:" + isConnected(), "");
            return;
        }
        consumePurchaseByToken(purchase.getPurchaseToken(), listener);
    }

    public void acknowledgePurchaseByToken(String purchaseToken, ConfirmMessage listener) {
        log("acknowledgePurchaseByToken:" + purchaseToken);
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        AcknowledgePurchaseResponseListener onAcknowledgePurchaseListener = (BillingResult billingResult) -> {
            log("onAcknowledgePurchaseResponse");
            final int code = billingResult.getResponseCode();
            final String mainDesc = billingResult.getDebugMessage();
            // The listener is captured from the caller; the by-order-id path never passes null,
            // but direct callers may.
            if (listener == null) {
                return;
            }
            final String subDesc = getRspDesc(billingResult.getResponseCode());
            listener.onMessage(code, subDesc + mainDesc, purchaseToken);
        };
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, onAcknowledgePurchaseListener);
    }

    /**
     * Same checks as consumePurchaseByOrderId, but a successful acknowledge leaves the purchase in
     * the map.
     */
    public void acknowledgePurchaseByOrderId(String orderId, ConfirmMessage listener) {
        log("acknowledgePurchaseByOrderId:" + orderId);
        if (listener == null) {
            listener = (int code, String msg, String purchaseToken) -> {
            };
        }
        Purchase purchase = order2purchaseMap.get(orderId);
        if (!isConnected() || purchase == null) {
            listener.onMessage(BillingClient.BillingResponseCode.ERROR, "INVALID_STATUS:" + isConnected(), "");
            return;
        }
        acknowledgePurchaseByToken(purchase.getPurchaseToken(), listener);
    }

    /**
     * Static nested listener that writes every returned details entry into the shared cache and
     * into a map for this request only; a null list is treated as empty, so the message then gets
     * an empty map.
     */
    private static class SkuDetailsListener implements com.android.billingclient.api.SkuDetailsResponseListener {
        private SkusDetailsMessage message;

        public SkuDetailsListener(SkusDetailsMessage message) {
            this.message = message;
        }

        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
            final int code = billingResult.getResponseCode();
            final String mainDesc = billingResult.getDebugMessage();
            final String subDesc = getRspDesc(code);
            log("onSkuDetailsResponse:" + subDesc);
            if (skuDetailsList == null) {
                skuDetailsList = new ArrayList<>();
            }
            Map<String, SkuDetails> skuMap = new HashMap<>();
            for (SkuDetails details : skuDetailsList) {
                skus2detailsMap.put(details.getSku(), details);
                skuMap.put(details.getSku(), details);
            }
            if (message != null) {
                message.onMessage(code, subDesc + mainDesc, skuMap);
            }
        }
    }

    public void readSkusDetails(boolean isInapp, String skus, SkusDetailsMessage message) {
        // skus must be a JSON array string such as ["a","b"]; a parse error or any other throwable
        // is reported and answered with ERROR and a null map. message must be non-null on every
        // path.
        log("querySkuDetails:" + isInapp + "," + skus);

        try {
            JSONArray jsonArray = new JSONArray(skus);
            ArrayList<String> skuList = new ArrayList<String>();

            for (int i = 0; i < jsonArray.length(); i++) {
                String skuOnce = jsonArray.getString(i);
                skuList.add(skuOnce);
            }

            Map<String, SkuDetails> map = new HashMap<>();
            boolean isRequestNeeded = false;
            // Example: with "a" cached and ["a","b"] requested, map holds "a" and isRequestNeeded
            // becomes true, so the query below asks for both "a" and "b".
            for (String sku : skuList) {
                if (skus2detailsMap.containsKey(sku)) {
                    map.put(sku, skus2detailsMap.get(sku));
                    continue;
                }
                isRequestNeeded = true;
            }
            if (!isRequestNeeded) {
                // When every requested sku is cached the answer is given at once, on the caller's
                // thread, without contacting the store.
                message.onMessage(BillingClient.BillingResponseCode.OK, code2nameMap.get(BillingClient.BillingResponseCode.OK), map);
                return;
            }

            String itemType = isInapp ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS;

            SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                    .setType(itemType)
                    .setSkusList(skuList)
                    .build();

            SkuDetailsResponseListener listener = new SkuDetailsListener(message);
            // The query uses the client directly and needs initialize first; if it throws, the
            // catch below answers with ERROR.
            billingClient.querySkuDetailsAsync(skuDetailsParams, listener);

        } catch (Throwable exception) {
            TinyCommonTools.reportThrowable(exception);
            message.onMessage(BillingClient.BillingResponseCode.ERROR, code2nameMap.get(BillingClient.BillingResponseCode.ERROR), null);
        }
    }

    public SkuDetails getCachedSkuDetails(String sku) {
        return skus2detailsMap.get(sku);
    }

    public void readSkuDetails(boolean isInapp, String sku, SkuDetailsMessage message) {
        // A cached product is answered at once; a null message is allowed here and turns this into
        // a cache warm-up.
        if (skus2detailsMap.containsKey(sku)) {
            if (message != null) {
                message.onMessage(BillingClient.BillingResponseCode.OK, code2nameMap.get(BillingClient.BillingResponseCode.OK), skus2detailsMap.get(sku));
            }
            return;
        }
        // The sku is wrapped into a one-element JSON array; the callback passes null details when
        // the store returned nothing for it.
        readSkusDetails(isInapp, "[\"" + sku + "\"]", (int code, String msg, Map<String, SkuDetails> skuMap) -> {
            if (message != null) {
                message.onMessage(code, msg, skuMap.get(sku));
            }
        });
    }

    /**
     * Queries the purchases owned by the user for the given item type.
     */
    public void queryOwnedPurchases(boolean isInapp) {
        log("queryOwnedPurchases:" + isInapp);
        // Silently does nothing when disconnected; results arrive in onQueryPurchasesResponse and
        // then go through onReceivePurchase.
        if (!isConnected()) {
            return;
        }
        String itemType = isInapp ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS;
        //will trigger onQueryPurchasesResponse
        billingClient.queryPurchasesAsync(itemType, this);
    }

    public int checkBillingResult(String orderId) {
        if (!order2resultMap.containsKey(orderId)) {
            // -1000 means no result is recorded for this order; otherwise the result is removed on
            // read, so each result is reported once.
            return -1000;
        }
        //multi-thread safe
        synchronized (order2resultMap) {
            Integer result = order2resultMap.get(orderId);
            order2resultMap.remove(orderId);
            return result;
        }
    }

    private void setBillingResult(String orderId, int result) {

        // Records the result and releases currentOrder when it matches, which is what allows the
        // next launchBillingFlow. A result for another order, e.g. one restored by a query, leaves
        // the current order in place.
        log("setBillingResult:" + orderId + "," + result + "," + (currentOrder == null));
        //multi-thread safe
        synchronized (order2resultMap) {
            order2resultMap.put(orderId, result);
        }
        if (currentOrder == null) {
            return;
        }
        if (orderId.equals(currentOrder.orderId)) {
            currentOrder = null;
        }
    }

    /**
     * Start Google Play billing
     */
    public void launchBillingFlow(GooglePayOrder order) {
        try {
            log("launchBillingFlow:" + order.isSubscribe + "," + order.productId + "," + order.orderId);
            // Only one order may be in progress; a second launch fails and records -1 for itself,
            // and the current order stays unless both share an order id.
            if (currentOrder != null) {
                throw new Exception("PROCESSING_ORDER_FOUND");
            }
            currentOrder = order;
            // The details callback ignores its outcome, because continueBillingFlow reads the
            // cache itself and fails when details are missing.
            readSkuDetails(!currentOrder.isSubscribe, currentOrder.productId, (int code, String msg, SkuDetails skuDetails) -> {
                        continueBillingFlow();
                    }
            );
        } catch (Throwable e) {
            if (!(e instanceof Ignorable) || isDebug) {
                TinyCommonTools.reportThrowable(e);
            }
            GooglePayHelper.onBillingFailed(order, TinyCommonTools.getSummaryFromThrowable(e));
            fixBillingIssue();
            setBillingResult(order.orderId, -1);
        }
    }

    private void continueBillingFlow() {
        try {
            // DETAILS_NOT_FOUND covers a failed details query and a product id the store does not
            // know.
            SkuDetails skuDetails = skus2detailsMap.get(currentOrder.productId);
            if (skuDetails == null) {
                throw new Ignorable("DETAILS_NOT_FOUND");
            }
            if (!isConnected()) {
                throw new Ignorable("CONNECTION_IS_INVALID");
            }
            // The feature is checked for every order but only blocks subscription orders.
            boolean featureReady = isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
            if (currentOrder.isSubscribe && !featureReady) {
                throw new Ignorable("SUBSCRIBE_NOT_SUPPORTED");
            }
            BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams
                    .newBuilder()
                    .setSkuDetails(skuDetails);
            // The order id and item type ride on the purchase as account and profile identifiers;
            // onReceivePurchase reads them back to match purchase and order.
            billingFlowParamsBuilder.setObfuscatedAccountId(currentOrder.orderId);
            billingFlowParamsBuilder.setObfuscatedProfileId(currentOrder.isSubscribe ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP);
            BillingResult result = billingClient.launchBillingFlow(CommonInterfaces.getActivity(), billingFlowParamsBuilder.build());
            final int code = result.getResponseCode();
            final String mainDesc = result.getDebugMessage();
            // A non-OK launch result becomes a failure; OK means the store UI opened and the
            // outcome will arrive in onPurchasesUpdated.
            if (code != BillingClient.BillingResponseCode.OK) {
                throw new Ignorable(getRspDesc(code) + mainDesc);
            }
        } catch (Throwable e) {
            if (!(e instanceof Ignorable) || isDebug) {
                TinyCommonTools.reportThrowable(e);
            }
            // currentOrder is still set here, so fixBillingIssue re-reads its details before
            // setBillingResult releases it.
            GooglePayHelper.onBillingFailed(currentOrder, TinyCommonTools.getSummaryFromThrowable(e));
            fixBillingIssue();
            setBillingResult(currentOrder.orderId, -1);
        }
    }

    /**
     * query the data and wait onResponse tell use to modify the data
     */
    public void fixBillingIssue() {
        // Re-queries owned purchases so a purchase that did complete despite the error still gets
        // recorded and reported, then re-reads both details types for the current order; cached
        // details answer immediately.
        queryOwnedPurchases(true);
        queryOwnedPurchases(false);
        if (currentOrder == null) {
            return;
        }
        //request inapp and subscribe detail again
        readSkuDetails(true, currentOrder.productId, null);
        readSkuDetails(false, currentOrder.productId, null);
    }

    /**
     * @param purchases nullable
     */
    private void onReceivePurchase(boolean isPurchasesUpdated, BillingResult billingResult, List<Purchase> purchases) {
        // Each purchase is stored under its order id, marked OK and forwarded to Lua; queried
        // purchases are forwarded again on every query. A non-OK result then fails any order still
        // in progress: USER_CANCELED becomes Cancellation and other codes become Ignorable, and
        // neither is reported outside debug mode.
        try {
            log("onReceivePurchase:" + isPurchasesUpdated);
            if (purchases == null) {
                purchases = new ArrayList<>();
            }
            //Not enter if no purchased content (not null but length==0)
            for (Purchase purchase : purchases) {
                log("onReceivePurchase-item:" + purchase.getSkus());
                String obfuscatedAccountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
                String obfuscatedProfileId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                String goodsId = purchase.getSkus().get(0);

                order2purchaseMap.put(obfuscatedAccountId, purchase);
                // If this purchase belongs to the current order, currentOrder is cleared here, so
                // a later error in the same response no longer fails that order.
                setBillingResult(obfuscatedAccountId, BillingClient.BillingResponseCode.OK);

                GooglePayHelper.onReceivePurchase(obfuscatedAccountId, obfuscatedProfileId, purchase);

            }
            final int code = billingResult.getResponseCode();
            final String mainDesc = billingResult.getDebugMessage();
            if (code != BillingClient.BillingResponseCode.OK) {
                if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
                    throw new Cancellation(getRspDesc(code) + mainDesc);
                } else {
                    throw new Ignorable(getRspDesc(code) + mainDesc);
                }
            }
        } catch (Throwable e) {
            if (!((e instanceof Ignorable) || (e instanceof Cancellation)) || isDebug) {
                TinyCommonTools.reportThrowable(e);
            }
            if (currentOrder != null) {
                GooglePayHelper.onBillingFailed(currentOrder, TinyCommonTools.getSummaryFromThrowable(e));
                fixBillingIssue();
                setBillingResult(currentOrder.orderId, -1);
            }
        }

    }

    /**
     * Called by the Billing Library when purchases are updated.
     *
     * @param billingResult (BillingResult)
     * @param purchases     (List<Purchase>)
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Store results for launched flows; they share the path used for queried purchases.
        onReceivePurchase(true, billingResult, purchases);
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
        // An error from this query also fails the order in progress, since both callbacks share
        // onReceivePurchase.
        onReceivePurchase(false, billingResult, purchasesList);
    }

    public static String getRspDesc(int code) {
        // Example: code 99 is not in the table, giving "ERR_CODE:99,ERR_NAME:UNKNOWN_ERROR|=|";
        // callers append the debug message after the "|=|" separator.
        String mainDesc = "ERR_CODE:" + code + ",";
        String subDesc = code2nameMap.containsKey(code) ? code2nameMap.get(code) : "UNKNOWN_ERROR";
        return mainDesc + "ERR_NAME:" + subDesc + "|=|";
    }

    public boolean isFeatureSupported(String featureType) {
        try {
            // Any throwable, including one from a missing client, is reported and treated as
            // unsupported.
            BillingResult featureSupport = billingClient.isFeatureSupported(featureType);
            return featureSupport.getResponseCode() == BillingClient.BillingResponseCode.OK;
        } catch (Throwable throwable) {
            TinyCommonTools.reportThrowable(throwable);
        }
        return false;
    }

    private static void log(String msg) {
        if (!isDebug) {
            return;
        }
        // Logged at error level and framed with markers, only in debug mode.
        Log.e(TAG, "LOG:=:" + msg + ":=:END");
    }

    /**
     * Marks expected failures that are reported only in debug mode; Cancellation plays the same
     * role for a user cancel.
     */
    private class Ignorable extends Exception {
        public Ignorable(String msg) {
            super(msg);
        }
    }

    private class Cancellation extends Exception {
        public Cancellation(String msg) {
            super(msg);
        }
    }

}
