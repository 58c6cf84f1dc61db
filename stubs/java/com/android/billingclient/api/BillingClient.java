// Stand-in for com.android.billingclient.api.BillingClient (Play Billing is not served): connects at once and answers unpaid; no purchase can be made.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Reports OK at once on the calling thread, without connecting to any service.
     */
    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    /**
     * Gives back one bare detail for each requested product, whether or not it exists; Play
     * returns only the products it knows.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> productDetailsList = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            productDetailsList.add(new ProductDetails(product.productId, product.productType));
        }
        listener.onProductDetailsResponse(result(BillingResponseCode.OK), productDetailsList);
    }

    // There is no payment screen: the flow starts, and the user is taken to have cancelled it, with no purchase.
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        return result(BillingResponseCode.OK);
    }

    public void queryPurchaseHistoryAsync(String productType, PurchaseHistoryResponseListener listener) {
        // Always an empty history, whatever the user has bought.
        listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), new ArrayList<>());
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        // Reports success for any token without contacting Play.
        listener.onConsumeResponse(result(BillingResponseCode.OK), params.getPurchaseToken());
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
