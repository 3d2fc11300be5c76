/*
 * Stand-in for Google Play Billing: a purchase the account owns.
 */
package com.android.billingclient.api;

public class Purchase extends PurchaseHistoryRecord {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String orderId;
    private final String packageName;
    private final int purchaseState;
    private final AccountIdentifiers accountIdentifiers;
    boolean acknowledged;

    Purchase(String productType, String productId, String purchaseToken, long purchaseTime, String originalJson,
             String orderId, String packageName, int purchaseState, AccountIdentifiers accountIdentifiers) {
        super(productType, productId, purchaseToken, purchaseTime, originalJson);
        this.orderId = orderId;
        this.packageName = packageName;
        this.purchaseState = purchaseState;
        this.accountIdentifiers = accountIdentifiers;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
