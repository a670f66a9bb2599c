package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Stand-in for Firebase's FirebaseMessagingService: an Android service handed each push message. */
public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) { }

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
