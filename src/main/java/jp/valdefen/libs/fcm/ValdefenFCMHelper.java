/*
 * Static bridge between Firebase Cloud Messaging and the Unity player. init stores the activity
 * through which every preference read and write goes. GetPushToken saves the sandbox flag and, if
 * the availability check passes, fetches the token, forwards it to Unity and subscribes to the
 * topic chosen by that saved flag. Incoming messages are turned into JSON strings built from
 * title, body and key. saveFcmMessageIfAvailable stores such a message with its url, and
 * getSavedUrl hands that url out once.
 */
package jp.valdefen.libs.fcm;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.preference.b_2;

import com.google.android.gms.common.a_2;
import com.google.firebase.messaging.FirebaseMessaging;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import v3.c_2;
import v3.g_2;

public class ValdefenFCMHelper {
    private static final String TAG = "ValdefenFCMHelper";
    /**
     * Must be set by init before any method that reads preferences, since they all use it without
     * a check.
     */
    private static Activity activity = null;

    private final static String TOPIC_OSHIRASE = "android.oshirase";
    private final static String TOPIC_OSHIRASE_SANDBOX = "sandbox.android.oshirase"; // 本番のお知らせと切り離したい場合用

    /**
     * Written by GetPushToken and read by SubscribeToTopic and UnsubscribeFromTopic. Unsubscribing
     * therefore hits the topic that matches the last saved flag, not necessarily the one
     * subscribed earlier.
     */
    private final static String PREF_KEY_FCM_IS_SANDBOX = "PREF_KEY_FIREBASE_IS_SANDBOX";

    private final static String PREF_KEY_FCM_SAVED_MESSAGE = "PREF_KEY_FCM_SAVED_MESSAGE";
    private final static String PREF_KEY_FCM_SAVED_KEY_URL = "PREF_KEY_FCM_SAVED_KEY_URL";

    public static void init(Activity activity) {
        ValdefenFCMHelper.activity = activity;
    }

    public static void GetPushToken(boolean isSandbox) {
        SharedPreferences sp = b_2.a(activity.getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_FCM_IS_SANDBOX, isSandbox);
        // Saved before the availability check, so the flag is stored even when no token is
        // fetched.
        editor.commit();

        int connectionResult = a_2.p().i(activity);
        // 0 = ConnectionResult.SUCCESS
        if (connectionResult != 0) {
            Log.e(TAG, "GetPushToken: isGooglePlayServicesAvailable=" + connectionResult);
            return;
        }
        getFcmToken();
    }

    public static void SubscribeToTopic() {
        SharedPreferences sp = b_2.a(activity.getApplicationContext());
        // Defaults to the production topic when GetPushToken has never run.
        boolean isSandbox = sp.getBoolean(PREF_KEY_FCM_IS_SANDBOX, false);
        if (isSandbox) {
            FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_OSHIRASE_SANDBOX);
            Log.d(TAG,"subscribe TOPIC OSHIRASE for SANDBOX");
        }else{
            FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_OSHIRASE);
            Log.d(TAG,"subscribe TOPIC OSHIRASE for Production");
        }
    }

    public static void UnsubscribeFromTopic()
    {
        SharedPreferences sp = b_2.a(activity.getApplicationContext());
        boolean isSandbox = sp.getBoolean(PREF_KEY_FCM_IS_SANDBOX, false);
        if (isSandbox) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_OSHIRASE_SANDBOX);
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_OSHIRASE);
        }
    }

    /**
     * Values in data override the title and body arguments, and key is copied only when present.
     * Example: title "A", body "B" and data {"title":"C","key":"k"} give title C, body B and key
     * k. Returns null if building the JSON throws.
     */
    private static String convertMessageToJson(String title, String body, Map<String, String> data)
    {
        if ( data.containsKey("title") == true ) {
            title = data.get("title");
        }
        if ( data.containsKey("body") == true ) {
            body = data.get("body");
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", title);
            jsonObject.put("body", body);
            if ( data.containsKey("key") ) {
                jsonObject.put("key", data.get("key"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject.toString();
    }

    private static String extractMessageFromBundle(Bundle bundle) {
        // Only bundles that carry google.message_id count as messages; any other bundle gives
        // null.
        if (bundle == null || !bundle.containsKey("google.message_id")) {
            return null;
        }
        Map<String, String> data = new HashMap<String, String>();

         // Every extra is turned into a string in data. Null is passed for title and body, so both
         // come only from the bundle.
         for (String key: bundle.keySet()) {
            data.put(key, bundle.get(key).toString());
        }

        return convertMessageToJson(null, null, data);
    }

    /**
     * Both overloads only log the JSON; neither stores nor forwards the message.
     */
    public static void onMessageReceived(Bundle bundle) {
        Log.d(TAG, "onMessageReceived(bundle) message=" + extractMessageFromBundle(bundle));
    }

    public static void onMessageReceived(String title, String body, Map<String, String> data)
    {
        Log.d(TAG, "onMessageReceived(title, body, data) message=" +  convertMessageToJson(title, body, data));
    }

    private static void getFcmToken() {
        FirebaseMessaging.getInstance().getToken()
                .c(new c_2<String>() {
                    @Override
                    public void onComplete(g_2<String> task) {
                        // On failure the empty token is still sent to Unity, and the topic
                        // subscription still runs.
                        String token = "";
                        if (task.n() == false) {
                            Log.w(TAG, "getFcmToken failed", task.i());
                        } else {
                            token = task.j();
                        }
                        Log.d(TAG, "getFcmToken token=" + token);
                        onTokenRefresh(token);
                        SubscribeToTopic();
                    }
                });
    }

    public static void onTokenRefresh(String token)
    {
        Log.d(TAG, "onTokenRefresh token=" + token);
        // Delivers the token to the OnReceivedFirebaseToken method of the Unity object
        // NativeReceiver. The messaging service's onNewToken also reaches this method.
        UnityPlayer.UnitySendMessage("NativeReceiver", "OnReceivedFirebaseToken", token);
    }

    public static void saveFcmMessageIfAvailable(Bundle bundle) {
        SharedPreferences sp = b_2.a(activity.getApplicationContext());
        String messageStr = extractMessageFromBundle(bundle);
        // With no message, the saved url is cleared, but any earlier saved message stays.
        if (messageStr == null) {
            sp.edit().putString(PREF_KEY_FCM_SAVED_KEY_URL, "").commit();
            return;
        }

        // Takes the bundle's url extra, or an empty string when it is absent.
        String url = bundle.getString("url","");

        sp.edit().putString(PREF_KEY_FCM_SAVED_MESSAGE, messageStr).commit();
        sp.edit().putString(PREF_KEY_FCM_SAVED_KEY_URL, url).commit();
        Log.d(TAG, "onMessageReceived message=" + messageStr);
    }

    /**
     * Read-once: each call clears the stored url, so a second call returns an empty string until
     * saveFcmMessageIfAvailable stores another.
     */
    public static String getSavedUrl() {
        SharedPreferences sp = b_2.a(activity.getApplicationContext());
        String url = sp.getString(PREF_KEY_FCM_SAVED_KEY_URL, "");
        sp.edit().putString(PREF_KEY_FCM_SAVED_KEY_URL, "").commit();
        return url;
    }
}
