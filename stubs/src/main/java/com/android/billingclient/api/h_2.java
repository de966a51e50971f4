// Stand-in for the Google Play Billing client's consume listener.
package com.android.billingclient.api;

public interface h_2 {
    void a(f_2 billingResult, String purchaseToken);
}
