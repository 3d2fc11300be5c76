/*
 * Stand-in for Google Play Billing: the client. It talks to the stand-in PlayStore and, like the
 * real client, answers on the main thread after the call returns.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private static final BillingResult OK = new BillingResult(BillingResponseCode.OK, "");

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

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

    public void startConnection(BillingClientStateListener stateListener) {
        BillingResult result = PlayStore.setupResult;
        if (result.getResponseCode() == BillingResponseCode.OK) {
            PlayStore.connections.add(stateListener);
        }
        handler.post(() -> stateListener.onBillingSetupFinished(result));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product wanted : params.getProductList()) {
            for (ProductDetails product : PlayStore.products) {
                if (product.getProductId().equals(wanted.productId) && product.getProductType().equals(wanted.productType)) {
                    found.add(product);
                }
            }
        }
        handler.post(() -> responseListener.onProductDetailsResponse(OK, found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult outcome = PlayStore.flowResult;
        List<Purchase> purchases = null;
        if (outcome.getResponseCode() == BillingResponseCode.OK) {
            ProductDetails product = params.productDetailsParamsList.get(0).productDetails;
            purchases = Collections.singletonList(PlayStore.buy(activity.getPackageName(), product, params));
        }
        List<Purchase> updated = purchases;
        handler.post(() -> listener.onPurchasesUpdated(outcome, updated));
        return OK;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase = PlayStore.find(params.getPurchaseToken());
        PlayStore.owned.remove(purchase);
        handler.post(() -> responseListener.onConsumeResponse(ownedResult(purchase), params.getPurchaseToken()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = PlayStore.find(params.getPurchaseToken());
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(ownedResult(purchase)));
    }

    private static BillingResult ownedResult(Purchase purchase) {
        return purchase != null ? OK : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = ofType(PlayStore.owned, params.getProductType());
        handler.post(() -> responseListener.onQueryPurchasesResponse(OK, purchases));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener responseListener) {
        List<PurchaseHistoryRecord> records = ofType(PlayStore.history, params.getProductType());
        handler.post(() -> responseListener.onPurchaseHistoryResponse(OK, records));
    }

    private static <T extends PurchaseHistoryRecord> List<T> ofType(List<T> records, String productType) {
        List<T> found = new ArrayList<>();
        for (T record : records) {
            if (record.productType.equals(productType)) {
                found.add(record);
            }
        }
        return found;
    }
}
