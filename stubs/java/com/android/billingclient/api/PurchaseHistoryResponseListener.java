// Stand-in for com.android.billingclient.api.PurchaseHistoryResponseListener (Play Billing is not served): told of the past purchases a history query found.
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList);
}
