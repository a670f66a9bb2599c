/*
 * Turns incoming Firebase Cloud Messaging messages into notifications that open the app when
 * tapped. onMessageReceived logs every message and passes only those with a notification payload
 * to sendNotification. sendNotification builds an Intent for NavigationDrawerActivity only when
 * the click action is OPEN_CONTENU. preparePendingIntent then wraps that Intent, builds the
 * notification and posts it. The shared counter SynApplication.compteurNotif supplies both the
 * PendingIntent request code and the notification id.
 */
package com.solvarix.app.libraries.pushLibrary.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solvarix.R;
import com.solvarix.app.SynApplication;
import com.solvarix.app.ui.activity.navigation_drawer.NavigationDrawerActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // The data payload is only logged; a data-only message never produces a notification,
            // because only the notification branch below posts one.
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage.getNotification(), remoteMessage);
        }
    }


    /////////////////////////////////////////////////////////////////////
    /// Create and show a simple notification containing the received FCM message.
    private void sendNotification(RemoteMessage.Notification messageBody ,com.google.firebase.messaging.RemoteMessage data) {

        // Any other or missing click action builds no Intent and posts nothing; the comparison
        // ignores case, so "open_contenu" also matches.
        if(messageBody.getClickAction() != null && messageBody.getClickAction().equalsIgnoreCase("OPEN_CONTENU")) {
            Intent intent = new Intent(this, NavigationDrawerActivity.class);
            intent.setAction("OPEN_CONTENU");
            // The content id is copied only when the data payload carries a contenu_id entry;
            // otherwise the activity receives the action without it.
            if( data.getData() != null && data.getData().get("contenu_id") != null) {
                intent.putExtra("contenu_id", data.getData().get("contenu_id"));
            }

            // CLEAR_TOP removes the activities above an existing NavigationDrawerActivity in the
            // task instead of stacking another copy on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            preparePendingIntent(intent, messageBody);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    /// Préparation du pending intent
    private void preparePendingIntent(Intent intent,RemoteMessage.Notification messageBody)
    {
        // Stays -1 when the message gives no color or the device is below Lollipop; a color string
        // must be in a form Color.parseColor accepts, such as "#FF8800", or parseColor throws.
        int colorUsed = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(messageBody.getColor() != null) {
                colorUsed = Color.parseColor(messageBody.getColor());
            }
        }

        // The request code is the notification's own id, so each notification keeps its own content.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, SynApplication.compteurNotif + 1 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_push)
                .setContentTitle(messageBody.getTitle())
                .setContentText(messageBody.getBody())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setColor(colorUsed)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Example: with the counter at 4, the request code above is 5, the counter becomes 5 here
        // and the notification is posted with id 5, so each new message gets a distinct id and
        // does not replace an earlier one.
        SynApplication.compteurNotif += 1;
        notificationManager.notify(SynApplication.compteurNotif /* ID of notification */, notificationBuilder.build());
    }
}
