// Stand-in for the Google Play Billing client's Purchase: one purchase that the stand-in billing client b_2 recorded.
package com.android.billingclient.api;

public class Purchase {
    private final String productId;
    final String type;
    private final String purchaseToken;

    Purchase(String productId, String type, String purchaseToken) {
        this.productId = productId;
        this.type = type;
        this.purchaseToken = purchaseToken;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
