package com.google.firebase.messaging;

import java.util.Map;

/** Stand-in for Firebase's RemoteMessage: a push message with its data and its notification part. */
public class RemoteMessage {
    public static class Notification {
        private final String title, body, clickAction, color;

        /**
         * Firebase has no public constructor like this; its notifications come from received
         * messages.
         */
        public Notification(String title, String body, String clickAction, String color) {
            this.title = title;
            this.body = body;
            this.clickAction = clickAction;
            this.color = color;
        }

        public String getTitle() { return title; }
        public String getBody() { return body; }
        public String getClickAction() { return clickAction; }
        public String getColor() { return color; }
    }

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(String from, Map<String, String> data, Notification notification) {
        this.from = from;
        this.data = data;
        this.notification = notification;
    }

    public String getFrom() { return from; }
    public Map<String, String> getData() { return data; }
    public Notification getNotification() { return notification; }
}
