/*
 * Stand-in for Google Play Billing's client: the Play store is absent here, so this class keeps
 * its own catalogue and purchases, empty and unpaid by default; only a test's own call adds to them.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers arrive on the main looper, as the real client delivers them.
 */
public class BillingClient {
    private static final String TAG = "BillingClient";
    // The store: products by id, owned purchases by token.
    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static boolean payNext;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    /**
     * Test hook: adds a product, given as its SkuDetails JSON, to the store's catalogue.
     */
    public static void addProduct(String skuDetailsJson) throws JSONException {
        SkuDetails details = new SkuDetails(skuDetailsJson);
        catalogue.put(details.getSku(), details);
    }

    /**
     * Test hook: the next billing flow for a product not yet owned is paid.
     */
    public static void payNextPurchase() {
        payNext = true;
    }

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public BillingClient build() {
            if (listener == null || !pendingPurchases) {
                throw new IllegalArgumentException("A listener and pending purchases are required");
            }
            return new BillingClient(context, listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Ready is set before the setup callback runs, so isReady is true at once. The real client
        // connects to the Play service asynchronously and is not ready until setup succeeds.
        ready = true;
        post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        }
        // Only SUBSCRIPTIONS is recognised. Every other feature string, including ones the real
        // client supports, gives FEATURE_NOT_SUPPORTED.
        boolean known = FeatureType.SUBSCRIPTIONS.equals(feature);
        return result(known ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED, "");
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        if (!ready) {
            post(() -> detailsListener.onSkuDetailsResponse(disconnected(), null));
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            SkuDetails details = catalogue.get(sku);
            if (details != null && details.type.equals(params.skuType)) {
                found.add(details);
            }
        }
        post(() -> detailsListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener purchasesListener) {
        if (!ready) {
            post(() -> purchasesListener.onQueryPurchasesResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : owned.values()) {
            if (catalogue.get(purchase.getSkus().get(0)).type.equals(skuType)) {
                found.add(purchase);
            }
        }
        post(() -> purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), found));
    }

    /**
     * No purchase screen: the flow ends at once, unpaid (USER_CANCELED) unless payNextPurchase was
     * called. The outcome goes to the PurchasesUpdatedListener; errors are also returned.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails == null ? null : params.skuDetails.getSku();
        Log.i(TAG, "launchBillingFlow sku=" + sku + " obfuscatedAccountId=" + params.obfuscatedAccountId
                + " obfuscatedProfileId=" + params.obfuscatedProfileId);
        if (!ready) {
            return updated(disconnected(), null);
        }
        if (!catalogue.containsKey(sku)) {
            return updated(result(BillingResponseCode.ITEM_UNAVAILABLE, "Item unavailable: " + sku), null);
        }
        for (Purchase purchase : owned.values()) {
            if (purchase.getSkus().contains(sku)) {
                return updated(result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned: " + sku), null);
            }
        }
        if (!payNext) {
            updated(result(BillingResponseCode.USER_CANCELED, "Not paid"), null);
            return result(BillingResponseCode.OK, "");
        }
        payNext = false;
        try {
            // A paid purchase is complete at once (purchaseState 0) and never pending, unlike
            // Play, where a purchase can stay pending.
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", context.getPackageName())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("quantity", 1)
                    .put("acknowledged", false)
                    .putOpt("obfuscatedAccountId", params.obfuscatedAccountId)
                    .putOpt("obfuscatedProfileId", params.obfuscatedProfileId);
            // Play signs the JSON with the app's key; there is no key here, so no signature.
            Purchase purchase = new Purchase(json.toString(), "");
            owned.put(purchase.getPurchaseToken(), purchase);
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            return updated(result(BillingResponseCode.OK, ""), purchases);
        } catch (JSONException e) {
            return updated(result(BillingResponseCode.ERROR, e.toString()), null);
        }
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        Log.i(TAG, "consumeAsync purchaseToken=" + params.purchaseToken);
        BillingResult result = !ready ? disconnected() : owned.remove(params.purchaseToken) != null
                ? result(BillingResponseCode.OK, "") : notOwned();
        post(() -> consumeListener.onConsumeResponse(result, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener acknowledgeListener) {
        Log.i(TAG, "acknowledgePurchase purchaseToken=" + params.purchaseToken);
        Purchase purchase = owned.get(params.purchaseToken);
        BillingResult result = !ready ? disconnected() : purchase == null ? notOwned() : result(BillingResponseCode.OK, "");
        try {
            if (result.getResponseCode() == BillingResponseCode.OK) {
                JSONObject json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true);
                owned.put(params.purchaseToken, new Purchase(json.toString(), purchase.getSignature()));
            }
        } catch (JSONException e) {
            result = result(BillingResponseCode.ERROR, e.toString());
        }
        BillingResult answer = result;
        post(() -> acknowledgeListener.onAcknowledgePurchaseResponse(answer));
    }

    private BillingResult updated(BillingResult result, List<Purchase> purchases) {
        post(() -> listener.onPurchasesUpdated(result, purchases));
        return result;
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    private static BillingResult result(int code, String debugMessage) {
        return new BillingResult(code, debugMessage);
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
    }

    private static BillingResult notOwned() {
        return result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
    }
}
