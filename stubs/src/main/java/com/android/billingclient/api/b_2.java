// Stand-in for the Google Play Billing client. Billing is not rebuilt: it answers unpaid, and only a
// test's own call to setPaysForTests lets a purchase flow pay. Purchases are recorded in this client.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class b_2 {
    private static boolean paysForTests;

    private final m_2 purchasesUpdatedListener;
    private final List<Purchase> recordedPurchases = new ArrayList<>();
    private boolean ready;

    private b_2(m_2 purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** Called from tests alone: lets later purchase flows pay. */
    public static void setPaysForTests(boolean pays) {
        paysForTests = pays;
    }

    public static a_2 f(Context context) {
        return new a_2();
    }

    public static class a_2 {
        private m_2 listener;

        public a_2 c(m_2 listener) {
            this.listener = listener;
            return this;
        }

        public a_2 b() {
            return this;
        }

        public b_2 a() {
            return new b_2(listener);
        }
    }

    private static f_2 result(int code) {
        return f_2.c().c(code).a();
    }

    /**
     * Answers at once on the calling thread; the Play client connects asynchronously and reports
     * later.
     */
    public void i(d_2 listener) {
        ready = true;
        listener.a(result(0));
    }

    public boolean d() {
        return ready;
    }

    public void b() {
        ready = false;
    }

    /**
     * Shows no purchase screen and answers synchronously: code 1 with null unless
     * setPaysForTests(true).
     */
    public f_2 e(Activity activity, e_2 params) {
        if (!paysForTests) {
            f_2 cancelled = result(1);
            purchasesUpdatedListener.onPurchasesUpdated(cancelled, null);
            return cancelled;
        }
        j_2 product = params.products.get(0).productDetails;
        Purchase purchase = new Purchase(product.b(), product.type, UUID.randomUUID().toString());
        recordedPurchases.add(purchase);
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        f_2 ok = result(0);
        purchasesUpdatedListener.onPurchasesUpdated(ok, purchases);
        return ok;
    }

    /**
     * Answers every asked id, where Play answers only products set up for the app.
     */
    public void g(n_2 params, k_2 listener) {
        List<j_2> details = new ArrayList<>();
        for (n_2.b_2 product : params.products) {
            details.add(new j_2(product.productId, product.type));
        }
        listener.a(result(0), details);
    }

    public void h(o_2 params, l_2 listener) {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : recordedPurchases) {
            if (purchase.type.equals(params.type)) {
                purchases.add(purchase);
            }
        }
        listener.a(result(0), purchases);
    }

    /**
     * Ignores the feature.
     */
    public f_2 c(String feature) {
        return result(ready ? 0 : -1);
    }

    public void a(g_2 params, h_2 listener) {
        boolean owned = recordedPurchases.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        listener.a(result(owned ? 0 : 8), params.purchaseToken);
    }
}
