/*
 * Checks the push path on Robolectric: activity start and launch extras, token fetch and topic
 * choice, and how the messaging service turns a message into logged JSON and a posted
 * notification. UnityPlayer's sent messages and FirebaseMessaging's topic set are static, so start
 * empties both before every test, then launches the activity with push extras. The helper's JSON
 * is read back from its newest log line under the tag ValdefenFCMHelper.
 */
package jp.valdefen.libs.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.valdefen.bbnext.R;
import jp.valdefen.bbnext.StartActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    private StartActivity activity;

    @Before
    public void start() {
        UnityPlayer.getSentMessages().clear();
        FirebaseMessaging.getInstance().getSubscribedTopics().clear();
        // Every test begins as a launch from a push message, so a URL is saved before it runs.
        Intent launch = new Intent().putExtras(pushExtras());
        activity = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
    }

    private static Bundle pushExtras() {
        Bundle extras = new Bundle();
        extras.putString("google.message_id", "0:1234");
        extras.putString("url", "https://news.example/1");
        extras.putString("title", "Event");
        extras.putString("key", "event_1");
        return extras;
    }

    /**
     * a_2 reports Play services present only when this package is installed.
     */
    private void installPlayServices() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * Parses everything after message= in the tag's newest line as JSON; with no line for the tag,
     * get throws.
     */
    private static JSONObject lastLoggedMessage() throws Exception {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ValdefenFCMHelper");
        String line = logs.get(logs.size() - 1).msg;
        return new JSONObject(line.substring(line.indexOf("message=") + "message=".length()));
    }

    @Test
    public void startRegistersTheChannelAndSavesTheLaunchMessage() {
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // Registered by StartActivity.onCreate on API 26 and up.
        assertNotNull(manager.getNotificationChannel(activity.getString(R.string.notification_channel_id)));

        // The URL is handed out once: the first read returns it, the next an empty string.
        assertEquals("https://news.example/1", ValdefenFCMHelper.getSavedUrl());
        assertEquals("", ValdefenFCMHelper.getSavedUrl());

        // A push bundle saves a URL, then a bundle without google.message_id replaces it, so no
        // URL is left to read.
        ValdefenFCMHelper.saveFcmMessageIfAvailable(pushExtras());
        Bundle notPush = new Bundle();
        notPush.putString("url", "https://other.example/");
        ValdefenFCMHelper.saveFcmMessageIfAvailable(notPush);
        assertEquals("", ValdefenFCMHelper.getSavedUrl());
    }

    @Test
    public void pushTokenReachesTheEngineAndSubscribesTheSandboxTopic() {
        installPlayServices();

        ValdefenFCMHelper.GetPushToken(true);

        // getToken() gives the one token made for this install, so this matches what was sent.
        String token = FirebaseMessaging.getInstance().getToken().j();
        assertEquals(Arrays.asList(Arrays.asList("NativeReceiver", "OnReceivedFirebaseToken", token)),
                UnityPlayer.getSentMessages());
        // true picked the sandbox topic.
        assertEquals(Arrays.asList("sandbox.android.oshirase"),
                Arrays.asList(FirebaseMessaging.getInstance().getSubscribedTopics().toArray()));
    }

    @Test
    public void withoutPlayServicesOnlyTheSandboxFlagIsStored() {
        // Without Play services nothing is sent or subscribed, yet the sandbox choice is kept for
        // the later SubscribeToTopic.
        ValdefenFCMHelper.GetPushToken(true);
        assertTrue(UnityPlayer.getSentMessages().isEmpty());
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().isEmpty());

        ValdefenFCMHelper.SubscribeToTopic();
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("sandbox.android.oshirase"));
    }

    @Test
    public void topicsDefaultToProduction() {
        // This test makes no sandbox choice, and the production topic android.oshirase is used.
        ValdefenFCMHelper.SubscribeToTopic();
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("android.oshirase"));

        ValdefenFCMHelper.UnsubscribeFromTopic();
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().isEmpty());
    }

    @Test
    public void receivedMessageIsShownAndTheDataWinsInItsJson() throws Exception {
        // setupService creates the service and runs its onCreate.
        ValdefenFirebaseMessagingService service = Robolectric.setupService(ValdefenFirebaseMessagingService.class);
        Map<String, String> data = new HashMap<>();
        data.put("title", "Data title");
        data.put("key", "event_2");
        service.onMessageReceived(new RemoteMessage("sender", data,
                new RemoteMessage.Notification("Shown title", "Shown body"), 1000L, "0:5678"));

        // A data key wins over the notification part: title comes from data, while body, absent
        // from data, comes from the notification.
        JSONObject json = lastLoggedMessage();
        assertEquals("Data title", json.getString("title"));
        assertEquals("Shown body", json.getString("body"));
        assertEquals("event_2", json.getString("key"));

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service posts under id 0, so the second message below replaces this notification.
        Notification shown = shadowOf(manager).getNotification(0);
        assertEquals("Shown title", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Shown body", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_notification0, shown.getSmallIcon().getResId());
        assertEquals(activity.getString(R.string.notification_channel_id), shown.getChannelId());
        // Tapping the notification starts StartActivity.
        assertEquals(StartActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // With no notification part the title falls back to the app name.
        service.onMessageReceived(new RemoteMessage("sender", new HashMap<>(), null, 2000L, "0:9"));
        shown = shadowOf(manager).getNotification(0);
        assertEquals(activity.getString(R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void bundleMessageBecomesJson() throws Exception {
        ValdefenFCMHelper.onMessageReceived(pushExtras());

        JSONObject json = lastLoggedMessage();
        assertEquals("Event", json.getString("title"));
        assertEquals("event_1", json.getString("key"));
        // isNull holds when body is absent or JSON null; the bundle has no body.
        assertTrue(json.isNull("body"));
    }

    @Test
    public void newTokenReachesTheEngine() {
        // A refreshed token goes to the engine like the one from GetPushToken.
        Robolectric.setupService(ValdefenFirebaseMessagingService.class).onNewToken("refreshed");

        assertEquals(Arrays.asList(Arrays.asList("NativeReceiver", "OnReceivedFirebaseToken", "refreshed")),
                UnityPlayer.getSentMessages());
    }
}
