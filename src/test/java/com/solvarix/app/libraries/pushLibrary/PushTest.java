/*
 * Checks push registration and push notifications against the stub back end. The first test turns
 * push on in the stub's stored application, loads it through Backend.load, and polls until
 * SynApplication.deviceId is set. It then looks for a stub device record holding both that id and
 * the Firebase token. The second test feeds two messages straight to the Firebase messaging
 * service and opens each notification's saved tap intent in a fresh drawer activity to see which
 * content it shows. tearDown puts the push flag back because the stub's stored application is
 * changed in place.
 */
package com.solvarix.app.libraries.pushLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvarix.R;
import com.solvarix.app.SynApplication;
import com.solvarix.app.libraries.pushLibrary.firebase.MyFirebaseMessagingService;
import com.solvarix.app.testing.Backend;
import com.solvarix.app.ui.activity.navigation_drawer.NavigationDrawerActivity;
import com.solvarix.app.ui.fragment.AbstractFragmentAccess;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Runs after every test, so a later test that loads the same application starts with push off
     * again.
     */
    @After
    public void tearDown() {
        Backend.application(0).addProperty("push_enable", 0);
    }

    /** With push on, the start registers this device's token, and deviceId is the id the back end gave. */
    @Test
    public void startRegistersTheDevice() throws Exception {
        Backend.application(0).addProperty("push_enable", 1);
        // Zeroing deviceId first lets the wait below tell a registration made by this load from a
        // value left by an earlier test.
        SynApplication.deviceId = 0;
        Backend.load("argens-7f3a9c");
        Backend.until(() -> SynApplication.deviceId > 0);
        String token = FirebaseInstanceId.getInstance().getToken();
        // OR-ing over every device record passes when any one record has both the new id and this
        // token; a record that matches only one of the two does not count.
        boolean registered = false;
        for (JsonElement device : Backend.server().data().getAsJsonArray("devices")) {
            JsonObject d = device.getAsJsonObject();
            registered |= d.get("id").getAsInt() == SynApplication.deviceId && token.equals(d.get("token").getAsString());
        }
        assertTrue(registered);
        assertTrue(Backend.server().log.toString().contains("lang=en")); // the device's language, by its ISO code
    }

    /** Each message's notification opens its own content. */
    @Test
    public void eachNotificationOpensItsOwnContent() throws Exception {
        Backend.load("argens-7f3a9c");
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Two messages with different content ids; if their notifications shared one id the second
        // would replace the first and the count of two below would fail.
        for (String id : new String[]{"251", "31"}) {
            service.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("contenu_id", id),
                    new RemoteMessage.Notification("Argens", "Nouveau contenu " + id, "OPEN_CONTENU", null)));
        }
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(2, shown.size());
        // Expected titles in notification order: content 251 should show the first, content 31 the
        // second.
        String[] titles = {"Marché", "Mairie"};
        for (int i = 0; i < 2; i++) {
            Intent tap = shadowOf(shown.get(i).contentIntent).getSavedIntent();
            // Each tap intent starts its own drawer, so what one notification opens cannot come
            // from the other's screen.
            NavigationDrawerActivity drawer = Robolectric.buildActivity(NavigationDrawerActivity.class, tap).setup().get();
            // An always-true condition makes until idle the main looper once, which runs the work
            // the new activity posted.
            Backend.until(() -> true);
            assertEquals(titles[i], AbstractFragmentAccess.shownItemTitle(drawer.getSupportFragmentManager().findFragmentById(R.id.flMainContent)));
        }
    }
}
