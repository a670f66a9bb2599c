package com.solvarix.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.solvarix.R;
import com.solvarix.app.SynApplication;
import com.solvarix.app.services.object.SynMobinauteResponse;
import com.solvarix.app.testing.Backend;
import com.solvarix.app.ui.activity.LoadingActivity;
import com.solvarix.app.ui.activity.LoginActivity;
import com.solvarix.app.ui.activity.navigation_drawer.NavigationDrawerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Login from a protected content, the refused and the empty login, then logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    private static final String KEY = "argens-7f3a9c";

    @Before
    public void setUp() throws Exception {
        SynApplication.mobinaute = null;
        Backend.load(KEY);
    }

    private LoginActivity login(String user, String password) throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etLogin)).setText(user);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btLogin).performClick();
        return activity;
    }

    @Test
    public void loginOpensTheProtectedContentThenLogoutForgetsTheUser() throws Exception {
        SynApplication.itemToLoad = 13; // "Espace membres", protected; showLogin parks it here
        final LoginActivity activity = login("marie", "secret");
        Backend.until(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals("marie", SynApplication.mobinaute.login);
        SynMobinauteResponse stored = new SynMobinauteResponse();
        stored.getMobinaute(KEY);
        assertEquals(1, stored.identifiant);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NavigationDrawerActivity.class.getName(), next.getComponent().getClassName());

        NavigationDrawerActivity drawer = Robolectric.buildActivity(NavigationDrawerActivity.class, next).setup().get();
        Backend.until(() -> true);
        Fragment shown = drawer.getSupportFragmentManager().findFragmentById(R.id.flMainContent);
        assertEquals("Espace membres", ((PageFragment) shown).item.title);

        drawer.actionLogout();
        assertNull(SynApplication.mobinaute);
        SynMobinauteResponse forgotten = new SynMobinauteResponse();
        forgotten.getMobinaute(KEY);
        assertEquals(0, forgotten.identifiant);
        assertEquals(LoadingActivity.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
    }

    /** An application that starts with identification shows the login first; closing it asks to leave the app. */
    @Test
    public void identificationStartShowsTheLoginFirst() throws Exception {
        Backend.application(1).addProperty("identification_start", 1);
        try {
            Intent first = Backend.load("voisin-51b2e8"); // not yet in the client's 30 s cache
            assertEquals(LoginActivity.class.getName(), first.getComponent().getClassName());
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, first).setup().get();
            login.onBackPressed();
            Backend.until(() -> true);
            android.widget.TextView question = (android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals(login.getString(R.string.exit_message), question.getText().toString());
        } finally {
            Backend.application(1).addProperty("identification_start", 0);
        }
    }

    @Test
    public void wrongPasswordShowsTheServerErrorAndStays() throws Exception {
        final LoginActivity activity = login("marie", "wrong");
        Backend.until(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(SynApplication.mobinaute);
    }

    @Test
    public void emptyFieldSendsNoRequest() throws Exception {
        int requests = Backend.server().log.size();
        LoginActivity activity = login("marie", "");
        Backend.until(() -> true);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(requests, Backend.server().log.size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
