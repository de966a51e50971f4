// Stand-in for the Google Play Billing client's product details.
package com.android.billingclient.api;

public class j_2 {
    private final String productId;
    final String type;

    j_2(String productId, String type) {
        this.productId = productId;
        this.type = type;
    }

    public String b() {
        return productId;
    }
}
