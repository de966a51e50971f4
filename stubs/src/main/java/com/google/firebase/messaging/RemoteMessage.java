// Stand-in for one push message, made from its parts by whoever delivers it.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final Map<String, String> data;
    private final Notification notification;
    private final long sentTime;
    private final String messageId;

    /**
     * Built from parts, not from a Bundle as in Firebase; null data stays null, where Firebase's
     * getData returns an empty map.
     */
    public RemoteMessage(String from, Map<String, String> data, Notification notification, long sentTime, String messageId) {
        this.from = from;
        this.data = data;
        this.notification = notification;
        this.sentTime = sentTime;
        this.messageId = messageId;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Null when the message has no notification part. */
    public Notification getNotification() {
        return notification;
    }

    public long getSentTime() {
        return sentTime;
    }

    public String getMessageId() {
        return messageId;
    }

    public static class Notification {
        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
