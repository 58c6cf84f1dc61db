// Stand-in for com.android.billingclient.api.PurchasesUpdatedListener (Play Billing is not served): told of the purchases a billing flow ends with.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
