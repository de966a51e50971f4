/*
 * Receives Firebase messages and new tokens. Each message with a data map gets a title (the app
 * name when none is given), a body, and extra sent-time, id and sender fields. It is then logged
 * through ValdefenFCMHelper and shown as a notification that opens StartActivity. New tokens are
 * passed to ValdefenFCMHelper.onTokenRefresh, which sends them on to Unity.
 */
package jp.valdefen.libs.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.o_2;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import jp.valdefen.bbnext.R;
import jp.valdefen.bbnext.StartActivity;

public class ValdefenFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "ValdefenFirebaseMessaging";

    /**
     * On Android O and above, the builder is tied to the channel id from resources; older versions
     * take no channel.
     */
    private o_2.e_2 createNotificationBuilder(Context context) {
        o_2.e_2 builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new o_2.e_2(context, getString(R.string.notification_channel_id));
        } else {
            builder = new o_2.e_2(context);
        }
        return builder;
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageTitle Title text of the notification.
     * @param messageBody Message text of the notification.
     */
    private void sendNotification(String messageTitle, String messageBody) {
        // CLEAR_TOP brings an existing StartActivity to the front and closes the activities above
        // it, instead of stacking a new copy.
        Intent intent = new Intent(this, StartActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                ;

        PendingIntent pendingIntent;
        // From Android S, a pending intent must state its mutability, so FLAG_IMMUTABLE is added
        // there. FLAG_ONE_SHOT lets the intent be used only once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        o_2.e_2 builder = createNotificationBuilder(this);
        if (builder != null) {
            // Passes the icon, title, body, sound URI and pending intent to the builder, then adds
            // a style object that holds the title and body again.
            builder.u(R.drawable.ic_notification0)
                    .k(messageTitle)
                    .j(messageBody)
                    .f(true)
                    .v(defaultSoundUri)
                    .i(pendingIntent);

            o_2.c_2 bigTextStyle = new o_2.c_2();
            bigTextStyle.i(messageTitle);
            bigTextStyle.h(messageBody);
            builder.w(bigTextStyle);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 0 makes each new notification replace the previous one instead of
            // stacking.
            notificationManager.notify(0 /* ID of notification */, builder.b());
        }
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // 通知メッセージとデータメッセージがある。
        Map<String, String> data = remoteMessage.getData();
        // Without a data map, nothing is logged or shown.
        if (data == null) {
            return;
        }

        // Example: a data-only message with no notification part shows the app name as its title
        // and an empty body.
        String title = null, body = "";
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            title = notification.getTitle();
            body = notification.getBody();
        }

        if (title == null) {
            title = getString(R.string.app_name);
        }

        // 配信時刻を取得
        data.put("google.sent_time", String.valueOf(remoteMessage.getSentTime()));
        // メッセージIDを取得
        data.put("google.message_id", String.valueOf(remoteMessage.getMessageId()));
        // 送信者IDを取得
        data.put("from", String.valueOf(remoteMessage.getFrom()));

        // The helper's JSON takes only title, body and key, so the sent-time, id and sender fields
        // just added do not appear in what it logs.
        ValdefenFCMHelper.onMessageReceived(title, body, data);

        sendNotification(title, body);
    }

    @Override
    public void onNewToken(String token) {
        // Only forwards the token; the helper sends it on to Unity.
        ValdefenFCMHelper.onTokenRefresh(token);
    }
}
