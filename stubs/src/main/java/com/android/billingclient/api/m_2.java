// Stand-in for the Google Play Billing client's purchase updates listener.
package com.android.billingclient.api;

import java.util.List;

public interface m_2 {
    void onPurchasesUpdated(f_2 billingResult, List<Purchase> purchases);
}
