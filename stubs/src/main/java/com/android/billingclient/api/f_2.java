// Stand-in for the Google Play Billing client's result.
package com.android.billingclient.api;

/**
 * Carries no debug message, unlike Play's billing result.
 */
public class f_2 {
    private final int responseCode;

    private f_2(int responseCode) {
        this.responseCode = responseCode;
    }

    public int b() {
        return responseCode;
    }

    public static a_2 c() {
        return new a_2();
    }

    public static class a_2 {
        private int responseCode;

        public a_2 c(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public f_2 a() {
            return new f_2(responseCode);
        }
    }
}
