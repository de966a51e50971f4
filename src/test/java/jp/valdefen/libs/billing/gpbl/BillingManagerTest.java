/*
 * Checks BillingManager against b_2, which runs each callback before the call that starts it
 * returns, so every test reads the listener's record right after acting. The listener writes one
 * line per callback to events and the product ids of each purchase update to updatedProducts.
 * b_2's paying switch is static, so stopPaying turns it off after every test to keep it from
 * leaking into the next.
 */
package jp.valdefen.libs.billing.gpbl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.j_2;
import com.android.billingclient.api.n_2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.valdefen.bbnext.StartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    /**
     * Callback lines in call order, such as "setup", "updated 0" or "consumed <token> 0 first".
     */
    private final List<String> events = new ArrayList<>();
    /**
     * One entry per onPurchasesUpdated call, in order; null where the purchases arrived as null.
     */
    private final List<List<String>> updatedProducts = new ArrayList<>();
    private BillingManager manager;

    @Before
    public void createManager() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        manager = new BillingManager(activity, new BillingManager.BillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished() {
                events.add("setup");
            }

            @Override
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                events.add("updated " + responseCode);
                updatedProducts.add(purchases == null ? null : productIds(purchases));
            }

            @Override
            public void onConsumeFinished(String token, int responseCode, String callbackData) {
                events.add("consumed " + token + " " + responseCode + " " + callbackData);
            }
        }, "publicKey");
    }

    @After
    public void stopPaying() {
        b_2.setPaysForTests(false);
    }

    private static List<String> productIds(List<Purchase> purchases) {
        List<String> ids = new ArrayList<>();
        for (Purchase purchase : purchases) {
            ids.add(purchase.getProductId());
        }
        return ids;
    }

    /**
     * Reads the found list at once, which works because b_2 calls back synchronously; each id
     * gives one entry in asking order.
     */
    private List<j_2> details(String... ids) {
        List<j_2> found = new ArrayList<>();
        manager.queryProductDetailsAsync(Arrays.asList(ids), (result, productDetails) -> found.addAll(productDetails));
        return found;
    }

    /**
     * The lambda can't assign a local, so it stores into this one-slot array, read once the
     * synchronous callback has run.
     */
    private BillingManager.ValdefenPurchaseResult queryPurchases(boolean isSubscription) {
        BillingManager.ValdefenPurchaseResult[] answer = new BillingManager.ValdefenPurchaseResult[1];
        manager.queryPurchases(result -> answer[0] = result, isSubscription);
        return answer[0];
    }

    @Test
    public void initConnectsAndNotifiesTheListener() {
        manager.init();

        assertEquals(Arrays.asList("setup"), events);
    }

    @Test
    public void productDetailsAnswerOneItemPerId() {
        List<j_2> found = details("gem_100", "gem_500");

        assertEquals(2, found.size());
        assertEquals("gem_100", found.get(0).b());
        assertEquals("gem_500", found.get(1).b());
    }

    @Test
    public void unpaidPurchaseFlowIsCancelled() {
        // Paying is off, so b_2 cancels the flow with code 1 and null purchases.
        manager.initiatePurchaseFlow(details("gem_100").get(0), "account");

        assertEquals(Arrays.asList("updated 1"), events);
        assertNull(updatedProducts.get(0));
        assertTrue(BillingManager.isUserCancelled(1));
    }

    @Test
    public void paidPurchasesBuildUpUntilASuccessfulQueryEmptiesThem() {
        // An OK code with an empty list reaches the listener as code 6 with null purchases.
        manager.onPurchasesUpdated(f_2.c().c(0).a(), new ArrayList<>());
        assertEquals("updated 6", events.get(0));
        assertNull(updatedProducts.get(0));

        b_2.setPaysForTests(true);
        List<j_2> products = details("gem_100", "gem_500");
        manager.initiatePurchaseFlow(products.get(0), "account");
        manager.initiatePurchaseFlow(products.get(1), "account");
        // Each update reports every purchase since the last successful query: the second flow
        // gives gem_100 and gem_500.
        assertEquals(Arrays.asList("updated 6", "updated 0", "updated 0"), events);
        assertEquals(Arrays.asList("gem_100", "gem_500"), updatedProducts.get(2));

        // A successful query returns what b_2 recorded, and after it the next flow reports only
        // its own gem_100.
        BillingManager.ValdefenPurchaseResult result = queryPurchases(false);
        assertTrue(BillingManager.isOkResponse(result));
        assertEquals(Arrays.asList("gem_100", "gem_500"), productIds(result.getPurchasesList()));

        manager.initiatePurchaseFlow(products.get(0), "account");
        assertEquals(Arrays.asList("gem_100"), updatedProducts.get(3));
    }

    @Test
    public void subscriptionsKeepTheirAskedType() {
        b_2.setPaysForTests(true);
        ArrayList<n_2.b_2> productList = new ArrayList<>();
        // Type subs travels into j_2 and from there into the recorded purchase, which the type
        // filter of queryPurchases uses.
        productList.add(n_2.b_2.a().b("monthly_pass").c("subs").a());
        List<j_2> found = new ArrayList<>();
        manager.queryProductDetailsAsync(productList, (result, productDetails) -> found.addAll(productDetails));
        manager.initiatePurchaseFlow(found.get(0), "account");

        assertEquals(Arrays.asList("monthly_pass"), productIds(queryPurchases(true).getPurchasesList()));
        assertTrue(queryPurchases(false).getPurchasesList().isEmpty());
    }

    @Test
    public void consumeAnswersOwnedAndUnknownTokens() {
        b_2.setPaysForTests(true);
        manager.initiatePurchaseFlow(details("gem_100").get(0), "account");
        // Tokens are random per purchase, so it is read back from a query.
        String token = queryPurchases(false).getPurchasesList().get(0).getPurchaseToken();
        // Drops the purchase lines so only the consume answers remain to compare.
        events.clear();

        // The first consume removes the owned purchase and answers 0; the second finds no match
        // and answers 8, each echoing its callback text.
        manager.consumeAsync(token, "first");
        manager.consumeAsync(token, "again");

        assertEquals(Arrays.asList("consumed " + token + " 0 first", "consumed " + token + " 8 again"), events);
        assertTrue(queryPurchases(false).getPurchasesList().isEmpty());
    }

    @Test
    public void destroyEndsAReadyClient() throws Exception {
        // Reflection reads the private mBillingClient field to see whether destroy drops the
        // client.
        Field clientField = BillingManager.class.getDeclaredField("mBillingClient");
        clientField.setAccessible(true);
        b_2 client = (b_2) clientField.get(manager);

        // Before init the client isn't ready, and destroy leaves it in place.
        manager.destroy();
        assertTrue("a client that is not ready stays", clientField.get(manager) == client);

        // init makes the client ready; destroy then ends it, so d() is false, and clears the
        // field.
        manager.init();
        manager.destroy();
        assertFalse(client.d());
        assertNull(clientField.get(manager));
    }
}
