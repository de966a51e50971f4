// Stand-in for the Google Play Billing client's purchases listener.
package com.android.billingclient.api;

import java.util.List;

public interface l_2 {
    void a(f_2 billingResult, List<Purchase> purchases);
}
