// Stand-in for the Google Play Billing client's connection listener.
package com.android.billingclient.api;

public interface d_2 {
    void a(f_2 billingResult);

    void b();
}
