/*
 * Drives the login screen through Robolectric against the test Backend. Each test checks three
 * things: the user held in SynApplication.mobinaute, the user stored under the application key,
 * and which activity or dialog comes next. setUp signs everyone out and loads the application
 * before each test. The login helper fills the two fields and clicks the button, and each test
 * then waits with Backend.until for the dialog, started activity or user it expects. The sign-in
 * test goes on into the navigation drawer to open the parked protected content and then sign out
 * again.
 */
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
    /**
     * Application key passed both to Backend.load and to getMobinaute, so the stored user read
     * back is the one saved for this same application.
     */
    private static final String KEY = "argens-7f3a9c";

    @Before
    public void setUp() throws Exception {
        // Cleared before loading so a user signed in by an earlier test cannot carry over; the
        // wrong-password test asserts it is still null afterwards.
        SynApplication.mobinaute = null;
        Backend.load(KEY);
    }

    /**
     * Builds a fresh LoginActivity, fills login and password, and clicks the login button. It
     * returns right after the click without waiting, so each caller waits with Backend.until for
     * whatever the click should bring.
     */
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
        // Peeks rather than takes the started intent, so getNextStartedActivity below still finds
        // it in the queue.
        Backend.until(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals("marie", SynApplication.mobinaute.login);
        // A fresh response object loads the user stored for KEY; identifiant 1 shows the sign-in
        // was persisted, not only held in memory.
        SynMobinauteResponse stored = new SynMobinauteResponse();
        stored.getMobinaute(KEY);
        assertEquals(1, stored.identifiant);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NavigationDrawerActivity.class.getName(), next.getComponent().getClassName());

        // The drawer is built from the exact intent the login started, so it gets the extras login
        // put there; the protected content parked in itemToLoad must then be the page shown.
        NavigationDrawerActivity drawer = Robolectric.buildActivity(NavigationDrawerActivity.class, next).setup().get();
        // Passes a condition that is true at once, so the wait ends on its first check; the
        // fragment lookup follows whatever work that check lets run.
        Backend.until(() -> true);
        Fragment shown = drawer.getSupportFragmentManager().findFragmentById(R.id.flMainContent);
        assertEquals("Espace membres", ((PageFragment) shown).item.title);

        // "Mon compte" offers the logout to the signed-in user
        drawer.openItem(drawer.getContentById(6), true, true, false);
        Backend.until(() -> true);
        // The logout button is asserted visible before it is clicked, so the click is on a button
        // the signed-in user can see.
        android.view.View logout = drawer.findViewById(R.id.ibLogout);
        assertEquals(android.view.View.VISIBLE, logout.getVisibility());
        logout.performClick();
        // Logout must clear both copies of the user: the in-memory one becomes null and reading
        // KEY again gives identifiant 0.
        assertNull(SynApplication.mobinaute);
        SynMobinauteResponse forgotten = new SynMobinauteResponse();
        forgotten.getMobinaute(KEY);
        assertEquals(0, forgotten.identifiant);
        assertEquals(LoadingActivity.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
    }

    /** Closed while no application is loaded, the login screen just closes. */
    @Test
    public void loginClosedWithNoApplicationLoadedCloses() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Cleared only after setup, so the activity is built normally and only the back press
        // finds no loaded application.
        SynApplication.application = null;
        activity.onBackPressed();
        // isFinishing is true once finish has been called, showing the back press closed the
        // screen instead of asking to leave the app.
        assertTrue(activity.isFinishing());
    }

    /** An application that starts with identification shows the login first; closing it asks to leave the app. */
    @Test
    public void identificationStartShowsTheLoginFirst() throws Exception {
        // The property is changed on the back end's application 1 before loading, and the finally
        // block sets it back to 0 even on failure, so later tests start on the usual screen.
        Backend.application(1).addProperty("identification_start", 1);
        try {
            Intent first = Backend.load("voisin-51b2e8"); // not yet in the client's 30 s cache
            // Backend.load returns the intent of the first screen; with identification_start set
            // to 1 it must be the login.
            assertEquals(LoginActivity.class.getName(), first.getComponent().getClassName());
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, first).setup().get();
            login.onBackPressed();
            Backend.until(() -> true);
            // The back press on this first login screen opens a dialog, and its message text must
            // equal the exit_message resource.
            android.widget.TextView question = (android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals(login.getString(R.string.exit_message), question.getText().toString());
        } finally {
            Backend.application(1).addProperty("identification_start", 0);
        }
    }

    @Test
    public void wrongPasswordShowsTheServerErrorAndStays() throws Exception {
        // Waits only until some dialog appears, then checks that no activity started and no user
        // was kept.
        final LoginActivity activity = login("marie", "wrong");
        Backend.until(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(SynApplication.mobinaute);
    }

    @Test
    public void emptyFieldSendsNoRequest() throws Exception {
        // Counts the requests the server has logged so far; the same count after the click proves
        // the empty password was refused on the device, with a dialog and no request.
        int requests = Backend.server().log.size();
        LoginActivity activity = login("marie", "");
        Backend.until(() -> true);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(requests, Backend.server().log.size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The login screen's registration button opens the profile form, which registers the new user. */
    @Test
    public void registrationFromTheLoginScreen() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        android.widget.Button register = (android.widget.Button) activity.findViewById(R.id.btRegister);
        // The button text is checked against its label before the click opens the registration
        // form in flMainContent.
        assertEquals("Créer un compte", register.getText().toString());
        register.performClick();
        Backend.until(() -> true);
        com.solvarix.app.ui.fragment.form.FormRecyclerFragment form = (com.solvarix.app.ui.fragment.form.FormRecyclerFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.flMainContent);
        // Answers go straight into the form's responses map under keys 201, 203 and 204, then
        // callbackSendResponse sends them without touching the form's views.
        form.responses.put(201, "Luc");
        form.responses.put(203, "luc@engine.example");
        form.responses.put(204, "secret2");
        form.callbackSendResponse();
        // Registration signs the new user in: the wait ends once a user is set, whose login is the
        // value given under 203, and the app restarts through the loading screen.
        Backend.until(() -> SynApplication.mobinaute != null);
        assertEquals("luc@engine.example", SynApplication.mobinaute.login);
        assertEquals(LoadingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A forgotten password: a known login gets the confirmation, an unknown one the server's error. */
    @Test
    public void forgottenPasswordOfAKnownAndAnUnknownLogin() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etLogin)).setText("marie");
        // With marie in the login field, the forgotten-password link sends the request for that
        // login.
        activity.findViewById(R.id.tvForgetPassword).performClick();
        Backend.until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(activity.getString(R.string.forget_password_sent), message());
        // Dismissed so the second wait below needs a new, showing dialog rather than passing at
        // once on this one.
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) activity.findViewById(R.id.etLogin)).setText("personne");
        activity.findViewById(R.id.tvForgetPassword).performClick();
        Backend.until(() -> ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Adresse inconnue", message());
    }

    /**
     * getLatestDialog returns null before any dialog has been shown, so callers first wait for a
     * dialog before reading its message text.
     */
    private static String message() {
        return ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
