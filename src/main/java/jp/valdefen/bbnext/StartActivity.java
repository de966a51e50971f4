/*
 * Prepares push messaging on create: the helper gets this activity, the notification channel is
 * registered on API 26 and up, and the launch extras go to the helper, which keeps a push
 * message's URL.
 */
package jp.valdefen.bbnext;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;

import jp.valdefen.libs.fcm.ValdefenFCMHelper;

/**
 * The launcher activity that the game runs in.
 */
public class StartActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ValdefenFCMHelper.init(this);

        // The messaging service posts its notifications to this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getString(R.string.notification_channel_id),
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }

        // getExtras() is null for a plain launch, as in the billing tests.
        ValdefenFCMHelper.saveFcmMessageIfAvailable(getIntent().getExtras());
    }
}
