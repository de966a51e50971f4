// Stand-in for AndroidX's notification compat, handed on to android.app.Notification.Builder and
// Notification.BigTextStyle.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class o_2 {
    /** Notification builder. */
    public static class e_2 {
        private final Notification.Builder builder;

        public e_2(Context context, String channelId) {
            // Calls the platform builder that exists only from API 26, where AndroidX's builder
            // works on every level and ignores the channel below 26.
            builder = new Notification.Builder(context, channelId);
        }

        public e_2(Context context) {
            builder = new Notification.Builder(context);
        }

        public e_2 u(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public e_2 k(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public e_2 j(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public e_2 f(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public e_2 v(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        public e_2 i(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public e_2 w(c_2 style) {
            builder.setStyle(style.style);
            return this;
        }

        public Notification b() {
            return builder.build();
        }
    }

    /** Big text style. */
    public static class c_2 {
        final Notification.BigTextStyle style = new Notification.BigTextStyle();

        public c_2 i(CharSequence title) {
            style.setBigContentTitle(title);
            return this;
        }

        public c_2 h(CharSequence text) {
            style.bigText(text);
            return this;
        }
    }
}
