// Stand-in for the Unity engine: UnitySendMessage logs each message and keeps it in a list that the
// engine's part and tests can read.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UnityPlayer {
    private static final List<List<String>> SENT_MESSAGES = new ArrayList<>();

    /**
     * Only records; real Unity delivers the message.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.d("UnityPlayer", gameObject + "." + method + "(" + message + ")");
        SENT_MESSAGES.add(Arrays.asList(gameObject, method, message));
    }

    /** Each sent message as [gameObject, method, message]. */
    public static List<List<String>> getSentMessages() {
        return SENT_MESSAGES;
    }
}
