/*
 * Wraps a Google Play Billing Library client for one activity. Requests that need the service (the
 * purchase flow, product detail and purchase queries, consumption) are packed into Runnables and
 * sent through executeServiceRequest. That method runs them at once when mIsServiceConnected is
 * set, and otherwise connects first and runs them only if the connection succeeds. Purchase
 * updates arrive in onPurchasesUpdated and are collected in mPurchases before the
 * BillingUpdatesListener is told. Purchase queries come back through QueryPurchasesListener to
 * onQueryPurchasesFinished, and consumption results go to onConsumeFinished. Call init first so
 * the listener learns when setup has finished.
 */
package jp.valdefen.libs.billing.gpbl;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.h_2;
import com.android.billingclient.api.j_2;
import com.android.billingclient.api.k_2;
import com.android.billingclient.api.l_2;
import com.android.billingclient.api.m_2;
import com.android.billingclient.api.n_2;
import com.android.billingclient.api.o_2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingManager implements m_2 {
    private static final String TAG = "BillingManager";

    /**
     * Set to null only by destroy. Every request method uses it without a null check, so none of
     * them may be called after destroy has cleared it.
     */
    private b_2 mBillingClient;
    private final Activity mActivity;
    /**
     * Grows across successful onPurchasesUpdated calls and is emptied only when a purchase query
     * succeeds in onQueryPurchasesFinished. The listener receives this list object itself, not a
     * copy, so later additions and clears show through it.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();

    private final BillingUpdatesListener mBillingUpdatesListener;
    /**
     * Created on the first consumeAsync call. Because it is a HashSet, a token passed more than
     * once is held only once.
     */
    private Set<String> mTokensToBeConsumed;

    private static String BASE_64_ENCODED_PUBLIC_KEY;

    /**
     * Set to true by a setup callback with code 0 and back to false by the connection callback's
     * b(). executeServiceRequest reads it to decide whether to connect first.
     */
    private boolean mIsServiceConnected;

    public static boolean isOkResponse(int responseCode) {
        // 0 = OK
        return responseCode == 0;
    }

    public static boolean isUserCancelled(int responseCode) {
        // 1 = USER_CANCELED
        return responseCode == 1;
    }

    public static boolean isOkResponse(ValdefenPurchaseResult billingResult) {
        return BillingManager.isOkResponse(billingResult.getResponseCode());
    }


    // listener
    public interface QueryPurchasesResponseListener {
        void onQueryPurchaseFinished(ValdefenPurchaseResult result);
    }

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
        void onConsumeFinished(String token, int responseCode, String callbackData);
    }

    /**
     * Non-static inner class that pairs a billing result with the purchase list handed over beside
     * it. The response code is read from the wrapped result on each call.
     */
    public class ValdefenPurchaseResult {
        private f_2 mBillingResult;
        private List<Purchase> mPurchaseList;

        ValdefenPurchaseResult(f_2 billingResult, List<Purchase> purchaseList) {
            this.mBillingResult = billingResult;
            this.mPurchaseList = purchaseList;
        }

        public List<Purchase> getPurchasesList() {
            return this.mPurchaseList;
        }

        public int getResponseCode() {
            return this.mBillingResult.b();
        }
    }


    /**
     * Creates the billing client and keeps the listener for purchase and consumption updates
     */
    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener, String publicKey) {
        Log.d(TAG, "Creating Billing client.");

        BASE_64_ENCODED_PUBLIC_KEY = publicKey;

        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        // Only builds the client. No connection starts here; that is left to init or to the first
        // request through executeServiceRequest.
        mBillingClient = b_2.f(mActivity).c(this).b().a();
    }


    /**
     * Only appends, so a purchase delivered in two separate updates appears twice in mPurchases.
     */
    private void handlePurchase(Purchase purchase) {
        mPurchases.add(purchase);
    }

    /**
     * Start a purchase flow
     */
    public void initiatePurchaseFlow(j_2 productDetails, String accountId) {
        // Deferred so the flow starts only once the service is connected. The single product is
        // wrapped in a one-element params list, and accountId is attached before the params go to
        // mBillingClient.e with the activity.
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Launching in-app purchase flow. product = " + productDetails.b());

                e_2.b_2 productDetailsParams = e_2.b_2.a().b(productDetails).a();
                ArrayList<e_2.b_2> productDetailsParamsList = new ArrayList<>();
                productDetailsParamsList.add(productDetailsParams);

                e_2 purchaseParams = e_2.a().c(productDetailsParamsList).b(accountId).a();
                mBillingClient.e(mActivity, purchaseParams);
            }
        };

        executeServiceRequest(purchaseFlowRequest);
    }


    /**
     * Clear the resources
     */
    public void destroy() {
        Log.d(TAG, "Destroying the manager.");

        // Ends and clears the client only when d() returns true; otherwise the field keeps the
        // client. mIsServiceConnected is not reset here.
        if (mBillingClient != null && mBillingClient.d()) {
            mBillingClient.b();
            mBillingClient = null;
        }
    }


    @Override
    public void onPurchasesUpdated(f_2 result, List<Purchase> purchases) {
       int responseCode = result.b();

       // Example: a first success with two purchases reports those two. A later success with an
       // empty list still reports the two left in mPurchases. The listener gets code 6 and null
       // only while mPurchases is empty.
       if (responseCode == 0 && purchases != null) {
           for (Purchase purchase : purchases) {
               handlePurchase(purchase);
           }

           if (mPurchases.size() > 0) {
               mBillingUpdatesListener.onPurchasesUpdated(responseCode, mPurchases);
           }else{
               Log.e(TAG, "onPurchasesUpdated successful. But valid purchases were nothing.");
               // 6 = ERROR
               mBillingUpdatesListener.onPurchasesUpdated(6, null);
           }

       } else {
           // Any non-zero code, or code 0 with a null list, is passed on with a null list, and
           // mPurchases is left untouched.
           mBillingUpdatesListener.onPurchasesUpdated(responseCode, null);
       }
    }


    /**
     * Start a set up of Billing Client.
     */
    public void init() {
        Log.d(TAG, "Starting setup.");

        // Runs only if the connection succeeds, so after a failed setup
        // onBillingClientSetupFinished is never called. init always starts a new connection, even
        // if one is already up.
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                // Notifying the listener that billing client is ready
                mBillingUpdatesListener.onBillingClientSetupFinished();
                Log.d(TAG, "Setup successful. Querying inventory.");
            }
        };

        startServiceConnection(queryRequest);
    }


    /**
     * Every id becomes one entry tagged "inapp". An empty id list gives an empty product list,
     * which is still sent to the client.
     */
    public void queryProductDetailsAsync(List<String> productIds, k_2 listener) {
        ArrayList<n_2.b_2> productList = new ArrayList<>();
        for (String productId : productIds) {
            productList.add(n_2.b_2.a()
                    .b(productId)
                    .c("inapp")
                    .a()
            );
        }

        queryProductDetailsAsync(productList, listener);
    }

    /**
     * The params are built inside the runnable, after connecting, from the list captured here.
     * Callers should leave productList unchanged until the request has run.
     */
    public void queryProductDetailsAsync(ArrayList<n_2.b_2> productList, k_2 listener) {
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                n_2 params = n_2.a().b(productList).a();
                mBillingClient.g(params, listener);
            }
        };
        executeServiceRequest(queryRequest);
    }


    /**
     * Handle a callback that purchases were queried from the Play Store.
     */
    private void onQueryPurchasesFinished(ValdefenPurchaseResult result, QueryPurchasesResponseListener listener) {
        // On success only mPurchases is cleared; the queried purchases are not copied into it and
        // reach the caller only through result. The listener is called whether or not the query
        // succeeded.
        if (mBillingClient == null || result.getResponseCode() != 0) {
            Log.w(TAG, "Billing client was null or result code (" + result.getResponseCode() + ") was bad - quitting");
        } else {
            Log.d(TAG, "Query inventory was successful.");

            // clear purchases
            mPurchases.clear();
        }

        if (listener != null) {
            listener.onQueryPurchaseFinished(result);
        }
    }



    /**
     * Handle a result from querying of purchases and report an updated list to the listener
     */
    private class QueryPurchasesListener implements l_2 {
        /**
         * Keeps the caller to notify and the request time, so the callback can log how long the
         * query took.
         */
        private final QueryPurchasesResponseListener listener;
        private final long requestTimeMillis;

        QueryPurchasesListener(final long requestTimeMillis, final QueryPurchasesResponseListener listener) {
            this.requestTimeMillis = requestTimeMillis;
            this.listener = listener;
        }

        @Override
        public void a(f_2 billingResult, List<Purchase> purchases) {
            // An error code is only logged here. The result still goes to
            // onQueryPurchasesFinished, which decides whether to clear mPurchases.
            Log.i(TAG, "Querying queryPurchases() result code: " + billingResult.b());

            Log.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - requestTimeMillis) + "ms");
            if (billingResult.b() != 0) {
                Log.e(TAG, "queryPurchases() got an error response code: " + billingResult.b());
            }

            onQueryPurchasesFinished(new ValdefenPurchaseResult(billingResult, purchases), listener);
        }
    }

    public void queryPurchases(final QueryPurchasesResponseListener listener, boolean isSubscription) {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                // Support is checked inside the runnable, after connecting, because
                // areSubscriptionsSupported calls the client directly and never reconnects.
                if (isSubscription) {
                    if (areSubscriptionsSupported()) {
                        mBillingClient.h(o_2.a()
                                        .b("subs")
                                        .a(),
                                new QueryPurchasesListener(time, listener)
                        );
                    } else {
                        // Instead of querying, a result with an empty list is built locally and
                        // reported, so the listener is still called once.
                        Log.i(TAG, "Skipped subscription purchases query since they are not supported");
                        // -2 = FEATURE_NOT_SUPPORTED
                        onQueryPurchasesFinished(
                                new ValdefenPurchaseResult(
                                    f_2.c()
                                        .c(-2)
                                        .a(),
                                    new ArrayList<>()), listener);
                    }
                } else {
                    mBillingClient.h(o_2.a()
                                    .b("inapp")
                                    .a(),
                            new QueryPurchasesListener(time, listener)
                    );
                }
            }
        };

        executeServiceRequest(queryToExecute);
    }


    /**
     * Checks if subscriptions are supported for current client
     * Note: This method does not automatically retry for RESULT_SERVICE_DISCONNECTED.
     *
     * */
    public boolean areSubscriptionsSupported() {
        // Synchronous: the code comes straight from mBillingClient.c with "subscriptions". Any
        // non-zero code, including one from a client that is not connected, gives false.
        int responseCode = mBillingClient.c("subscriptions").b();
        if (responseCode != 0) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == 0;
    }

    /**
     * Consume a purchase asynchronously
     *
     */
    public void consumeAsync(final String purchaseToken, final String callbackData) {
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        }
        mTokensToBeConsumed.add(purchaseToken);

        // Generating Consume Response listener
        final h_2 onConsumeListener = new h_2() {
            @Override
            public void a(f_2 billingResult, String purchaseToken) {
                // callbackData is captured when the request is made and returned unchanged beside
                // the token and response code. This lets the caller match each result to its
                // request.
                mBillingUpdatesListener.onConsumeFinished(purchaseToken, billingResult.b(), callbackData);
            }
        };

        // Creating a runnable from the request to use it inside our connection handling below
        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                // Consume the purchase async
                g_2 consumeParams = g_2.b().b(purchaseToken).a();
                mBillingClient.a(consumeParams, onConsumeListener);
            }
        };

        executeServiceRequest(consumeRequest);
    }


    /**
     * Handles the sequence on connecting to Google Play and executing the desired request.
     */
    private void executeServiceRequest(Runnable runnable) {
        // If the connection attempt fails, the runnable is dropped and no one is notified, so a
        // caller waiting on a listener gets no callback in that case.
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            startServiceConnection(runnable);
        }
    }


    public void startServiceConnection(final Runnable executeOnSuccess) {
        // Each call registers a new callback. mIsServiceConnected is set only from here: true on
        // code 0, and false in the second callback.
        mBillingClient.i(new d_2() {
            @Override
            public void a(f_2 billingResult) {
                int responseCode = billingResult.b();
                Log.d(TAG, "Setup finished. Response code: " + responseCode);

                if (responseCode == 0) {
                    mIsServiceConnected = true;
                    // Null is allowed for callers that only want the connection.
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }
            @Override
            public void b() {
                mIsServiceConnected = false;
            }
        });
    }
}
