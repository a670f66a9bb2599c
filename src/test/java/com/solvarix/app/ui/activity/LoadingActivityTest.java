/*
 * Starts LoadingActivity with different keys against the stub back end and checks what it leaves
 * in SynApplication's static fields and which screen it starts next. setUp clears
 * SynApplication.application and content, so each test sees only what its own load put there.
 * Every test passes its key in the applicationresponse extra and uses Backend.until to run the
 * main looper until the activity finishes or a dialog appears. Tests that change the stub's stored
 * application restore the values in finally, because that data stays in the stub for the tests
 * that follow.
 */
package com.solvarix.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solvarix.R;

import com.solvarix.app.SynApplication;
import com.solvarix.app.testing.Backend;
import com.solvarix.app.ui.activity.app_selector.AppSelectorActivity;
import com.solvarix.app.ui.activity.navigation_drawer.NavigationDrawerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The launcher loads an application from the stub back end into the app's statics, then opens the menu. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
    @Before
    public void setUp() {
        // The stub must be running before any activity sends requests.
        Backend.server();
        SynApplication.application = null;
        SynApplication.content = null;
    }

    @Test
    public void loadsTheKeyedApplicationThenOpensTheMenu() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class).putExtra("applicationresponse", "voisin-51b2e8");
        final ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class, intent).setup();
        // isFinishing marks the end of loading; only by then are the statics filled and the next
        // activity recorded.
        Backend.until(() -> controller.get().isFinishing());

        assertEquals("Le Voisin", SynApplication.application.title);
        // The first top-level item's title belongs to this key's application, so the content came
        // for the key that was asked.
        assertEquals("Accueil (autre)", ((com.solvarix.app.services.object.SynContentResponse) SynApplication.content.items.get(0)).title);
        assertNotNull(SynApplication.styles);
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(NavigationDrawerActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A newer version on the back end is proposed before the menu opens; "not now" goes on to the menu. */
    @Test
    public void newerVersionIsProposedFirst() throws Exception {
        com.google.gson.JsonObject app = Backend.application(0);
        // A version above the installed one makes the launcher show an update dialog instead of
        // moving on.
        app.addProperty("version_android", "2.1.0");
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class).putExtra("applicationresponse", "argens-7f3a9c");
            final ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class, intent).setup();
            Backend.until(() -> ShadowDialog.getLatestDialog() != null);
            android.app.AlertDialog update = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(shadowOf(update).getMessage().toString().contains("2.1.0"));
            // No next activity while the dialog is up: the menu waits for an answer.
            assertNull(shadowOf(controller.get()).getNextStartedActivity());

            // The negative button is the "not now" choice; after it the activity finishes and
            // starts the drawer.
            update.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
            Backend.until(() -> controller.get().isFinishing());
            assertEquals(NavigationDrawerActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Restored in finally, so a failed assertion does not leave the higher version behind
            // for later tests.
            app.addProperty("version_android", "1.0.0");
        }
    }

    @Test
    public void unknownKeyShowsTheServerErrorAndStays() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class).putExtra("applicationresponse", "no-such-key");
        final ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class, intent).setup();
        // An unknown key ends in an error dialog built from the server's answer rather than in a
        // finish.
        Backend.until(() -> ShadowDialog.getLatestDialog() != null);

        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // application is still the null that setUp set, so nothing from the failed load was kept.
        assertNull(SynApplication.application);
    }

    /** A later start asks the server again: what the back office changed in between shows. */
    @Test
    public void laterStartShowsTheBackOfficeChanges() throws Exception {
        com.google.gson.JsonObject app = Backend.application(0);
        app.addProperty("bg_location_enable", 1);
        try {
            Backend.load("argens-7f3a9c");
            assertTrue(SynApplication.application.backgroundLocationEnable);
            app.addProperty("title", "Argens Plage");
            app.addProperty("bg_location_enable", 0);
            // Ageing every cached file by a minute means the second load must show both changed
            // fields; the title and the location flag both have to come from the new answer.
            Backend.minuteLater(RuntimeEnvironment.getApplication().getCacheDir());
            Backend.load("argens-7f3a9c");
            assertEquals("Argens Plage", SynApplication.application.title);
            assertFalse(SynApplication.application.backgroundLocationEnable);
        } finally {
            // Both fields go back to their base values whatever happened above.
            app.addProperty("title", "Argens");
            app.addProperty("bg_location_enable", 0);
        }
    }

    @Test
    public void loadedApplicationsAreListedInTheSelector() throws Exception {
        Backend.load("argens-7f3a9c");
        Backend.load("voisin-51b2e8");
        // Loading the same key a second time still counts once, so the selector lists two
        // applications.
        Backend.load("argens-7f3a9c");
        AppSelectorActivity apps = Robolectric.buildActivity(AppSelectorActivity.class).setup().visible().get();
        RecyclerView grid = (RecyclerView) apps.findViewById(R.id.recyclerView);
        // The grid fills after the activity is set up; waiting for a child view means the
        // getChildAt calls below are not null.
        Backend.until(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.appSelectorDeleteButton).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.appSelectorDeleteButton).getVisibility());
    }
}
