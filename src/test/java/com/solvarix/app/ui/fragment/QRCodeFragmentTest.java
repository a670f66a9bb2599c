/*
 * Exercises the QR scanner content by rendering text as a QR code with ZXing and handing it to the
 * on-screen ZBarScannerView as one camera preview frame. setUp grants camera and location
 * permissions and builds a visible drawer from the loaded application. scan opens the scanner
 * content and then calls frame, which feeds one image. Tests then check what a scanned content
 * link, website address, application key or plain form text does. Results are read from the
 * fragment in flMainContent, the latest dialog, the server request log, the stored applications
 * and the started intents.
 */
package com.solvarix.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solvarix.R;
import com.solvarix.app.services.object.SynApplicationResponse;
import com.solvarix.app.testing.Backend;
import com.solvarix.app.ui.activity.LoadingActivity;
import com.solvarix.app.ui.activity.app_selector.AppSelectorActivity;
import com.solvarix.app.ui.activity.navigation_drawer.NavigationDrawerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.dm7.barcodescanner.zbar.ZBarScannerView;

/** The scanner screen, fed camera frames that hold QR codes. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeFragmentTest {
    /**
     * Built fresh in setUp for every test and shared by the scan and frame helpers.
     */
    private NavigationDrawerActivity drawer;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                // the form's position row asks for the location first
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        drawer = Robolectric.buildActivity(NavigationDrawerActivity.class, Backend.load("argens-7f3a9c")).setup().visible().get();
    }

    /** Shows one camera frame holding text as a QR code to the scanner of the QR content. */
    private void scan(String text) throws Exception {
        // Opens the content with id 9 first, so frame finds its scanner on screen.
        drawer.openItem(drawer.getContentById(9), true, true, false);
        frame(text);
    }

    /** Shows one camera frame holding text as a QR code to the scanner on screen. */
    private void frame(String text) throws Exception {
        Backend.until(() -> drawer.findViewById(R.id.relativeLayoutRootScanner) != null);
        // The scanner view is taken as the first child of the scanner's root layout.
        ZBarScannerView scanner = (ZBarScannerView) ((ViewGroup) drawer.findViewById(R.id.relativeLayoutRootScanner)).getChildAt(0);
        // Encodes the text as a 200 by 200 QR matrix, the same size given to the preview below.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        // Sized as a YUV 4:2:0 frame: 200 * 200 = 40000 luma bytes plus half as much again for
        // colour, 60000 in all; only the luma part is written.
        byte[] frame = new byte[200 * 200 * 3 / 2];
        for (int y = 0; y < 200; y++) {
            // Dark modules become 0 and light ones 255 in the luma plane, so the code reads dark
            // on light; the colour bytes stay 0.
            for (int x = 0; x < 200; x++) frame[y * 200 + x] = (byte) (code.get(x, y) ? 0 : 255);
        }
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // The camera's preview size is set to 200 by 200 to match the frame handed to
        // onPreviewFrame.
        parameters.setPreviewSize(200, 200);
        camera.setParameters(parameters);
        scanner.onPreviewFrame(frame, camera);
        Backend.until(() -> true);
    }

    @Test
    public void contentCodeOpensThatContent() throws Exception {
        // A link carrying c=14 must open that content, whose title is checked.
        scan("https://engine.example/qr?c=14");
        assertEquals("Office de tourisme", AbstractFragmentAccess.shownItemTitle(drawer.getSupportFragmentManager().findFragmentById(R.id.flMainContent)));
    }

    /** A website's address opens the website, whatever its parameters are named. */
    @Test
    public void websiteCodeOpensTheWebsite() throws Exception {
        scan("https://engine.example/agenda?topic=1");
        // Only the fragment type is checked, so the parameter name topic plays no part.
        assertTrue(drawer.getSupportFragmentManager().findFragmentById(R.id.flMainContent) instanceof com.solvarix.app.ui.fragment.webview.WebviewFragment);
    }

    /** The scanner left before the application's answer came: the answer changes nothing. */
    @Test
    public void applicationCodeAnsweredAfterTheScannerWasLeft() throws Exception {
        scan("https://engine.example/qr?app=voisin-51b2e8");
        drawer.openItem(drawer.getContentById(1), true, true, false);
        // executePendingTransactions carries out the switch away from the scanner at once, before
        // the application request can be answered.
        drawer.getSupportFragmentManager().executePendingTransactions();
        // Waits until the server has received the request for the scanned key, then one more
        // second for the answer to come back; the home content must still be shown.
        Backend.until(() -> Backend.server().log.toString().contains("appSecretKey=voisin-51b2e8"));
        long settle = System.currentTimeMillis() + 1000;
        Backend.until(() -> System.currentTimeMillis() > settle);
        assertEquals("Accueil", AbstractFragmentAccess.shownItemTitle(drawer.getSupportFragmentManager().findFragmentById(R.id.flMainContent)));
    }

    @Test
    public void unknownApplicationCodeShowsTheServerError() throws Exception {
        scan("https://engine.example/qr?app=no-such-key");
        // The unknown key gets the server's error text, shown as the latest dialog's message.
        Backend.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        android.widget.TextView message = (android.widget.TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Application inconnue", message.getText().toString());
    }

    /** The form's QR field opens the scanner, and the scanned text fills the field back in the form. */
    @Test
    public void formFieldGetsTheScannedText() throws Exception {
        drawer.openItem(drawer.getContentById(5), true, true, false);
        Backend.until(() -> true);
        com.solvarix.app.ui.fragment.form.FormRecyclerFragment form =
                (com.solvarix.app.ui.fragment.form.FormRecyclerFragment) drawer.getSupportFragmentManager().findFragmentById(R.id.flMainContent);
        // onNextClicked advances the form, and the test waits for the ivScan icon to appear before
        // clicking it.
        form.onNextClicked();
        Backend.until(() -> drawer.findViewById(R.id.ivScan) != null);
        drawer.findViewById(R.id.ivScan).performClick();
        frame("ABC-123");
        // The scanned text comes back under response key 121, and the same form must still fill
        // flMainContent after leaving the scanner.
        Backend.until(() -> "ABC-123".equals(form.responses.get(121)));
        assertEquals(form, drawer.getSupportFragmentManager().findFragmentById(R.id.flMainContent));
    }

    @Test
    public void applicationCodeAddsTheApplicationToTheSelector() throws Exception {
        scan("https://engine.example/qr?app=voisin-51b2e8");
        // An application code starts the selector, and the loop then checks that some stored
        // application carries the scanned key.
        Backend.until(() -> shadowOf(drawer).peekNextStartedActivity() != null);
        Intent selector = shadowOf(drawer).getNextStartedActivity();
        assertEquals(AppSelectorActivity.class.getName(), selector.getComponent().getClassName());
        boolean stored = false;
        for (SynApplicationResponse app : SynApplicationResponse.listAll(SynApplicationResponse.class)) stored |= "voisin-51b2e8".equals(app.appSecretKey);
        assertTrue(stored);

        AppSelectorActivity apps = Robolectric.buildActivity(AppSelectorActivity.class, selector).setup().visible().get();
        RecyclerView grid = (RecyclerView) apps.findViewById(R.id.recyclerView);
        Backend.until(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        // Clicks the last cell of the grid; the loading intent it starts must carry voisin-51b2e8
        // in the applicationresponse extra.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.appItem).performClick();
        Intent load = shadowOf(apps).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), load.getComponent().getClassName());
        assertEquals("voisin-51b2e8", load.getStringExtra("applicationresponse"));
    }
}
