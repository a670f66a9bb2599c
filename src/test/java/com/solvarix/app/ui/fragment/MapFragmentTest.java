/*
 * Checks the map, location and list-and-map contents of the navigation drawer, plus background
 * location reporting, using Robolectric shadows of the location manager and the maps fragment.
 * setUp grants both location permissions before each test. tearDown switches bg_location_enable
 * off on the back end and stops the application's location monitoring, so neither carries over to
 * the next test. Tests open contents by id through openItem, wait on Backend.until, and then check
 * the camera, markers, started intents, pager page or the server's request log.
 * assertNoLocationUpdatesFor confirms that a screen the user has left no longer listens for
 * location.
 */
package com.solvarix.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.solvarix.R;
import com.solvarix.app.SynApplication;
import com.solvarix.app.testing.Backend;
import com.solvarix.app.ui.activity.navigation_drawer.NavigationDrawerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {
    @Before
    public void setUp() {
        // Granted before any activity is built, so the location contents' permission checks pass
        // from the start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        // Runs even after a failed test, so the property turned on by backgroundLocationIsSent
        // never leaks into another test.
        Backend.application(0).addProperty("bg_location_enable", 0);
        SynApplication.getApplication().locationStopMonitoring();
    }

    /** The map content's items become markers, the camera fits them, a tapped pin shows its window, which opens its content. */
    @Test
    public void markersOpenTheirContent() throws Exception {
        // visible() attaches the window so the map and its views get laid out; the drawer starts
        // from the intent Backend.load returns.
        NavigationDrawerActivity drawer = Robolectric.buildActivity(NavigationDrawerActivity.class, Backend.load("argens-7f3a9c")).setup().visible().get();
        drawer.openItem(drawer.getContentById(8), true, true, false);
        Backend.until(() -> drawer.getSupportFragmentManager().findFragmentById(R.id.fMap) != null);
        final AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((SupportMapFragment) drawer.getSupportFragmentManager().findFragmentById(R.id.fMap)).getMapAsync(map::set);
        Backend.until(() -> map.get() != null && map.get().getMarkers().size() == 3);

        // The camera fits all markers, so its target latitude only has to fall within 0.02 of
        // 43.50, that is between 43.48 and 43.52.
        assertEquals(43.50, map.get().getCameraPosition().target.latitude, 0.02);
        Marker church = null;
        for (Marker marker : map.get().getMarkers()) if ("Église".equals(marker.getTitle())) church = marker;
        map.get().clickMarker(church);
        assertTrue(church.isInfoWindowShown());
        // Tapping the pin also centres the camera on it, checked to within 1e-9 degrees.
        assertEquals(church.getPosition().latitude, map.get().getCameraPosition().target.latitude, 1e-9);
        // Tapping the info window opens that marker's content in the main frame, whose shown title
        // is checked next.
        map.get().clickInfoWindow(church);
        Backend.until(() -> true);
        assertEquals("Église", AbstractFragmentAccess.shownItemTitle(drawer.getSupportFragmentManager().findFragmentById(R.id.flMainContent)));
        assertNoLocationUpdatesFor(MapFragment.class); // the map left asks for no more fixes
    }

    /**
     * Fails if any listener still registered with the location manager is an instance of the given
     * screen class; the listener's toString becomes the failure message.
     */
    private static void assertNoLocationUpdatesFor(Class<?> screen) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (android.location.LocationListener listener : shadowOf(manager).getRequestLocationUpdateListeners()) {
            assertTrue(listener.toString(), !screen.isInstance(listener));
        }
    }

    /** The location content's route button asks, then opens the route from the device to the place. */
    @Test
    public void routeOfALocationOpensTheMaps() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(43.49);
        here.setLongitude(6.38);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Set before the drawer is built, so the route can use this position, 43.49 and 6.38, as
        // its start.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        NavigationDrawerActivity drawer = Robolectric.buildActivity(NavigationDrawerActivity.class, Backend.load("argens-7f3a9c")).setup().visible().get();
        drawer.openItem(drawer.getContentById(14), true, true, false);
        Backend.until(() -> drawer.findViewById(R.id.btRoad) != null);
        // Makes Backend.until keep waiting for one second of wall-clock time, letting the location
        // content settle before the route button is clicked.
        long settle = System.currentTimeMillis() + 1000;
        Backend.until(() -> System.currentTimeMillis() > settle);
        drawer.findViewById(R.id.btRoad).performClick();
        // The route button first asks in a dialog, and clicking its positive button accepts.
        Backend.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The route intent is read from the application's shadow, not the drawer's, so the check
        // does not depend on which context started it.
        Backend.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        android.content.Intent route = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, route.getAction());
        // saddr must be the device position set above, and daddr the place's own coordinates.
        assertTrue(route.getDataString().contains("saddr=43.49,6.38") && route.getDataString().contains("daddr=43.505,6.405"));
        // Leaving for content 1 must unregister the location content's listener.
        drawer.openItem(drawer.getContentById(1), true, true, false);
        Backend.until(() -> true);
        assertNoLocationUpdatesFor(LocationFragment.class);
    }

    /** The list and map content switches between its list and its map. */
    @Test
    public void listMapSwitchesToTheMap() throws Exception {
        NavigationDrawerActivity drawer = Robolectric.buildActivity(NavigationDrawerActivity.class, Backend.load("argens-7f3a9c")).setup().visible().get();
        drawer.openItem(drawer.getContentById(7), true, true, false);
        Backend.until(() -> drawer.findViewById(R.id.rbMap) != null);
        android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) drawer.findViewById(R.id.pager);
        // The pager starts on page 0, the list, and the rbMap radio button moves it to page 1.
        assertEquals(0, pages.getCurrentItem());
        drawer.findViewById(R.id.rbMap).performClick();
        Backend.until(() -> true);
        assertEquals(1, pages.getCurrentItem());

        // back from a content it opened, the list is there again, and the map
        drawer.openItem(drawer.getContentById(71), false, true, false);
        // One second of wall-clock time passes before the back press, so the opened content has
        // settled first.
        long settle = System.currentTimeMillis() + 1000;
        Backend.until(() -> System.currentTimeMillis() > settle);
        drawer.onBackPressed();
        Backend.until(() -> true);
        // Looked up again after the back press, so the assertions use the pager now on screen
        // instead of the earlier reference.
        pages = (android.support.v4.view.ViewPager) drawer.findViewById(R.id.pager);
        pages.setCurrentItem(0);
        Backend.until(() -> true);
        ListView rows = (ListView) pages.findViewById(R.id.listViewItems);
        // Header rows are subtracted so that only the three item rows are counted.
        assertEquals(3, rows.getAdapter().getCount() - rows.getHeaderViewsCount());
        drawer.findViewById(R.id.rbMap).performClick();
        Backend.until(() -> true);
        assertEquals(1, pages.getCurrentItem());
    }

    /** With background location on, a new fix of the device reaches the back end. */
    @Test
    public void backgroundLocationIsSent() throws Exception {
        // Turned on before Backend.load so the loaded application has background location enabled;
        // tearDown turns it back off.
        Backend.application(0).addProperty("bg_location_enable", 1);
        Backend.load("argens-7f3a9c");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(43.4567);
        fix.setLongitude(6.4321);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The simulated reading goes to the registered location listeners. The wait ends once the
        // server log holds its latitude, and the log must also name addDeviceLocation.
        shadowOf(manager).simulateLocation(fix);
        Backend.until(() -> Backend.server().log.toString().contains("latitude=43.4567"));
        assertTrue(Backend.server().log.toString().contains("addDeviceLocation"));
    }
}
