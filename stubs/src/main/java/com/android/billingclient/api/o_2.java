// Stand-in for the Google Play Billing client's purchases query.
package com.android.billingclient.api;

public class o_2 {
    final String type;

    private o_2(String type) {
        this.type = type;
    }

    public static a_2 a() {
        return new a_2();
    }

    public static class a_2 {
        private String type;

        public a_2 b(String type) {
            this.type = type;
            return this;
        }

        /**
         * Accepts a null type, unlike Play's builder.
         */
        public o_2 a() {
            return new o_2(type);
        }
    }
}
