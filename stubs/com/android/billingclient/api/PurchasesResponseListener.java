/*
 * Stand-in for Google Play Billing (PurchasesResponseListener): the Play store is absent here, so the store is kept by
 * the BillingClient stand-in, empty and unpaid by default.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
