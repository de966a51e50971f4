// Stand-in for the Google Play Billing client's purchase flow params.
package com.android.billingclient.api;

import java.util.List;

public class e_2 {
    final List<b_2> products;

    private e_2(List<b_2> products) {
        this.products = products;
    }

    public static a_2 a() {
        return new a_2();
    }

    public static class a_2 {
        private List<b_2> products;

        public a_2 c(List<b_2> products) {
            this.products = products;
            return this;
        }

        /**
         * Drops the account id, which Play keeps with the purchase.
         */
        public a_2 b(String accountId) {
            return this;
        }

        public e_2 a() {
            return new e_2(products);
        }
    }

    /** One product's params. */
    public static class b_2 {
        final j_2 productDetails;

        private b_2(j_2 productDetails) {
            this.productDetails = productDetails;
        }

        public static a_2 a() {
            return new a_2();
        }

        public static class a_2 {
            private j_2 productDetails;

            public a_2 b(j_2 productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public b_2 a() {
                return new b_2(productDetails);
            }
        }
    }
}
