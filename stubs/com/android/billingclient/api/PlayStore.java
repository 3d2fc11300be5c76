/*
 * Stand-in for Google Play Billing: the store behind every billing client in the process. It
 * answers unpaid: setup succeeds, it lists no products and holds no purchases, and a purchase flow
 * ends in USER_CANCELED. Only a test's own call may add products or set other outcomes.
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class PlayStore {

    static final List<ProductDetails> products = new ArrayList<>();
    static final List<Purchase> owned = new ArrayList<>();
    static final List<PurchaseHistoryRecord> history = new ArrayList<>();
    static final List<BillingClientStateListener> connections = new ArrayList<>();
    static BillingResult setupResult;
    static BillingResult flowResult;
    static int flowPurchaseState;

    static {
        reset();
    }

    private PlayStore() {
    }

    /** For tests: back to a store that lists nothing and is never paid. */
    public static void reset() {
        products.clear();
        owned.clear();
        history.clear();
        connections.clear();
        setupResult = new BillingResult(BillingClient.BillingResponseCode.OK, "");
        flowResult = new BillingResult(BillingClient.BillingResponseCode.USER_CANCELED, "User canceled the purchase.");
        flowPurchaseState = Purchase.PurchaseState.PURCHASED;
    }

    /** For tests: lists a one-time product. */
    public static void addInAppProduct(String productId, String title, String formattedPrice) {
        products.add(new ProductDetails(productId, "inapp", title, title, title,
                new ProductDetails.OneTimePurchaseOfferDetails(formattedPrice), null));
    }

    /** For tests: lists a subscription with the offers given by their tokens. */
    public static void addSubscription(String productId, String title, String... offerTokens) {
        List<ProductDetails.SubscriptionOfferDetails> offers = new ArrayList<>();
        for (String token : offerTokens) {
            offers.add(new ProductDetails.SubscriptionOfferDetails(token));
        }
        products.add(new ProductDetails(productId, "subs", title, title, title, null, offers));
    }

    /** For tests: the answer to the next connections. */
    public static void setSetupResult(int responseCode, String debugMessage) {
        setupResult = new BillingResult(responseCode, debugMessage);
    }

    /** For tests: how purchase flows end; with OK, they yield a purchase in the state given. */
    public static void setPurchaseOutcome(int responseCode, String debugMessage, int purchaseState) {
        flowResult = new BillingResult(responseCode, debugMessage);
        flowPurchaseState = purchaseState;
    }

    /** For tests: drops the service connection of every client. */
    public static void disconnect() {
        for (BillingClientStateListener listener : new ArrayList<>(connections)) {
            listener.onBillingServiceDisconnected();
        }
        connections.clear();
    }

    static Purchase buy(String packageName, ProductDetails product, BillingFlowParams params) {
        String token = UUID.randomUUID().toString();
        String orderId = "GPA." + UUID.randomUUID();
        long time = System.currentTimeMillis();
        String json;
        try {
            json = new JSONObject().put("orderId", orderId).put("packageName", packageName)
                    .put("productIds", new JSONArray(Arrays.asList(product.getProductId())))
                    .put("purchaseTime", time).put("purchaseState", flowPurchaseState)
                    .put("purchaseToken", token).put("quantity", 1).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Purchase purchase = new Purchase(product.getProductType(), product.getProductId(), token, time, json,
                orderId, packageName, flowPurchaseState,
                new AccountIdentifiers(params.obfuscatedAccountId, params.obfuscatedProfileId));
        owned.add(purchase);
        history.add(new PurchaseHistoryRecord(product.getProductType(), product.getProductId(), token, time, json));
        return purchase;
    }

    static Purchase find(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }
}
