// Stand-in for the Google Play Billing client's consume params.
package com.android.billingclient.api;

public class g_2 {
    final String purchaseToken;

    private g_2(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static a_2 b() {
        return new a_2();
    }

    public static class a_2 {
        private String purchaseToken;

        public a_2 b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Accepts a null token, which Play's builder rejects.
         */
        public g_2 a() {
            return new g_2(purchaseToken);
        }
    }
}
