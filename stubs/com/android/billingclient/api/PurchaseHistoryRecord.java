/*
 * Stand-in for Google Play Billing: one purchase the account has made. The stand-in store cannot
 * sign, so the signature is empty; each flow buys one item.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

public class PurchaseHistoryRecord {

    final String productType;
    private final String purchaseToken;
    private final ArrayList<String> skus;
    private final long purchaseTime;
    private final String originalJson;

    PurchaseHistoryRecord(String productType, String productId, String purchaseToken, long purchaseTime, String originalJson) {
        this.productType = productType;
        this.purchaseToken = purchaseToken;
        this.skus = new ArrayList<>(Collections.singletonList(productId));
        this.purchaseTime = purchaseTime;
        this.originalJson = originalJson;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public ArrayList<String> getSkus() {
        return skus;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return "";
    }

    public String getDeveloperPayload() {
        return "";
    }

    public int getQuantity() {
        return 1;
    }
}
