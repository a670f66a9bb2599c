/*
 * Drives the app's form screen end to end under Robolectric: each test opens a content of the
 * navigation drawer activity built in setUp, reaches the FormRecyclerFragment placed in
 * flMainContent, and fills it either through the EditTexts of its laid-out rows or by writing
 * straight into its responses map. Rows are reached by adapter position through holder, row and
 * shown, while responses, _multiPicture and _multiSignature are keyed by field id. For example,
 * the row at position 1 stores under 102. After callbackSendResponse, the tests read
 * Backend.server().data() or its request log to see what was stored or whether anything was sent.
 * Static application state (mobinaute, purchaseError) and the Crouton queue outlive a test, so
 * setUp or the test itself resets them.
 */
package com.solvarix.app.ui.fragment.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solvarix.R;
import com.solvarix.app.SynApplication;
import com.solvarix.app.common.activity.AbstractActivity;
import com.solvarix.app.services.object.SynFormInputsResponse;
import com.solvarix.app.ui.fragment.form.viewholder.ViewHolderMain;
import com.solvarix.app.testing.Backend;
import com.solvarix.app.ui.activity.LoadingActivity;
import com.solvarix.app.ui.activity.navigation_drawer.NavigationDrawerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The event form (content 5) and the profile form (content 6) of the stub's application. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp") // every row of a page is laid out
public class FormRecyclerFragmentTest {
    /**
     * Current activity controller; accountAfter replaces it with a fresh activity, so later calls
     * to open and drawer.get() act on the new one.
     */
    private ActivityController<NavigationDrawerActivity> drawer;

    @Before
    public void setUp() throws Exception {
        // Static signed-in user, cleared so that no test inherits one; the profile test waits for
        // it to become non-null again.
        SynApplication.mobinaute = null;
        // the second page's position row asks for the location, its signature row for the storage, its picture row also for the camera
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        de.keyboardsurfer.android.widget.crouton.Crouton.cancelAllCroutons(); // its queue outlives a test's activity
        // The activity is built from the intent Backend.load returns. setup() takes it to resumed
        // and visible() attaches its window, which lets drawer.get().findViewById reach views
        // inside the fragment's rows.
        drawer = Robolectric.buildActivity(NavigationDrawerActivity.class, Backend.load("argens-7f3a9c")).setup().visible();
    }

    /**
     * Opens a drawer content by its id and returns the fragment then in flMainContent; the cast
     * throws if that content is not a form.
     */
    private FormRecyclerFragment open(int contentId) throws Exception {
        AbstractActivity activity = drawer.get();
        activity.openItem(activity.getContentById(contentId), true, true, false);
        // A condition that holds at once, used only to let pending work run before the fragment is
        // looked up.
        Backend.until(() -> true);
        return (FormRecyclerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.flMainContent);
    }

    /**
     * Writes text into whichever text, numeric or integer edit the row holds; a row with none of
     * them is left as it was. The holder must be laid out, or row throws a NullPointerException.
     */
    private static void type(FormRecyclerFragment form, int position, String text) {
        for (int id : new int[]{R.id.etText, R.id.etNumeric, R.id.etInteger}) {
            if (row(form, position).findViewById(id) != null) ((EditText) row(form, position).findViewById(id)).setText(text);
        }
    }

    /**
     * Last stored answer, or null when the server holds none; callers dereference it directly, so
     * a missing answer fails the test with an exception.
     */
    private static JsonObject lastAnswer() {
        JsonArray answers = Backend.server().data().getAsJsonArray("answers");
        return answers.size() == 0 ? null : answers.get(answers.size() - 1).getAsJsonObject();
    }

    @Test
    public void filledFormIsSentWithItsPictureSignatureAndScriptResult() throws Exception {
        FormRecyclerFragment form = open(5);
        // The opened form reports page 2 before anything is typed.
        assertEquals(2, form.getCurrentPage());
        type(form, 1, "Durand");
        // Positions 4 and 5 feed the computed field 107: 2 and 10 give 24, so the third factor, 1
        // + tva, is 1.2 here.
        type(form, 4, "2");
        type(form, 5, "10");
        assertEquals("24", form.responses.get(107)); // qte * prix * (1 + tva)
        // Answers that need pickers are set directly by field id, bypassing their dialogs.
        form.responses.put(111, "2026-12-24 00:00:00");
        form.responses.put(114, 1);
        form.responses.put(116, 1);
        // A real 10x10 PNG is written so that the uploaded bytes can later be compared with the
        // file.
        File signature = new File(drawer.get().getCacheDir(), "signature.png");
        try (FileOutputStream out = new FileOutputStream(signature)) {
            Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        form._multiSignature.put(119, signature.getAbsolutePath());
        // a picture imported into the second page's picture row, given back by the picker
        form.onNextClicked();
        Backend.until(() -> drawer.get().findViewById(R.id.llRight) != null);
        drawer.get().findViewById(R.id.llRight).performClick();
        // Waits with peek so that the started activity is still there to be taken on the next
        // line.
        Backend.until(() -> shadowOf(drawer.get()).peekNextStartedActivityForResult() != null);
        android.content.Intent picker = shadowOf(drawer.get()).getNextStartedActivityForResult().intent;
        assertEquals(android.content.Intent.ACTION_GET_CONTENT, picker.getAction());
        File picture = new File(drawer.get().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the picker's result back as a file Uri; the form must then hold exactly one
        // picture for field 118.
        shadowOf(drawer.get()).receiveResult(picker, android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(picture)));
        assertEquals(1, form._multiPicture.get(118).size());
        // Count taken before sending so the wait below sees the new answer, not an older one.
        int before = Backend.server().data().getAsJsonArray("answers").size();

        form.callbackSendResponse();
        // Waits for both the stored answer and the confirmation dialog, since the confirmation is
        // clicked afterwards.
        Backend.until(() -> Backend.server().data().getAsJsonArray("answers").size() > before && ShadowDialog.getLatestDialog() != null);

        JsonObject answers = lastAnswer().getAsJsonObject("responses");
        // The answer names form 10 although the drawer content opened was 5.
        assertEquals(10, lastAnswer().get("form_id").getAsInt());
        assertEquals("Durand", answers.get("102").getAsString());
        assertEquals("24", answers.get("107").getAsString());
        assertTrue(answers.get("119").getAsString().endsWith("_signature.png"));
        assertStored(picture, answers.get("118").getAsString());
        assertStored(signature, answers.get("119").getAsString());

        // OK on the confirmation: the form, the menu's root screen, stays
        android.app.Dialog confirmation = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) confirmation).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.until(() -> true);
        // The same fragment instance stays on screen, and no further dialog was shown after the
        // confirmation.
        assertEquals(form, drawer.get().getSupportFragmentManager().findFragmentById(R.id.flMainContent));
        assertEquals(confirmation, ShadowDialog.getLatestDialog());

        // the single-answer form, answered, is refused with a crouton over the form
        drawer.get().openItem(drawer.get().getContentById(5), false, true, false);
        // A second child in the fragment's root view is the crouton; clearing the Crouton queue in
        // setUp keeps one from an earlier test out of this count.
        Backend.until(() -> ((android.view.ViewGroup) form.getView()).getChildCount() == 2);
    }

    /** The file was uploaded: the stub serves its bytes at the URL the answer holds. */
    private static void assertStored(File file, String url) throws Exception {
        // Only answers whose URL points into the media path are accepted; the file is then read
        // back from that URL and must match byte for byte.
        assertTrue(url.startsWith("https://engine.example/media/"));
        try (java.io.InputStream stored = new java.net.URL(url).openStream()) {
            assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(file.toPath()), stored.readAllBytes()));
        }
    }

    /** The signature row opens its pad; once traced there, the signature is saved as the row's picture. */
    @Test
    public void signatureTracedOnItsPadIsKeptForTheForm() throws Exception {
        FormRecyclerFragment form = open(5);
        form.onNextClicked();
        Backend.until(() -> drawer.get().findViewById(R.id.ivSignature) != null);
        drawer.get().findViewById(R.id.ivSignature).performClick();
        Backend.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.getsign) != null);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Opening the pad and saving it untouched must leave field 119 without a signature.
        dialog.findViewById(R.id.getsign).performClick(); // an untouched pad saves nothing
        assertFalse(form._multiSignature.containsKey(119));

        drawer.get().findViewById(R.id.ivSignature).performClick();
        // Compared by reference so that the wait ends only on the newly opened pad dialog, not on
        // the first one.
        Backend.until(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().findViewById(R.id.getsign) != null);
        android.app.Dialog again = ShadowDialog.getLatestDialog();
        // The drawing surface is the first child of the dialog's linearLayout.
        android.view.View pad = ((android.view.ViewGroup) again.findViewById(R.id.linearLayout)).getChildAt(0);
        // One horizontal stroke at y 50 from x 10 through 80 to 150, sharing a single down time,
        // so the pad has something to save.
        long now = android.os.SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 50, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 10, android.view.MotionEvent.ACTION_MOVE, 80, 50, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 20, android.view.MotionEvent.ACTION_UP, 150, 50, 0));
        again.findViewById(R.id.getsign).performClick();
        Backend.until(() -> form._multiSignature.containsKey(119));
        // The signature must be a written, non-empty file, not just a registered path.
        assertTrue(new File(form._multiSignature.get(119)).length() > 0);

        // deleted, it is no longer sent, and the row bound again shows none
        drawer.get().findViewById(R.id.llDeleteSignature).performClick();
        assertFalse(form._multiSignature.containsKey(119));
        // On this page the signature row sits at adapter position 1 while its field is entry 18 of
        // inputsForm; binding it again must hide the delete control.
        holder(form, 1).bindItem(form.form.inputsForm.get(18), 1);
        assertEquals(android.view.View.GONE, drawer.get().findViewById(R.id.llDeleteSignature).getVisibility());
    }

    @Test
    public void quantityBeforeAProductShowsACrouton() throws Exception {
        FormRecyclerFragment form = open(5);
        form.onNextClicked();
        Backend.until(() -> drawer.get().findViewById(R.id.etNumber) != null);
        // Focusing the quantity while no product is chosen brings up the crouton.
        drawer.get().findViewById(R.id.etNumber).requestFocus();
        Backend.until(() -> ((android.view.ViewGroup) form.getView()).getChildCount() == 2);

        // a product chosen, a quantity over its maximum is cut to it once, however often the row was bound
        form.productSelected = form.form.inputsForm.get(22).products.get(1); // the postcard, at most 10
        form.productSelectedId = form.productSelected.identifiant;
        form.productQteSelected = 1;
        // Three binds of the same row, then one edit: the quantity 15 is cut to the maximum of 10
        // and exactly one toast appears. A watcher added on each bind would show more.
        for (int bind = 0; bind < 3; bind++) holder(form, 5).bindItem(form.form.inputsForm.get(22), 5);
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        ((EditText) drawer.get().findViewById(R.id.etNumber)).setText("15");
        assertEquals(10, form.productQteSelected);
        assertEquals(toasts + 1, org.robolectric.shadows.ShadowToast.shownToastCount());
    }

    /** A row bound again for another field of its kind, as the list recycles it, shows that field's answer and stores only under it. */
    @Test
    public void rowBoundForAnotherFieldShowsAndStoresOnlyThatFieldsAnswer() throws Exception {
        FormRecyclerFragment form = open(5);
        ((EditText) row(form, 8).findViewById(R.id.etUrl)).setText("https://a.example");
        ((EditText) row(form, 9).findViewById(R.id.etPassword)).setText("1234");
        ((android.widget.CompoundButton) row(form, 15).findViewById(R.id.sBoolean)).setChecked(true);
        // Stored time and date-time answers use the full "yyyy-MM-dd HH:mm:ss" form; the time row
        // shows only "14:05".
        form.responses.put(112, "1970-01-01 14:05:00");
        form.responses.put(113, "2026-12-24 10:00:00");
        holder(form, 11).bindItem(form.form.inputsForm.get(11), 11);
        holder(form, 12).bindItem(form.form.inputsForm.get(12), 12);
        assertEquals("14:05", shown(form, 11, R.id.etTime));
        // a list answered on the server keeps showing its choice
        SynFormInputsResponse choice = form.form.inputsForm.get(13);
        // The local answer is removed, so only the server's value_list_id 2 remains; after two
        // binds the row must still show its label, "Non".
        choice.response.value_list_id = "2";
        form.responses.remove(114);
        holder(form, 13).bindItem(choice, 13);
        holder(form, 13).bindItem(choice, 13);
        assertEquals("Non", ((TextView) row(form, 13).findViewById(R.id.tvDescription)).getText().toString());

        // Each row is now bound to a new field with another id. The earlier answers must stay
        // under their own ids: 109 for the URL typed at position 8, and 116 for the switch at
        // position 15.
        holder(form, 8).bindItem(field(901, "URL", "{\"value_text\":\"https://b.example\"}"), 8);
        holder(form, 9).bindItem(field(902, "pass", "{}"), 9);
        holder(form, 11).bindItem(field(903, "Time", "{}"), 11);
        holder(form, 12).bindItem(field(904, "Date_Time", "{}"), 12);
        holder(form, 15).bindItem(field(905, "Boolean", "{\"value_text\":\"0\"}"), 15);
        assertEquals("https://a.example", form.responses.get(109));
        // Compared as Integer 1, so the checked switch must store the number, not the text "1".
        assertEquals(1, form.responses.get(116));
        // The new fields bring no answer of their own, so their rows show empty text rather than
        // the previous field's.
        assertEquals("", shown(form, 9, R.id.etPassword));
        assertEquals("", shown(form, 11, R.id.etTime));
        assertEquals("", shown(form, 12, R.id.etDateTime));
    }

    @Test
    public void multipleChoiceShowsEachCheckedLabelAndMayBeEmptied() throws Exception {
        FormRecyclerFragment form = open(5);
        SynFormInputsResponse options = form.form.inputsForm.get(14); // A, B, C with ids 3, 4, 5
        TextView description = (TextView) row(form, 14).findViewById(R.id.tvDescription);
        // Stored ids 4 then 3 are shown as "A, B", in the options' order rather than the stored
        // order.
        form.responses.put(115, "4,3");
        holder(form, 14).bindItem(options, 14);
        assertEquals("A, B", description.getText().toString());

        form.responses.remove(115);
        holder(form, 14).bindItem(options, 14);
        row(form, 14).findViewById(R.id.rlList).performClick();
        android.widget.ListView choices = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item at position 2 with id 5 is option C; the first click checks it and the second
        // unchecks it.
        choices.performItemClick(null, 2, 5);
        assertEquals("C", description.getText().toString());
        choices.performItemClick(null, 2, 5);
        // String.valueOf would turn a removed answer into "null", so emptying must leave an empty
        // string under 115.
        assertEquals("", String.valueOf(form.responses.get(115)));
        holder(form, 14).bindItem(options, 14);
        assertEquals("", description.getText().toString());
    }

    private static SynFormInputsResponse field(int id, String type, String response) throws Exception {
        SynFormInputsResponse input = new SynFormInputsResponse();
        // The response argument is placed raw into the JSON text, so it must itself be a valid
        // JSON object.
        input.populateWithJSONObject(new org.json.JSONObject("{\"id\":" + id + ",\"type\":\"" + type + "\",\"label\":\"Autre\",\"response\":" + response + "}"));
        return input;
    }

    @Test
    public void emptyMandatoryFieldShowsItsMessageAndSendsNothing() throws Exception {
        FormRecyclerFragment form = open(5);
        // Counting logged requests shows that a refused form sends nothing at all.
        int requests = Backend.server().log.size();
        form.callbackSendResponse();
        Backend.until(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The refusal names the empty mandatory field by its label.
        assertTrue(message.getText().toString().contains("Nom"));
        assertEquals(requests, Backend.server().log.size());
    }

    @Test
    public void halfFilledFormComesBackFromItsDraft() throws Exception {
        FormRecyclerFragment form = open(5);
        type(form, 1, "Martin");
        form.responses.put(114, 33); // a list answer, by its value's id
        // Pausing and resuming, then pressing Back, leaves the form; reopening it must restore
        // both answers from the draft.
        drawer.pause().resume();
        drawer.get().onBackPressed();
        FormRecyclerFragment again = open(5);
        assertEquals("Martin", again.responses.get(102));
        // The restored list answer must still be the Integer 33, not a string.
        assertEquals(33, again.responses.get(114));
    }

    /** The store stand-in answers unpaid: the subscription is not owned, and buying it does not go through. */
    @Test
    public void storeSubscriptionIsNotOwnedAndItsPurchaseFails() throws Exception {
        FormRecyclerFragment form = open(5);
        assertTrue(form._isInApp);
        // Purchases are made only after the billing processor reports itself initialized.
        Backend.until(() -> SynApplication.getInAppBillingManager()._billingProcessor.isInitialized());
        form.productSelected = form.form.inputsForm.get(22).products.get(0); // the monthly subscription
        form.productSelectedId = form.productSelected.identifiant;
        form.productQteSelected = 1;

        form.restoreInAppPurchases();
        Backend.until(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(drawer.get().getString(R.string.subscription_not_owned), message.getText().toString());

        form.responses.put(102, "Durand");
        int before = Backend.server().data().getAsJsonArray("answers").size();
        form.callbackSendResponse();
        // purchaseError is static; it is reset at the end so that later tests do not see it
        // already set.
        Backend.until(() -> SynApplication.purchaseError);
        message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(drawer.get().getString(R.string.error_product_cancel_signup), message.getText().toString());
        // A failed purchase must leave the server's answers unchanged.
        assertEquals(before, Backend.server().data().getAsJsonArray("answers").size());
        SynApplication.purchaseError = false;
    }

    /** A product paid through the web payment module: its payment page opens, and a successful payment sends the form. */
    @Test
    public void productPaidOnTheWebSendsTheForm() throws Exception {
        FormRecyclerFragment form = open(5);
        form.productSelected = form.form.inputsForm.get(22).products.get(1); // the postcard
        form.productSelectedId = form.productSelected.identifiant;
        form.productQteSelected = 2;
        // The first configured payment module is chosen, which routes sending through a web
        // payment page instead of the store.
        form._currentPaymentMethod = (com.solvarix.app.services.object.SynPaymentMethodResponse) SynApplication.paymentModules.items.get(0);
        form.responses.put(102, "Durand");
        int before = Backend.server().data().getAsJsonArray("answers").size();
        form.callbackSendResponse();
        Backend.until(() -> drawer.get().getSupportFragmentManager().findFragmentById(R.id.flMainContent) instanceof com.solvarix.app.ui.fragment.WebBrowserFragment);

        android.webkit.WebView page = (android.webkit.WebView) drawer.get().findViewById(R.id.webView);
        // The payment page URL carries the product id 2 and the chosen quantity 2.
        assertEquals("https://engine.example/payment/2?quantity=2",
                drawer.get().getSupportFragmentManager().findFragmentById(R.id.flMainContent).getArguments().getString("_mainUrl"));
        // back in the app after a while away, Back still goes back in the payment page's history
        shadowOf(page).setCanGoBack(true);
        // A full stop and restart cycle; Back must then still reach the WebView's history, counted
        // as exactly one goBack.
        drawer.pause().stop().restart().start().resume();
        drawer.get().onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        // Finishing the load of the success URL is what triggers the form to be sent with the
        // product and its quantity.
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://engine.example/payment/successPurchase?product=2#");
        Backend.until(() -> Backend.server().data().getAsJsonArray("answers").size() > before);
        assertEquals(2, lastAnswer().get("product_id").getAsInt());
        assertEquals(2, lastAnswer().get("product_quantity").getAsInt());
    }

    @Test
    public void profileFormRegistersAndSignsInTheNewUser() throws Exception {
        FormRecyclerFragment form = open(6);
        form.responses.put(201, "Jean");
        form.responses.put(202, "Dupont");
        form.responses.put(203, "jean@engine.example");
        form.responses.put(204, "motdepasse");
        form.callbackSendResponse();
        // Sign-in is detected through the static mobinaute, which setUp cleared.
        Backend.until(() -> SynApplication.mobinaute != null);

        assertEquals("jean@engine.example", SynApplication.mobinaute.email);
        // The new user gets an id above 1.
        assertTrue(SynApplication.mobinaute.identifiant > 1);
        // Registration restarts the app through LoadingActivity; this intent is reused by
        // accountAfter to start it again.
        android.content.Intent start = shadowOf(drawer.get()).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), start.getComponent().getClassName());
        assertFalse(Backend.server().data().getAsJsonArray("users").toString().indexOf("jean@engine.example") < 0);

        // the next start shows the new user's answers in "Mon compte"
        FormRecyclerFragment account = accountAfter(start);
        assertEquals("Jean", shown(account, 0, R.id.etText));
        assertEquals("jean@engine.example", shown(account, 2, R.id.etMail));

        // one field changed, with the password the form asks for, goes without retyping the others it shows
        type(account, 1, "Durand");
        ((EditText) row(account, 3).findViewById(R.id.etPassword)).setText("motdepasse");
        int before = Backend.server().data().getAsJsonArray("answers").size();
        account.callbackSendResponse();
        Backend.until(() -> Backend.server().data().getAsJsonArray("answers").size() > before);
        // Called before the account form is reopened, since the reopened form must show the
        // changed last name.
        Backend.minuteLater(drawer.get().getCacheDir());
        assertEquals("Durand", shown(accountAfter(start), 1, R.id.etText));
    }

    /** "Mon compte" after the launcher has started again. */
    private FormRecyclerFragment accountAfter(android.content.Intent start) throws Exception {
        // Runs the launcher until it finishes, then builds the drawer activity it started and
        // stores it in drawer, so open(6) acts on it.
        ActivityController<LoadingActivity> launcher = Robolectric.buildActivity(LoadingActivity.class, start).setup();
        Backend.until(() -> launcher.get().isFinishing());
        drawer = Robolectric.buildActivity(NavigationDrawerActivity.class, shadowOf(launcher.get()).getNextStartedActivity()).setup().visible();
        return open(6);
    }

    private static android.view.View row(FormRecyclerFragment form, int position) {
        return holder(form, position).itemView;
    }

    private static ViewHolderMain holder(FormRecyclerFragment form, int position) {
        // Returns null for a position not laid out; the tall h3000dp screen keeps every row of a
        // page bound.
        return (ViewHolderMain) ((RecyclerView) form.getView().findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position);
    }

    private static String shown(FormRecyclerFragment form, int position, int field) {
        return ((EditText) row(form, position).findViewById(field)).getText().toString();
    }
}
