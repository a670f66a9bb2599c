package com.solvarix.app.libraries.beacons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.solvarix.R;
import com.solvarix.app.testing.Backend;
import com.solvarix.app.ui.activity.navigation_drawer.NavigationDrawerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BeaconsTest {
    @After
    public void tearDown() {
        Backend.application(0).addProperty("beacon_enable", 0);
    }

    /**
     * A beacon with two campaigns in range: the first (frequency one hour) is notified and its actions logged; later it
     * is left out within its frequency and the second (no frequency) is notified; the history lists both, each row
     * opening its own detail or content.
     */
    @Test
    public void beaconInRangeNotifiesLogsAndIsListed() throws Exception {
        Backend.application(0).addProperty("beacon_enable", 1);
        NavigationDrawerActivity drawer = Robolectric.buildActivity(NavigationDrawerActivity.class, Backend.load("argens-7f3a9c")).setup().get();
        int logged = Backend.server().log.size();

        // the radio reports the beacon until the app has its regions from getBeacons
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Backend.until(() -> {
            BeaconManager.beaconsInRange(Collections.singletonList(new Beacon(UUID.fromString("B9407F30-F5F8-466E-AFF9-25556B57FE6D"), 1, 2, -60)));
            return !shadowOf(manager).getAllNotifications().isEmpty();
        });
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Exposition à la mairie", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(NavigationDrawerActivity.class.getName(), shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        Backend.until(() -> Backend.server().log.toString().contains("actionType=notification"));
        assertTrue(Backend.server().log.subList(logged, Backend.server().log.size()).toString().contains("actionType=region_enter"));

        // once the minimum interval has passed: the first campaign is within its frequency, the second is notified
        Thread.sleep(5200);
        BeaconManager.beaconsInRange(Collections.singletonList(new Beacon(UUID.fromString("B9407F30-F5F8-466E-AFF9-25556B57FE6D"), 1, 2, -60)));
        shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size()); // the same id replaces it
        assertEquals("Bienvenue à la mairie", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // still in the same beacon's region: no second region entry
        Backend.until(() -> Backend.server().log.toString().split("actionType=notification").length > 2);
        assertEquals(2, Backend.server().log.subList(logged, Backend.server().log.size()).toString().split("actionType=region_enter").length);

        drawer.openItem(drawer.getContentById(11), true, true, false);
        Backend.until(() -> true);
        ListView history = (ListView) drawer.findViewById(R.id.listViewBeacons);
        assertEquals(2, history.getAdapter().getCount());
        history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
        Backend.until(() -> true);
        // the second campaign has a content: its row opens it
        assertEquals("Accueil", com.solvarix.app.ui.fragment.AbstractFragmentAccess.shownItemTitle(
                drawer.getSupportFragmentManager().findFragmentById(R.id.flMainContent)));
        drawer.onBackPressed();
        Backend.until(() -> true);
        history = (ListView) drawer.findViewById(R.id.listViewBeacons);
        history.performItemClick(history.getAdapter().getView(1, null, history), 1, 1);
        Backend.until(() -> true);
        android.widget.TextView detail = (android.widget.TextView) drawer.findViewById(R.id.textViewBeaconDescription);
        assertEquals("Une exposition de photos, salle du conseil.", detail.getText().toString());
        // a campaign with no share URL has no link to open
        detail.performClick();
        Backend.until(() -> true);
        assertTrue(drawer.getSupportFragmentManager().findFragmentById(R.id.flMainContent) instanceof com.solvarix.app.ui.fragment.beacons.BeaconDetailFragment);
    }
}
