/*
 * Drives the plug-in once in the order an engine host would: start the activity from a push launch
 * intent, read the saved URL and ask for the push token, run each billing call, then deliver a
 * push message to the messaging service and read the notification it posts. b_2 runs every billing
 * callback before the call that starts it returns, so the printed lines come out in code order.
 */
package jp.valdefen.bbnext;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.j_2;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.valdefen.libs.billing.gpbl.BillingManager;
import jp.valdefen.libs.fcm.ValdefenFCMHelper;
import jp.valdefen.libs.fcm.ValdefenFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the part of the Unity engine that loads this plug-in, on Robolectric as the Android host, and
 * prints what comes back. It asserts nothing. Run: mvn -B -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    private static void print(String step, Object what) {
        System.out.println("[engine] " + step + ": " + what);
    }

    @Test
    public void playTheEngine() {
        // The Play services check passes only when this package is installed; without it
        // GetPushToken sends no token and subscribes no topic.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        // google.message_id marks the extras as a push message, so the url is saved.
        Intent launch = new Intent()
                .putExtra("google.message_id", "0:1001")
                .putExtra("url", "https://news.example/event")
                .putExtra("title", "New event");
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, launch).setup().get();

        // The URL is handed out once; a second read gives an empty string.
        print("saved URL", ValdefenFCMHelper.getSavedUrl());
        // false is kept as the sandbox flag, which picks the topic that gets subscribed.
        ValdefenFCMHelper.GetPushToken(false);
        // Each entry lists the receiving object, the method and the argument.
        print("messages to the engine", UnityPlayer.getSentMessages());
        print("subscribed topics", FirebaseMessaging.getInstance().getSubscribedTopics());

        BillingManager billing = new BillingManager(activity, new BillingManager.BillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished() {
                print("billing setup finished", "");
            }

            @Override
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                print("purchases updated", responseCode + " " + purchases);
            }

            @Override
            public void onConsumeFinished(String token, int responseCode, String callbackData) {
                print("consume finished", token + " " + responseCode + " " + callbackData);
            }
        }, "publicKey");
        billing.init();
        // Filled inside the callback below before queryProductDetailsAsync returns, so
        // products.get(0) finds the gem_100 details.
        List<j_2> products = new ArrayList<>();
        billing.queryProductDetailsAsync(Arrays.asList("gem_100", "gem_500"), (result, details) -> {
            List<String> ids = new ArrayList<>();
            for (j_2 product : details) {
                ids.add(product.b());
            }
            products.addAll(details);
            print("product details", result.b() + " " + ids);
        });
        // Nothing here makes b_2 pay, so the flow is cancelled: purchases updated prints code 1
        // and null.
        billing.initiatePurchaseFlow(products.get(0), "player-1");
        billing.queryPurchases(result -> print("purchases query",
                result.getResponseCode() + " " + result.getPurchasesList()), false);
        // No purchase holds this token, so consume finished prints a non-zero code.
        billing.consumeAsync("unknown-token", "callback");

        HashMap<String, String> data = new HashMap<>();
        data.put("key", "event_1");
        Robolectric.setupService(ValdefenFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(
                "sender", data, new RemoteMessage.Notification("Event", "It starts now"), 0L, "0:1002"));
        // The service posts under id 0; title and text come from the message's notification part.
        Notification shown = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(0);
        print("notification", shown.extras.getString(Notification.EXTRA_TITLE) + " / "
                + shown.extras.getString(Notification.EXTRA_TEXT));
    }
}
