/*
 * Base screen for the app's activities: it turns a content item into the matching fragment,
 * activity or system intent, runs the single fragment container and its back stack, and implements
 * the fragment callback interface so fragments can ask the host to navigate, show progress, search
 * or look up content. Shared state is read from and written to static fields of SynApplication,
 * such as the content tree, connectors, current location and logged-in mobinaute. openItem is the
 * central dispatcher: it may start an asynchronous connector load and re-enter itself, stops
 * protected content, then branches on item.type to an open* method. Each open* method builds a
 * fragment and, when asked, hands it to displayFragment, which makes it the root or pushes it on
 * the back stack. Concrete subclasses supply the toolbar button behavior through the abstract
 * methods.
 */
package com.solvarix.app.common.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.estimote.sdk.repackaged.gson_v2_3_1.com.google.gson.Gson;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.youtube.player.YouTubePlayer;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.CompositePermissionListener;
import com.karumi.dexter.listener.single.DialogOnDeniedPermissionListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsButton;
import com.solvarix.R;
import com.solvarix.app.SynApplication;
import com.solvarix.app.common.fragment.AbstractFragment;
import com.solvarix.app.common.interfaces.IFragmentListener;
import com.solvarix.app.libraries.ContentComparator;
import com.solvarix.app.libraries.CustomLinkMovementMethod;
import com.solvarix.app.libraries.SVProgressHUD;
import com.solvarix.app.libraries.Tools;
import com.solvarix.app.libraries.connectors.ConnectorManager;
import com.solvarix.app.libraries.inappbilling.InAppBillingManager;
import com.solvarix.app.services.ResultModel;
import com.solvarix.app.services.SynService;
import com.solvarix.app.services.api.WebServiceMethods;
import com.solvarix.app.services.object.SynApplicationResponse;
import com.solvarix.app.services.object.SynBeaconResponse;
import com.solvarix.app.services.object.SynConnectorResponse;
import com.solvarix.app.services.object.SynContentResponse;
import com.solvarix.app.services.object.SynFormResponse;
import com.solvarix.app.styles.StyleManager;
import com.solvarix.app.ui.activity.LoadingActivity;
import com.solvarix.app.ui.activity.LoginActivity;
import com.solvarix.app.ui.activity.PhotoViewerActivity;
import com.solvarix.app.ui.activity.app_selector.AppSelectorActivity;
import com.solvarix.app.ui.activity.navigation_drawer.NavigationDrawerActivity;
import com.solvarix.app.ui.fragment.FavoriteFragment;
import com.solvarix.app.ui.fragment.LocationFragment;
import com.solvarix.app.ui.fragment.LoginFragment;
import com.solvarix.app.ui.fragment.MapFragment;
import com.solvarix.app.ui.fragment.PageFragment;
import com.solvarix.app.ui.fragment.PdfFragment;
import com.solvarix.app.ui.fragment.QRCodeFragment;
import com.solvarix.app.ui.fragment.SearchFragment;
import com.solvarix.app.ui.fragment.WebBrowserFragment;
import com.solvarix.app.ui.fragment.beacons.BeaconDetailFragment;
import com.solvarix.app.ui.fragment.beacons.BeaconsFragment;
import com.solvarix.app.ui.fragment.category.CategoryFragment;
import com.solvarix.app.ui.fragment.form.FormRecyclerFragment;
import com.solvarix.app.ui.fragment.list_map.ListMapFragment;
import com.solvarix.app.ui.fragment.webview.WebviewFragment;
import com.thefinestartist.ytpa.YouTubePlayerActivity;
import com.thefinestartist.ytpa.enums.Orientation;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Every navigation method goes through the fragment manager cached in onCreate, so a subclass must
 * call super.onCreate before it opens any item.
 */
public abstract class AbstractActivity extends AppCompatActivity implements IFragmentListener {
    public static final String TAG = AbstractActivity.class.getSimpleName();
    public InAppBillingManager _inAppBillingManager;
    /**
     * Shared by all activities; getStyleManager creates it on first use and refreshes it from
     * SynApplication's colors, fonts and styles on every call.
     */
    private static StyleManager _styleManager;
    /**
     * Set by setOnBackPressedListener or setBackPressListener; this class only stores it and never
     * calls doBack itself.
     */
    public OnBackPressedListener onBackPressedListener;
    /**
     * Read by the no-argument getSubItems and by openMailContact for the mail subject; nothing in
     * this class assigns it.
     */
    public SynContentResponse item;
    /**
     * Created on first use by service(), one per activity instance.
     */
    private SynService _service;
    /**
     * Assigned in onCreate; the display, push, pop, reset and stack-rebuild methods all
     * dereference it, so they must not run before onCreate.
     */
    private FragmentManager _fragManager;
    protected Toolbar _tbMain;

    /**
     * Click handlers a subclass can attach to toolbar buttons; they forward to actionFavorite and
     * actionLogout of this activity.
     */
    protected View.OnClickListener _favoriteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AbstractActivity.this.actionFavorite();
        }
    };

    protected View.OnClickListener _logoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AbstractActivity.this.actionLogout();
        }
    };

    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Caches the support fragment manager that every fragment method below uses.
        _fragManager = getSupportFragmentManager();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * The timer started here is stopped in onResume of whichever activity resumes next, which then
     * checks isBreakTimePassed to decide whether the app must reload.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((SynApplication)this.getApplication()).startActivityTransitionTimer();
    }
    @Override
    protected void onResume() {
        super.onResume();

        //reload the application if the break time has passed
        SynApplication app = (SynApplication)this.getApplication();
        // When the break time has passed, LoadingActivity starts with the app secret key under the
        // "applicationresponse" extra; this method does not call finish, so this activity is not
        // closed here.
        if (app != null && app.isBreakTimePassed) {
            Intent intentLoadingActivity = new Intent(this, LoadingActivity.class);
            intentLoadingActivity.putExtra("applicationresponse", SynApplication.application.appSecretKey);
            startActivity(intentLoadingActivity);
        }
        // Pairs with startActivityTransitionTimer in onPause.
        app.stopActivityTransitionTimer();

        // The return values are discarded; the calls run through getStyleManager, which pushes the
        // currently loaded colors, fonts and styles into the shared StyleManager.
        getStyleManager().getStyleByType("screen");
        getStyleManager().getStyleByType("navbar");

        //log view event for analytics
        logAnalyticEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Logs the activity title as a screen view, but only when the configured Android identifier
     * equals this package name ignoring case. Each backend is used only when its key is non-empty:
     * Flurry receives an event named after the title, and Google Analytics gets the title as
     * screen name followed by a screen-view hit.
     */
    protected void logAnalyticEvent() {
        SynApplicationResponse app = SynApplication.application;
        String packageName = this.getApplicationContext().getPackageName();
        String title = getTitle().toString();

        if (app != null && app.identifierAndroid != null && app.identifierAndroid.equalsIgnoreCase(packageName) && title != null) {

            //log event on Flurry Analytics
            String flurryStateID = app.keyFlurryAndroid;
            if (Tools.stringNotEmpty(flurryStateID)) {
                FlurryAgent.logEvent(title);
            }

            //log screen view on Google Analytics
            String googleAnalyticsStateID = app.keyGaAndroid;
            if (Tools.stringNotEmpty(googleAnalyticsStateID)) {
                // The tracker is held by the application object and may be null, in which case no
                // hit is sent.
                Tracker tracker = getAppContext().gaTracker;
                if(tracker != null) {
                    tracker.setScreenName(title);
                    tracker.send(new HitBuilders.ScreenViewBuilder().build());
                }
            }
        }
    }

    /**
     * Takes StyleManager's singleton on first use, then on every call pushes whichever of
     * SynApplication.colors, fonts and styles are loaded; any that are null leave the values
     * already set in place.
     */
    public static StyleManager getStyleManager() {
        if (_styleManager == null) {
            _styleManager = StyleManager.getInstance();
        }

        if (SynApplication.colors != null) {
            _styleManager.setColors(SynApplication.colors.items);
        }

        if (SynApplication.fonts != null) {
            _styleManager.setFonts(SynApplication.fonts.items);
        }

        if (SynApplication.styles != null) {
            _styleManager.setStyles(SynApplication.styles.items);
        }

        return _styleManager;
    }

    /**
     * Built with the application context, so the service does not hold this activity.
     */
    protected SynService service() {
        if (_service == null) {
            _service = new SynService(getApplicationContext());
        }
        return _service;
    }

    public static SynApplication getAppContext() {
        return SynApplication.getApplication();
    }

    // ACTIONS
    public void actionLogout() {
        // Deletes the stored mobinaute for the current app's secret key and clears the in-memory
        // reference before restarting at LoadingActivity; finish() removes this activity so it
        // does not stay behind the loading screen.
        if (SynApplication.mobinaute != null) {
            SynApplication.mobinaute.deleteMobinaute(SynApplication.application.appSecretKey);
            SynApplication.mobinaute = null;
        }

        Intent intentLoadingActivity = new Intent(this, LoadingActivity.class);
        startActivity(intentLoadingActivity);
        finish();
    }

    /**
     * Toggles the favorite state of the item of the first visible AbstractFragment. Passing null
     * as the button makes toggleItemFavorite refresh the action bar icon instead of a list button.
     * Any exception is logged and swallowed.
     */
    public void actionFavorite() {
        try {
            AbstractFragment fragment = getVisibleAbstractFragment();
            if (fragment != null) {
                toggleItemFavorite(fragment.item, null);
            }
        } catch(Exception e) {
            if (e != null) {
                Log.e(TAG, e.getMessage() + " || " + e.getCause());
            }
        }
    }

    /**
     * Stores the item as a favorite when no saved row matches its identifiant and app_id,
     * otherwise deletes the saved row, and returns the new state. Items with identifiant 0 or less
     * do nothing and return false. E.g. identifiant 42 with appId 0 is first stamped with the
     * current application id, say 7, and the lookup becomes "identifiant = 42 and app_id = 7".
     */
    public boolean toggleItemFavorite(SynContentResponse item, IconicsButton favorite) {
        boolean isFavorite = false;

        if (item != null && item.identifiant > 0) {

            //favorite current screen content
            if (item.appId < 1) {
                // The passed item is changed in place; the same stamping happens in
                // setListFavorite, so both queries look for the same app_id and favorites of
                // different apps stay apart.
                item.appId = SynApplication.application.identifiant;
            }

            //exist already?
            String itemID = String.valueOf(item.identifiant);
            SynContentResponse sItem = null;
            // Sugar's find with a raw where clause built from the two numbers; when several rows
            // match, only the first is deleted below.
            List<SynContentResponse> sItems = SynContentResponse.find(SynContentResponse.class, "identifiant = " + item.identifiant + " and app_id = " + item.appId);
            if (sItems != null && sItems.size() > 0) {
                sItem = sItems.get(0);
            }

            if (sItem == null) {
                try {
                    // Persists the passed object itself; on failure isFavorite stays false and a
                    // favorite alert is shown.
                    item.save();
                    isFavorite = true;
                }
                catch(Exception e) {
                    if (e != null) {
                        Log.e(TAG, e.getMessage() + " || " + e.getCause());
                    }
                    Tools.showAlert(this, R.string.alert_favorite_title, R.string.alert_favorite_message);
                }
            }
            else {
                try {
                    // Deletes the row returned by the query, which is a separate object from the
                    // passed item.
                    sItem.delete();
                    isFavorite = false;
                }
                catch(Exception e) {
                    Log.d(TAG, e.getLocalizedMessage());
                    Tools.showAlert(this, R.string.alert_favorite_title, R.string.alert_favorite_message);
                }
            }


            //refresh favorite icon (list button or action bar)
            if (favorite != null) {
                // A button means the toggle came from a list cell; otherwise the action bar
                // favorite state is refreshed for the item.
                setListFavorite(item, favorite);
            }
            else {
                setActionBarFavoriteState(item);
            }
        }

        return isFavorite;
    }

    // IFRAGMENTLISTENER
    @Override
    public Location getCurrentLocation() {
        return SynApplication.currentLocation;
    }

    @Override
    public void setCurrentLocation(Location location) {
        // A null location is ignored, so the last known location stays in
        // SynApplication.currentLocation.
        if (location != null) {
            SynApplication.currentLocation = location;
        }
    }


    /**
     * Shows the HUD and makes the whole window ignore touches until progressDismiss clears
     * FLAG_NOT_TOUCHABLE, so each show needs a matching dismiss or the screen stays untouchable.
     * Failures are logged only.
     */
    @Override
    public void progressShow() {
        try {
            SVProgressHUD.showInView(this, false);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        catch(Exception e) {
            if (e != null) {
                Log.e(TAG, e.getMessage() + " || " + e.getCause());
            }
        }
    }

    /**
     * Called by setRootFragment and pushFragment before every transaction and by the connector and
     * PDF callbacks, which is what ends the touch lock set by progressShow.
     */
    @Override
    public void progressDismiss() {
        SVProgressHUD.dismiss(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * An item with aliasId above 0 takes the sub-items of the aliased content, searched across the
     * whole content tree; its other fields are kept. The alias id must resolve, since the lookup
     * result is read without a null check.
     */
    protected SynContentResponse manageAliasForItem(SynContentResponse item) {
        if (item.aliasId > 0) {
            SynContentResponse itemAlias = this.getContentById(item.aliasId);
            item.items = itemAlias.items;
        }

        return item;
    }

    /**
     * When filterCategory is above 0, item.items is replaced by a new list of the sub-items whose
     * filterValue and filterCategory both equal the parent's. E.g. a parent with category 3 and
     * value 5 keeps a child with (3, 5) and drops children with (3, 6) or (2, 5). A filterCategory
     * of 0 or less leaves the list untouched.
     */
    protected SynContentResponse filterSubItemsForItem(SynContentResponse item) {
        if (item.filterCategory > 0) {
            ArrayList<SynContentResponse> itemsFiltered = new ArrayList<SynContentResponse>();
            for (int i = 0; i < item.items.size(); i++) {
                SynContentResponse subItem = item.items.get(i);
                if (subItem.filterValue == item.filterValue && subItem.filterCategory == item.filterCategory) {
                    itemsFiltered.add(subItem);
                }
            }

            item.items = itemsFiltered;
        }

        return item;
    }

    /**
     * Reports a connector load: the contents with a null error on success, or null contents with
     * the error.
     */
    public interface ILoadDataFromConnector {
        public void callback(ArrayList contents, Exception e);
    }

    /**
     * Shows progress, resolves the item's connector among SynApplication.connectors and fetches
     * its contents asynchronously. On success the contents replace item.items, list_distance items
     * are sorted by distance from the current location, and the item is opened with the caller's
     * flags before the callback runs. Progress is dismissed at the end of every callback path.
     */
    @Override
    public void loadDataFromConnector(final SynContentResponse item, final boolean presentHasRoot, final boolean presentFragment, final ILoadDataFromConnector connectorCallback) {
        Log.d(TAG, "loadDataFromConnector()");

        progressShow();
        ConnectorManager manager = new ConnectorManager(getApplicationContext(), SynApplication.connectors.items, SynApplication.application.identifiant);
        SynConnectorResponse connector = manager.getConnectorById(item.connectorId);
        manager.contentFromConnector(connector, item, SynApplication.categories.items, new ConnectorManager.IContentFromConnector() {
            @Override
            public void callback(ArrayList<SynContentResponse> contents, Exception e) {
                Log.d(TAG, "loadDataFromConnector.callback()");

                if (contents != null) {

                    item.items = contents;
                    // Raised before openItem runs so that openItem takes its else branch, clears
                    // the flag and builds the fragment instead of starting another load.
                    item.overloadConnector = true;

                    //sort by distance if is list_distance type
                    if (item.categoryType.equalsIgnoreCase("list_distance")) {
                        // Sorts item.items in place; without a current location the order is left
                        // unchanged.
                        AbstractActivity.this.sortItemsByDistance(item.items, getCurrentLocation());
                    }

                    AbstractActivity.this.openItem(item, presentHasRoot, presentFragment, false);

                    if (connectorCallback != null) {
                        connectorCallback.callback(contents, null);
                    }
                }
                else if (connectorCallback != null) {
                    connectorCallback.callback(null, e);
                }

                AbstractActivity.this.progressDismiss();
            }
        });
    }

    @Override
    public Fragment openItem(SynContentResponse item) {
        return openItem(item, false, true, false);
    }
    @Override
    public Fragment openItem(SynContentResponse item, boolean presentHasRoot) {
        return openItem(item, presentHasRoot, true, false);
    }
    @Override
    public Fragment openItem(final SynContentResponse item, final boolean presentHasRoot, final boolean presentFragment, boolean fromRoot) {
        Log.d(TAG, "openItem(SynContentResponse item, boolean presentHasRoot, boolean presentFragment)");

        // The rebuild runs before the null check below, so fromRoot requires a non-null item.
        if (fromRoot) {
            buildNavigationStackToItem(item);
        }

        Fragment fragment = null;

        //valid param
        if (item == null || item.type == null) {
            return null;
        }

        /* LOAD CONTENT FROM CONNECTOR IF NOT ALREADY LOADED ******************************************* */
        if (item.overloadConnector == false && item.connectorId > 0 && SynApplication.connectors != null) {
            // Connector content loads once per open. The flag is raised, the load starts, and this
            // call re-enters openItem with presentFragment false; that call sees the flag, clears
            // it and returns an unpresented fragment. When the load ends, the callback raises the
            // flag again and opens the item with the caller's flags, which clears it once more and
            // presents the filled fragment.
            item.overloadConnector = true;
            this.loadDataFromConnector(item, presentHasRoot, presentFragment, null);
            fragment = this.openItem(item, presentHasRoot, false, false);
            return fragment;
        }
        else if (item.overloadConnector) {
            item.overloadConnector = false;
        }
        /* ********************************************************************************************* */

        /* MANAGE PROTECTED CONTENT ********************************************************************************************* */
        if (item.accessibility != null && item.accessibility.equalsIgnoreCase("protege")) {
            // For "protege" content, a logged-in mobinaute gets the protected-content alert, while
            // a guest gets an alert whose cancelClick answer opens the login screen with this
            // item's id remembered; both cases return null at once.
            if (SynApplication.mobinaute != null) {
                alertContentProtected();
                return null;
            }
            else {
                Tools.showAlert(this, R.string.alert_protected_title, R.string.alert_protected_connexion_message, R.string.button_ok, R.string.login_button, true, new Tools.IAlertCallback() {
                    @Override
                    public void response(boolean cancelClick, boolean okClick) {
                        if (cancelClick) {
                            AbstractActivity.this.showLogin(AbstractActivity.this, item.identifiant);
                        }
                    }
                });
                return null;
            }
        }
        /* *************************************************************************************************************** */

        /* MANAGE CONTENT TYPES ********************************************************************************************* */
        //STYLE - PAGE
        if (item.type.equalsIgnoreCase("page")) {
            fragment = this.openPage(item, presentHasRoot, presentFragment);
        }
        //STYLE - CATEGORY
        else if (item.type.equalsIgnoreCase("category")) {
            fragment = this.openCategory(item, presentHasRoot, presentFragment);
        }
        //STYLE - FORM
        else if (item.type.equalsIgnoreCase("form")) {

            //CHECK - IS SINGLE ANSWER FOR FORM ?
            if (item.form.isAlreadyAnswered) {
                // An already answered form is refused with a crouton over the visible fragment's
                // root view; any exception is logged and falls back to an alert built from the
                // mail strings. item.form must be non-null here.
                try {
                    AbstractFragment currentFragment = (AbstractFragment) getVisibleFragment();
                    if (currentFragment != null) {
                        ViewGroup currentFragmentRootView = (ViewGroup) currentFragment._rootView;
                        if (currentFragmentRootView != null) {
                            Tools.displayCrouton(this, R.string.error_single_answer, Style.ALERT, currentFragmentRootView);
                        }
                    }
                }
                catch(Exception ex) {
                    if (ex != null) {
                        Log.e(TAG, ex.getMessage() + " || " + ex.getCause());
                        Tools.showAlert(this, R.string.mail_title, R.string.mail_problem);
                    }
                }
                return null;
            }

            fragment = this.openForm(item.form, item.title, presentHasRoot, presentFragment, false);
        }
        //STYLE - IDENTIFICATION
        else if (item.type.equalsIgnoreCase("identification")) {
            // Both branches open the shared profile form as a profile form; a logged-in mobinaute
            // sees it titled with the item's subtitle, a guest with the item's title.
            if (SynApplication.mobinaute != null) {
                fragment = this.openForm(SynApplication.profilForm, item.subtitle, presentHasRoot, presentFragment, true);
            }
            else {
                fragment = this.openForm(SynApplication.profilForm, item.title, presentHasRoot, presentFragment, true);
            }
        }
        //STYLE - LIST_MAP
        else if (item.type.equalsIgnoreCase("list_map")) {
            fragment = this.openListMap(item, presentHasRoot, presentFragment);
        }
        //STYLE - PHOTO
        else if (item.type.equalsIgnoreCase("photo")) {
            openPhoto(item, presentHasRoot);
        }
        //STYLE - LOCATION
        else if (item.type.equalsIgnoreCase("location")) {
            fragment = this.openLocation(item, presentHasRoot, presentFragment);
        }
        //STYLE - WEB
        else if (item.type.equalsIgnoreCase("web")) {
            // A web URL containing ".pdf" anywhere is downloaded and shown as a PDF; any other web
            // item opens in the web view fragment. Both paths display a fragment yet leave the
            // return value null.
            if (item.webUrl != null && item.webUrl.contains(".pdf")) {
                this.openPdf(item, presentHasRoot);
            }
            else {
                openWebSite(item, presentHasRoot);
            }
        }
        //STYLE - PDF
        else if (item.type.equalsIgnoreCase("pdf")) {
            openPdf(item, presentHasRoot);
        }
        //STYLE - YOUTUBE_VIDEO
        else if (item.type.equalsIgnoreCase("video")) {
            openVideo(item);
        }
        //STYLE - MAP
        else if (item.type.equalsIgnoreCase("map")) {
            fragment = this.openMap(item, presentHasRoot, presentFragment);
        }
        //STYLE - QRCODE
        else if (item.type.equalsIgnoreCase("qrcode")) {
            // Camera access is requested through Dexter with a composite listener: the dialog
            // listener explains a denial, the callback listener opens the scanner. On grant the
            // HUD is shown, the QR fragment opens 1000 ms later through a Handler on the calling
            // thread's looper, and the HUD is dismissed; openItem still returns null.
            PermissionListener dialogPermissionsListener = DialogOnDeniedPermissionListener.Builder
                    .withContext(this)
                    .withTitle("Permission")
                    .withMessage(R.string.permission_denied)
                    .withButtonText(android.R.string.ok)
                    .build();
            final AbstractActivity activity = this;
            PermissionListener callbackSinglePermissionListener = new PermissionListener() {
                @Override
                public void onPermissionGranted(PermissionGrantedResponse response) {
                    SVProgressHUD.showInView(activity, false);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AbstractActivity.this.openQrCode(item, presentHasRoot, presentFragment);
                            SVProgressHUD.dismiss(activity);
                        }
                    }, 1000);


                }

                @Override
                public void onPermissionDenied(PermissionDeniedResponse response) {
                    Toast.makeText(AbstractActivity.this, R.string.permission_denied, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                }
            };

            PermissionListener compositePermissionsListener = new CompositePermissionListener(callbackSinglePermissionListener, dialogPermissionsListener);
            Dexter.withActivity(this)
                    .withPermission(Manifest.permission.CAMERA)
                    .withListener(compositePermissionsListener)
                    .check();
        }
        //STYLE - SEARCH
        else if (item.type.equalsIgnoreCase("search")) {
            fragment = this.openSearch(item, presentHasRoot, presentFragment);
        }
        //STYLE - BEACONS
        else if (item.type.equalsIgnoreCase("beacons")) {
            fragment = this.openBeacons(item, presentHasRoot, presentFragment);
        }
        //STYLE - FAVORITE
        else if (item.type.equalsIgnoreCase("favorite")) {
            fragment = this.openFavorite(item, presentHasRoot, presentFragment);
        }
        /* ********************************************************************************************* */

        return fragment;
    }

    /**
     * Clears the back stack, collects the item's ancestors by following parentId through
     * getContentById, and reverses them so the top-level ancestor comes first. One transaction is
     * committed per ancestor: the first is added as the root without a back stack entry, each
     * later one replaces it and is recorded. E.g. C under B under A (parentId 0) collects [B, A],
     * reversed to [A, B]; A is added, B replaces it and is pushed, and openItem then presents C.
     */
    private void buildNavigationStackToItem(SynContentResponse item) {

        //reset stack
        this.resetBackStack();

        //get all parents
        ArrayList<SynContentResponse> parents = new ArrayList<SynContentResponse>();
        SynContentResponse parent = item;
        // Every parentId must resolve, and every ancestor must be of a type for which openItem
        // returns a fragment, since the result is used without a null check.
        while (parent.parentId > 0) {
            parent = getContentById(parent.parentId);
            parents.add(parent);
        }

        Collections.reverse(parents);

        //rebuild stack
        for (int i = 0; i < parents.size(); i++) {
            SynContentResponse currentItem = parents.get(i);
            FragmentTransaction tr = _fragManager.beginTransaction();
            if (i == 0) {
                Fragment frag = this.openItem(currentItem, true, false, false);
                tr.add(R.id.flMainContent, frag, frag.toString());
            }
            else {
                Fragment frag = this.openItem(currentItem, false, false, false);
                tr.replace(R.id.flMainContent, frag, frag.toString());
                tr.addToBackStack(frag.toString());
            }
            tr.commit();
        }
    }

    /**
     * Pattern shared by the open* builders: create the fragment with its factory, present it only
     * when presentFragment is true, as root or pushed per presentHasRoot, and return it either way
     * so callers such as buildNavigationStackToItem can commit it themselves.
     */
    @Override
    public Fragment openPage(SynContentResponse item, boolean presentHasRoot, boolean presentFragment) {
        PageFragment fragment = PageFragment.newInstance(item);
        if (presentFragment) {
            displayFragment(fragment, presentHasRoot);
        }
        return fragment;
    }

    @Override
    public Fragment openCategory(SynContentResponse item, boolean presentHasRoot, boolean presentFragment) {
        CategoryFragment fragment = CategoryFragment.newInstance(item);
        if (presentFragment) {
            displayFragment(fragment, presentHasRoot);
        }
        return fragment;
    }

    /**
     * Always pushed onto the back stack, never set as root.
     */
    public Fragment openLogin() {
        LoginFragment fragment = LoginFragment.newInstance(this.getApplicationContext());
        displayFragment(fragment, false);
        return fragment;
    }

    /**
     * isProfilForm is passed to the fragment, which openItem sets true only for identification
     * items.
     */
    @Override
    public Fragment openForm(SynFormResponse form, String formTitle, boolean presentHasRoot, boolean presentFragment, boolean isProfilForm) {
        FormRecyclerFragment fragment = FormRecyclerFragment.newInstance(form, formTitle, isProfilForm);
        if (presentFragment) {
            displayFragment(fragment, presentHasRoot);
        }
        return fragment;
    }

    @Override
    public Fragment openListMap(SynContentResponse item, boolean presentHasRoot, boolean presentFragment) {
        ListMapFragment fragment = ListMapFragment.newInstance(item);
        if (presentFragment) {
            displayFragment(fragment, presentHasRoot);
        }
        return fragment;
    }

    /**
     * presentHasRoot is not used because the photo opens in a separate activity; an empty mediaUrl
     * does nothing.
     */
    @Override
    public void openPhoto(SynContentResponse item, boolean presentHasRoot) {
        if (Tools.stringNotEmpty(item.mediaUrl)) {
            displayPhoto(item.mediaUrl, item.title);
        }
    }

    /**
     * A null or empty gallery is ignored.
     */
    @Override
    public void openGallery(ArrayList<SynContentResponse> gallery, int currentGalleryIndex) {
        if (gallery != null && gallery.size() > 0) {
            displayPhotoGallery(gallery, currentGalleryIndex);
        }
    }

    @Override
    public void displayPhoto(String url, String title) {
        // Builds the full image URL from the relative path with Tools and the current application,
        // then starts the viewer without transition animation, passing photo_url and title.
        String mediaURL = Tools.buildSolvarixPathImageUrl(SynApplication.application, url);
        Intent photoActivity = new Intent(this, PhotoViewerActivity.class);
        photoActivity.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        photoActivity.putExtra("photo_url", mediaURL);
        photoActivity.putExtra("title", title);
        startActivity(photoActivity);
    }

    @Override
    public void displayPhotoGallery(ArrayList<SynContentResponse> gallery, int currentGalleryIndex) {

        // Sends the gallery as one JSON string under "items", with from_form false and the index
        // of the photo to show first.
        Intent photoActivity = new Intent(this, PhotoViewerActivity.class);
        // the responses' own fields only: Sugar's id would clash with theirs
        com.google.gson.Gson gson = new com.google.gson.GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String list = gson.toJson(gallery);

        photoActivity.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        photoActivity.putExtra("items", list);
        photoActivity.putExtra("from_form", false);
        photoActivity.putExtra("currentGalleryIndex", currentGalleryIndex);
        startActivity(photoActivity);
    }

    @Override
    public Fragment openMap(SynContentResponse item, boolean presentHasRoot, boolean presentFragment) {
        MapFragment fragment = MapFragment.newInstance(item);
        if (presentFragment) {
            displayFragment(fragment, presentHasRoot);
        }
        return fragment;
    }

    @Override
    public Fragment openLocation(SynContentResponse item, boolean presentHasRoot, boolean presentFragment) {
        LocationFragment fragment = LocationFragment.newInstance(item);
        if (presentFragment) {
            displayFragment(fragment, presentHasRoot);
        }
        return fragment;
    }

    @Override
    public Fragment openSearch(SynContentResponse item, boolean presentHasRoot, boolean presentFragment) {
        SearchFragment fragment = SearchFragment.newInstance(item);
        if (presentFragment) {
            displayFragment(fragment, presentHasRoot);
        }
        return fragment;
    }

    @Override
    public Fragment openBeacons(SynContentResponse item, boolean presentHasRoot, boolean presentFragment) {
        BeaconsFragment fragment = BeaconsFragment.newInstance(item);
        if (presentFragment) {
            displayFragment(fragment, presentHasRoot);
        }
        return fragment;
    }

    @Override
    public Fragment openQrCode(SynContentResponse item, boolean presentHasRoot, boolean presentFragment) {
        // The QR fragment built from an item; openQrCodeFromForm below builds it with a scan
        // callback instead.
        QRCodeFragment fragment = QRCodeFragment.newInstance(item);
        if (presentFragment) {
            displayFragment(fragment, presentHasRoot);
        }
        return fragment;
    }

    @Override
    public Fragment openQrCodeFromForm(boolean presentHasRoot, boolean presentFragment, QRCodeFragment.IScanCallback callback) {
        QRCodeFragment fragment = QRCodeFragment.newInstance(callback);
        if (presentFragment) {
            displayFragment(fragment, presentHasRoot);
        }
        return fragment;
    }

    @Override
    public Fragment openFavorite(SynContentResponse item, boolean presentHasRoot, boolean presentFragment) {
        FavoriteFragment fragment = FavoriteFragment.newInstance(item);
        if (presentFragment) {
            displayFragment(fragment, presentHasRoot);
        }
        return fragment;
    }

    /**
     * Fragment built with hideToolbar, which openWebSite(String, String, boolean) below does not
     * offer.
     */
    @Override
    public Fragment openWebSite(SynContentResponse item, String url, String title, boolean hideToolbar, boolean presentHasRoot, boolean presentFragment) {
        WebBrowserFragment fragment = WebBrowserFragment.newInstance(item, url, title, hideToolbar);
        if (presentFragment) {
            displayFragment(fragment, presentHasRoot);
        }
        return fragment;
    }

    /**
     * webUrl wins over mediaUrl, and mediaUrl is passed unchanged here, unlike displayPhoto and
     * openPdf, which first build a full URL from it. With neither set, nothing opens.
     */
    @Override
    public void openWebSite(SynContentResponse item, boolean presentHasRoot) {
        if (Tools.stringNotEmpty(item.webUrl)) {
            this.openWebSite(item.webUrl, item.title, presentHasRoot);
        }
        else if (Tools.stringNotEmpty(item.mediaUrl)){
            this.openWebSite(item.mediaUrl, item.title, presentHasRoot);
        }
    }

    /**
     * Always pushed, never set as root; postData and the callback are handed to the browser
     * fragment.
     */
    @Override
    public Fragment openWebSite(SynContentResponse item, String postData, boolean hideToolbar, WebBrowserFragment.IWebBrowserResponse callback) {
        WebBrowserFragment fragment = WebBrowserFragment.newInstance(item, postData, hideToolbar, callback);
        displayFragment(fragment, false);
        return fragment;
    }

    /**
     * Always displayed, since this overload has no presentFragment flag.
     */
    @Override
    public Fragment openWebSite(String url, String title, boolean presentHasRoot) {
        WebviewFragment fragment = WebviewFragment.newInstance(url, title);
        displayFragment(fragment, presentHasRoot);
        return fragment;
    }

    /**
     * A beacon linked to content (contentId above 0) opens that item through openItem, returning
     * null if the content tree is not loaded or the id is not found. A beacon without content
     * shows its detail fragment with the measured distance.
     */
    @Override
    public Fragment openBeaconCampaign(SynBeaconResponse beacon, double distance, boolean presentHasRoot) {
        Fragment fragment = null;

        if (beacon != null) {
            if (beacon.contentId > 0) {
                if (SynApplication.content != null && SynApplication.content.items != null) {
                    SynContentResponse item = getContentById(beacon.contentId, SynApplication.content.items);
                    if (item != null) {
                        fragment = this.openItem(item, presentHasRoot);
                    }
                }
            }
            else {
                fragment = BeaconDetailFragment.newInstance(beacon, distance);
                this.displayFragment(fragment, presentHasRoot);
            }
        }

        return fragment;
    }

    /**
     * Shows progress at once, picks the document URL (mediaUrl turned into a full URL by Tools,
     * else webUrl, else an empty string) and downloads it. The callback dismisses progress before
     * showing PdfFragment on the local path, or an alert when an error is reported or no path
     * comes back.
     */
    @Override
    public void openPdf(final SynContentResponse item, final boolean presentHasRoot) {
        progressShow();
        String docURL = "";
        if (Tools.stringNotEmpty(item.mediaUrl)) {
            docURL = Tools.buildSolvarixPathImageUrl(SynApplication.application, item.mediaUrl);
        }
        else if (Tools.stringNotEmpty(item.webUrl)) {
            docURL = item.webUrl;
        }

        Tools.downloadFile(this.getApplicationContext(), docURL, true, new Tools.IDownloadFile() {
            @Override
            public void response(String path, String error) {
                AbstractActivity.this.progressDismiss();
                if (error == null && path != null) {
                    PdfFragment fragment = PdfFragment.newInstance(item, path);
                    AbstractActivity.this.displayFragment(fragment, presentHasRoot);
                }
                else {
                    Tools.showAlert(AbstractActivity.this, R.string.alert_pdf_title, R.string.alert_pdf_msg);
                }
            }
        });
    }

    @Override
    public void openVideo(SynContentResponse item) {
        if (Tools.stringNotEmpty(item.youtubeUrl)) {
            this.openYoutubeVideo(item.youtubeUrl);
        }
    }

    /**
     * Starts the YouTube player activity only when Tools can extract a video id; an unrecognised
     * URL does nothing, and any exception is shown as a long toast with message and cause.
     */
    @Override
    public void openYoutubeVideo(String url) {
        if  (url != null && url.length() > 0) {
            try {
                String videoIdentifier = Tools.extractYoutubeIdentifier(url);
                if (videoIdentifier != null) {
                    Intent intent = new Intent(AbstractActivity.this, YouTubePlayerActivity.class);
                    intent.putExtra("video_id", videoIdentifier);
                    intent.putExtra("player_style", YouTubePlayer.PlayerStyle.DEFAULT);
                    intent.putExtra("orientation", Orientation.AUTO);
                    intent.putExtra("show_audio_ui", true);
                    intent.putExtra("handle_error", true);
                    // FLAG_ACTIVITY_NEW_TASK is set on the player intent.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
            catch(Exception e) {
                if (e != null) {
                    Toast.makeText(this.getApplicationContext(), e.getMessage() + " || " + e.getCause(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Asks for confirmation, then requests CALL_PHONE through Dexter whatever the answer. The call
     * is placed with ACTION_CALL on the number formatted by Tools only when okClick is true and
     * the permission is granted; a denial shows a toast and the dialog listener.
     */
    @Override
    public void openPhoneNumber(final String phone) {
        if (Tools.stringNotEmpty(phone)) {
            try {
                Tools.showAlert(this, R.string.phone_title, R.string.phone_really_want, R.string.button_yes, R.string.button_no, true, new Tools.IAlertCallback() {
                    @Override
                    public void response(boolean cancelClick, final boolean okClick) {

                        PermissionListener dialogPermissionsListener = DialogOnDeniedPermissionListener.Builder
                                .withContext(AbstractActivity.this)
                                .withTitle("Permission")
                                .withMessage(R.string.permission_denied)
                                .withButtonText(android.R.string.ok)
                                .build();

                        PermissionListener callbackSinglePermissionListener = new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                if (okClick) {
                                    String phoneLink = Tools.formatPhoneNumber(phone);
                                    AbstractActivity.this.startActivity(new Intent("android.intent.action.CALL", Uri.parse(phoneLink)));
                                }
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                Toast.makeText(AbstractActivity.this, R.string.permission_denied, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            }
                        };

                        PermissionListener compositePermissionsListener = new CompositePermissionListener(callbackSinglePermissionListener, dialogPermissionsListener);
                        Dexter.withActivity(AbstractActivity.this)
                                .withPermission(Manifest.permission.CALL_PHONE)
                                .withListener(compositePermissionsListener)
                                .check();
                    }
                });
            }
            catch(Exception e) {
                if (e != null) {
                    Toast.makeText(this.getApplicationContext(), e.getMessage() + " || " + e.getCause(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Uses ACTION_SENDTO with a mailto URI, adding the activity item's title as subject when set.
     * When no app handles the intent, startActivity throws ActivityNotFoundException, which the
     * catch turns into the mail alert.
     */
    @Override
    public void openMailContact(String mail) {
        if (Tools.stringNotEmpty(mail)) {
            try {
                Uri mailTo = Uri.parse("mailto:" + mail);
                Intent intent = new Intent(Intent.ACTION_SENDTO,  mailTo);

                if (item != null && item.title != null) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, item.title);
                }

                startActivity(intent);
            }
            catch(Exception e) {
                if (e != null) {
                    Log.e(TAG, e.getMessage() + " || " + e.getCause());
                    Tools.showAlert(this, R.string.mail_title, R.string.mail_problem);
                }
            }
        }
    }


    /**
     * The URL is opened with ACTION_VIEW only after the user confirms with okClick.
     */
    @Override
    public void openApp(final String urlApp) {
        if (Tools.stringNotEmpty(urlApp)) {

            try {
                Tools.showAlert(this, R.string.app_install_title, R.string.app_install_really_want, R.string.button_yes, R.string.button_no, true, new Tools.IAlertCallback() {
                    @Override
                    public void response(boolean cancelClick, boolean okClick) {
                        if (okClick) {
                            AbstractActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlApp)));
                        }
                    }
                });
            }
            catch(Exception e) {
                if (e != null) {
                    Log.e(TAG, e.getMessage() + " || " + e.getCause());
                    Toast.makeText(this.getApplicationContext(), e.getMessage() + " || " + e.getCause(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /* IFRAGMENTLISTENER
     ***********************************************************************************************/

    /* FRAGMENT METHODS
     ***********************************************************************************************/
    public void displayFragment(Fragment fragment, boolean presentHasRoot) {
        // True makes the fragment the new root after clearing the back stack; false pushes it so
        // back returns to the current fragment.
        if (presentHasRoot) {
            this.setRootFragment(fragment);
        }
        else {
            this.pushFragment(fragment);
        }
    }

    /**
     * True when there are no back stack entries, i.e. the fragment shown is the root set by
     * setRootFragment or the first fragment added by buildNavigationStackToItem.
     */
    public boolean rootFragmentDisplayed() {
        int entryCount = _fragManager.getBackStackEntryCount();
        return (entryCount == 0);
    }

    /**
     * Scans the manager's fragment list from the end and returns the last non-null
     * AbstractFragment; null entries and other fragment types are skipped, and null is returned
     * when none is found.
     */
    public AbstractFragment getCurrentAbstractFragment() {
        List<Fragment> fragments =  _fragManager.getFragments();
        if (fragments != null && fragments.size() > 0) {
            for(int i = fragments.size() - 1; i >= 0; i--) {
                Fragment lastFragment = fragments.get(i);
                if (lastFragment != null && lastFragment instanceof AbstractFragment) {
                    return (AbstractFragment)lastFragment;
                }
            }
        }
        return null;
    }

    /**
     * Same backward scan without the type test, so any fragment type can be returned.
     */
    public Fragment getCurrentFragment() {
        List<Fragment> fragments =  _fragManager.getFragments();
        if (fragments != null && fragments.size() > 0) {
            for(int i = fragments.size() - 1; i >= 0; i--) {
                Fragment lastFragment = fragments.get(i);
                if (lastFragment != null) {
                    return lastFragment;
                }
            }
        }

        return null;
    }

    /**
     * Scans from the start instead and returns the first fragment that is visible and an
     * AbstractFragment.
     */
    public AbstractFragment getVisibleAbstractFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible() && fragment instanceof AbstractFragment) {
                    return (AbstractFragment)fragment;
                }
            }
        }

        return null;
    }

    /**
     * Uses the same test as getVisibleAbstractFragment, so it only returns AbstractFragment
     * instances, typed as Fragment; openItem relies on this when it casts the result.
     */
    public Fragment getVisibleFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible() && fragment instanceof AbstractFragment) {
                    return fragment;
                }
            }
        }

        return null;
    }

    /**
     * Dismisses progress, clears the back stack, then replaces the container content without
     * recording an entry, so the new fragment becomes the root. Exceptions are logged and the
     * fragment is not shown; a null fragment does nothing.
     */
    private void setRootFragment(Fragment fragment) {
        if (fragment != null) {
            try {

                progressDismiss();
                FragmentTransaction transaction = _fragManager.beginTransaction();
                // The pop is queued before this replace is committed, so it runs first and the
                // replace is not itself popped.
                resetBackStack();
                transaction.replace(R.id.flMainContent, fragment);
                transaction.commit();
            }
            catch(Exception e) {
                if (e != null) {
                    Log.e(TAG + " setRootFragment", e.getMessage() + " || " + e.getCause());
                }
            }
        }
    }

    /**
     * Replaces the container content and records the step on the back stack under the fragment's
     * toString, so back restores the previous fragment. executePendingTransactions runs it at
     * once, so code right after a push, such as getCurrentFragment, already sees the new fragment.
     */
    private void pushFragment(Fragment fragment) {
        if (fragment != null ) {

            progressDismiss();
            FragmentTransaction transaction = _fragManager.beginTransaction();

            //animation appear
            if (!(fragment instanceof QRCodeFragment)) {
                // The QR scanner appears without animation; every other push gets the slide enter
                // and exit pair, with the reverse pair used when it is popped.
                transaction.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit, R.anim.slide_right_enter, R.anim.slide_right_exit);
            }

            transaction.replace(R.id.flMainContent, fragment);
            transaction.addToBackStack(fragment.toString());
            transaction.commit();

            _fragManager.executePendingTransactions();
        }
    }

    public void popFragment() {
        // Pops synchronously, so the previous fragment is back in the container when this returns;
        // it returns without change when the stack is empty.
        _fragManager.popBackStackImmediate();
    }

    /**
     * Walks the fragment list from the end, skips the first AbstractFragment met, refreshes the
     * second one's action bar title and detach state, then stops. With fewer than two
     * AbstractFragments nothing happens. E.g. a list [Category, Page] counts Page and refreshes
     * Category.
     */
    @Override
    public void updateCurrentFragment() {
        if (_fragManager != null) {
            List<Fragment> frags = _fragManager.getFragments();

            if (frags != null) {
                int count = 0;
                for (int i = frags.size() - 1; i >= 0; i--) {
                    Fragment frag = frags.get(i);
                    if (frag != null && frag instanceof AbstractFragment) {
                        if (count != 0) {
                            ((AbstractFragment)frag).updateActionBarTitle();
                            ((AbstractFragment) frag).refreshOnDetach();
                            return;
                        }
                        count++;
                    }
                }
            }
        }
    }

    protected void resetBackStack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry; the pop is queued, not run
        // at once.
        _fragManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
    /* FRAGMENT METHODS
    ***********************************************************************************************/


    /* ADAPTIVE METHODS
     ***********************************************************************************************/
    @Override
    public ArrayList<SynContentResponse> getSubItems(SynContentResponse item) {
        // Only visible sub-items; null when the item or its items list is null.
        return (item != null) ? filterVisibleItems(item.items) : null;
    }

    @Override
    public ArrayList<SynContentResponse> getSubItems() {
        // Same filtering applied to the activity's own item field.
        return (item != null) ? filterVisibleItems(item.items) : null;
    }

    /**
     * Returns a new list of the non-null elements whose isVisible converts to true through
     * Tools.booleanFromInt. Null input gives null, empty input an empty list. Elements are cast,
     * so the raw list must hold SynContentResponse objects.
     */
    public ArrayList<SynContentResponse> filterVisibleItems(ArrayList items) {
        ArrayList<SynContentResponse> list = null;

        if (items != null) {
            list = new ArrayList<SynContentResponse>();
            for (int i = 0; i < items.size(); i++) {
                SynContentResponse item = (SynContentResponse) items.get(i);
                if (item != null) {
                    if (Tools.booleanFromInt(item.isVisible)) {
                        list.add(item);
                    }
                }
            }
        }

        return list;
    }

    @Override
    public SynContentResponse getContentById(int identifiant) {
        // Searches the whole loaded content tree; returns null while the tree is not loaded.
        if (SynApplication.content != null && SynApplication.content.items != null) {
            return this.getContentById(identifiant, SynApplication.content.items);
        }

        return null;
    }

    @Override
    public SynContentResponse getContentById(int id, ArrayList items) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                SynContentResponse result = (SynContentResponse)items.get(i);

                if (result.identifiant == id) {
                    return result;
                }

                if (result.items != null && result.items.size() > 0) {
                    result = getContentById(id, result.items);
                    if (result != null) {
                        return result;
                    }
                }
            }
        }

        return null;
    }

    /* Checks recursively whether a favorite content exists in the items */
    public boolean contentHasFavoriteSystemEnabled(ArrayList<SynContentResponse> items) {
        // Returns true at the first item typed "favorite" at any depth; items with a null type are
        // still searched through their sub-items.
        if (items != null) {
            for(SynContentResponse item : items) {
                if (item.type != null && item.type.equalsIgnoreCase("favorite")) {
                    return true;
                }
                else {
                    if (item.items != null && item.items.size() > 0) {
                        boolean result = this.contentHasFavoriteSystemEnabled(item.items);
                        if (result == true) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }
    /* ADAPTIVE METHODS
     ***********************************************************************************************/

    /* UTILS METHODS
     ***********************************************************************************************/

    @Override
    public ArrayList<SynContentResponse> sortItemsByDistance(ArrayList<SynContentResponse> items, Location currentLocation) {
        // Stores each item's distance in metres from currentLocation (Location.distanceTo), then
        // sorts the same list in place with ContentComparator and returns it. Without a location
        // or a list, nothing changes.
        if (currentLocation != null && items != null) {
            for (int i = 0; i < items.size(); i++) {
                SynContentResponse item = items.get(i);

                double latitude = 0.0;
                double longitude = 0.0;
                // Null or unparsable coordinates keep 0.0, and if only longitude fails the parsed
                // latitude stays; such items are measured to that point instead of being skipped.
                try {
                    latitude = Double.parseDouble(item.addressLat);
                    longitude = Double.parseDouble(item.addressLng);
                } catch (Exception e) {
                    Log.d(TAG, "" + e.getLocalizedMessage());
                }

                // The provider name only labels the Location object; it does not affect the
                // distance.
                Location destinationLocation = new Location("item_location_" + i);
                destinationLocation.setLatitude(latitude);
                destinationLocation.setLongitude(longitude);

                double distance = currentLocation.distanceTo(destinationLocation);
                item.distance = distance;
            }

            Collections.sort(items, new ContentComparator());
        }
        return items;
    }

    @Override
    public ArrayList<SynContentResponse> searchItems(ArrayList<SynContentResponse> items, String keywords, boolean isRecursive) {
        // Collects visible items whose title, subtitle, keyword, content or address fields contain
        // the keywords, each tested by Tools with the flag true, followed by matches from their
        // sub-items when recursive. Invisible items are skipped together with their whole subtree,
        // and the result is in pre-order, a matching parent before its matching descendants. Null
        // items or keywords give an empty list.
        ArrayList<SynContentResponse> result = new ArrayList<SynContentResponse>();

        if (items != null && keywords != null) {
            for (SynContentResponse item: items) {
                if (Tools.booleanFromInt(item.isVisible)) {
                    if ( Tools.stringContainsSubString(item.title, keywords, true) ||
                            Tools.stringContainsSubString(item.subtitle, keywords, true) ||
                            Tools.stringContainsSubString(item.keyword, keywords, true) ||
                            Tools.stringContainsSubString(item.content, keywords, true) ||
                            Tools.stringContainsSubString(item.addressStreet1, keywords, true) ||
                            Tools.stringContainsSubString(item.addressStreet2, keywords, true) ||
                            Tools.stringContainsSubString(item.addressCity, keywords, true) ||
                            Tools.stringContainsSubString(item.addressZip, keywords, true) ||
                            Tools.stringContainsSubString(item.addressCountry, keywords, true)) {
                        result.add(item);
                    }

                    if (isRecursive && item.items != null && item.items.size() > 0) {
                        ArrayList<SynContentResponse> subResult = searchItems(item.items, keywords, isRecursive);
                        result.addAll(subResult);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Uses the view's current width as icon size, which is 0 before the view is laid out.
     */
    public IconicsDrawable imageIconGenerator(String iconName, View view, int color) {
        return imageIconGenerator(iconName, view.getWidth(), color);
    }

    public IconicsDrawable imageIconGenerator(String iconName, int size, int color) {
        return Tools.imageIconGenerator(this, iconName, size, color);
    }

    @Override
    public CustomLinkMovementMethod getTextViewClickListener(){
        CustomLinkMovementMethod linkMovementMethod = CustomLinkMovementMethod.getInstance();
        linkMovementMethod.setOnLinkListener(new CustomLinkMovementMethod.OnLinkListener() {
            @Override
            public void response(URLSpan link) {
                String url = link.getURL();

                //open url link
                if (Tools.isUrlString(url)) {
                    AbstractActivity.this.openWebSite(url, null, false);
                }
                //open item detail
                else if (url.startsWith("item://")) {
                    try {
                        String itemId = Tools.splitAndReturnAtIndex(url, "://", 1);
                        int id = Integer.parseInt(itemId);

                        SynContentResponse itemSearch = AbstractActivity.this.getContentById(id);
                        // An id that is not in the tree gives null, which openItem rejects by
                        // returning null.
                        AbstractActivity.this.openItem(itemSearch);
                    }
                    catch(Exception e) {
                        if (e != null) {
                            Log.e(TAG, e.getMessage() + " || " + e.getCause());
                        }
                    }
                }
            }
        });

        return linkMovementMethod;
    }
    /* UTILS METHODS
     ***********************************************************************************************/

    /* AUTHENTIFICATION METHODS
     ***********************************************************************************************/
    public interface IRegisterDevice {
        public void response(boolean result);
    }

    /**
     * True comes with the non-empty items list and a null error; false comes with null items and
     * the server error when a body exists.
     */
    public interface IGetAuth {
        public void response(boolean result, ArrayList<SynContentResponse> items, String error);
    }

    /**
     * Success needs a body with success set and a non-empty result; anything else calls back false
     * with the body's error, if any. Transport failures never reach the callback: they only show a
     * web-service alert when the network is available, or a no-network alert otherwise.
     */
    @Override
    public void getAuth(String appId, String login, String password, String deviceId, final IGetAuth callback) {
        WebServiceMethods.authentification(AbstractActivity.this.getAppContext(), appId, login, password, deviceId, new retrofit2.Callback<ResultModel<ArrayList<SynContentResponse>>>() {

            @Override
            public void onResponse(Call<ResultModel<ArrayList<SynContentResponse>>> call, Response<ResultModel<ArrayList<SynContentResponse>>> response) {

                if (response != null && response.body() != null && response.body().success && response.body().result.size() > 0) {
                    if (callback != null) {
                        callback.response(true, response.body().result, null);
                    }
                }
                else {
                    if (callback != null) {
                        String error = (response != null && response.body() != null) ? response.body().error : null;
                        callback.response(false, null, error);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultModel<ArrayList<SynContentResponse>>> call, Throwable t) {
                if (Tools.isNetworkAvailable(AbstractActivity.this)) {
                    Tools.showAlert(AbstractActivity.this, R.string.ws_error_title, R.string.ws_error_default);
                }
                else {
                    Tools.showAlert(AbstractActivity.this, R.string.error_network_title, R.string.error_network_label);
                }
            }
        });
    }
    /* AUTHENTIFICATION METHODS
     ***********************************************************************************************/

    /* OPEN NEW ACTIVITY METHODS
     ***********************************************************************************************/
    public void showLogin(Activity activity, int idItemToLoad) {
        // The item id goes into SynApplication.itemToLoad before the login activity starts; the
        // activity argument only serves as the intent's context, while this activity starts it
        // with a slide-up transition.
        Intent intent = new Intent(activity, LoginActivity.class);
        SynApplication.itemToLoad = idItemToLoad;
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    protected void showAppSelection(Activity activity) {
        // Clears only the in-memory mobinaute, unlike actionLogout, which also deletes the stored
        // one.
        if (SynApplication.mobinaute != null) {
            SynApplication.mobinaute = null;
        }

        Intent intent = new Intent(activity, AppSelectorActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }
    /* OPEN NEW ACTIVITY METHODS
    ***********************************************************************************************/

    /* HIDE KEYBOARD
     ***********************************************************************************************/
    @Override
    public boolean dispatchTouchEvent( MotionEvent ev ) {
        // On finger up while a view has focus, the event is dispatched first; then the keyboard is
        // hidden and focus cleared unless the touch is within the originally focused view or focus
        // moved to another EditText. E.g. with field F focused, tapping a button leaves focus on
        // F, the point is outside F, so the keyboard closes; tapping inside F keeps it open.
        boolean ret;
        if ( ev.getAction() == MotionEvent.ACTION_UP ) {
            View v = getCurrentFocus();
            if ( v != null ) {
                ret = super.dispatchTouchEvent(ev);
                View w = getCurrentFocus();
                View scrcoords = w;
                if ( w == null ) {
                    scrcoords = v;
                }

                if (scrcoords.equals(v)) {
                    Rect r = new Rect();
                    int[] l = new int[ 2 ];
                    v.getLocationOnScreen( l );
                    // Bounds of the originally focused view in screen coordinates, compared with
                    // the event's x and y.
                    r.set( l[ 0 ], l[ 1 ], l[ 0 ] + v.getWidth(), l[ 1 ] + v.getHeight() );

                    int x = ( int ) ev.getX();
                    int y = ( int ) ev.getY();

                    if ( r.contains( x, y ) ) return ret;
                }
                else if (w instanceof EditText) {
                    return ret;
                }

                ( ( InputMethodManager ) getSystemService( Activity.INPUT_METHOD_SERVICE ) ).hideSoftInputFromWindow( scrcoords.getWindowToken(), 0 );
                scrcoords.clearFocus();
                return ret;
            }
        }
        // Other actions, and touches while nothing has focus, pass straight through.
        ret = super.dispatchTouchEvent( ev );
        return ret;
    }
    /* *******************************************************************************************/


    /* ALERT MESSGAE
     ***********************************************************************************************/
    protected void alertContentProtected() {
        // Shows both buttons, but the callback ignores which one was pressed.
        Tools.showAlert(this, R.string.alert_protected_title, R.string.alert_protected_message, R.string.button_ok, R.string.login_button, false, new Tools.IAlertCallback() {
            @Override
            public void response(boolean cancelClick, boolean okClick) {
            }
        });
    }
    /* ********************************************************************************************/

    /* CLOSE ALL PROCESS IN THE APPLICATION (STEP1)
    ***********************************************************************************************/
    public void closeApplication(final Activity activity, boolean withMessage) {

        // With a message, only okClick finishes the application; without one, the given activity
        // is finished at once.
        if (withMessage) {
            Tools.showAlert(activity, getApplication().getString(R.string.exit_title),
                    getApplication().getString(R.string.exit_message),
                    getApplication().getString(R.string.button_yes),
                    getApplication().getString(R.string.button_no),
                    true, new Tools.IAlertCallback() {
                        @Override
                        public void response(boolean cancelClick, boolean okClick) {
                            if (okClick) {
                                AbstractActivity.this.finishApplication(activity);
                            }
                        }
                    }

            );
        }
        else {
            this.finishApplication(activity);
        }
    }

    /* CLOSE ALL PROCESS IN THE APPLICATION (STEP2)
    ***********************************************************************************************/
    public void finishApplication(Activity activity) {

        // finish closes the given activity; finishAffinity (API 16 and later) also closes the
        // activities below it in the task that share its affinity, and finishAndRemoveTask (API 21
        // and later) also removes the task from recents.
        activity.finish();

        //In API 16 it works
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN){
            activity.finishAffinity();
        }


        //In API 21 it works
        if (currentapiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP){
            activity.finishAndRemoveTask();
        }
    }
    /* ********************************************************************************************/

    /* FAVORITE GESTION (PART1 - INFLATE USER INTERFACE)
     ***********************************************************************************************/
    @Override
    public void setListFavorite(SynContentResponse item, IconicsButton favorite) {
        // Sets the button to an Iconics token: "{faw_star}" when a saved favorite matches the
        // item's identifiant and app_id, "{faw_star_o}" when none matches or the identifiant is
        // not positive, and empty text when the favorite module is off. A missing appId is stamped
        // with the current application's id first, as in toggleItemFavorite.
        if (SynApplication.hasModuleFavorite && favorite != null) {
            if (item.identifiant > 0) {
                if (item.appId < 1) {
                    item.appId = SynApplication.application.identifiant;
                }

                try {
                    List<SynContentResponse> items = SynContentResponse.find(SynContentResponse.class, "identifiant = " + item.identifiant + " and app_id = " + item.appId);
                    if (items != null && items.size() > 0) {
                        favorite.setText("{faw_star}");
                    }
                    else {
                        favorite.setText("{faw_star_o}");
                    }
                }
                catch(Exception e) {
                    Log.d(TAG, e.getLocalizedMessage());
                    Tools.showAlert(this, R.string.alert_favorite_title, R.string.alert_favorite_message);
                }
            }
            else {
                favorite.setText("{faw_star_o}");
            }
        }
        else if (favorite != null) {
            favorite.setText("");
        }
    }

    /**
     * Toolbar hooks each concrete activity implements; nothing in this class calls them.
     */
    public abstract void updateActionBar();
    public abstract void showMenuButton();
    public abstract void showBackButton();
    public abstract void showCloseButton();

    /* LISTENER (BACK)
     ***********************************************************************************************/
    public interface OnBackPressedListener {
        void doBack();
    }
    /* *******************************************************************************************/

    @Override
    public void allowScreenRotation(boolean isAllowRotation) {
        // UNSPECIFIED lets the system choose the orientation; otherwise the screen is locked to
        // portrait.
        if (isAllowRotation) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        else {
            this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result is also offered to the billing processor when both the manager and its
        // processor exist.
        super.onActivityResult(requestCode, resultCode, data);

        //manage in app purschase process
        if (SynApplication.getInAppBillingManager() != null && SynApplication.getInAppBillingManager()._billingProcessor != null) {
            if (SynApplication.getInAppBillingManager()._billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void setBackPressListener(AbstractActivity activity, OnBackPressedListener onBackPressedListener, View.OnClickListener onClickListener) {
        // Stores the listener on the given activity; only a NavigationDrawerActivity also has its
        // _ibMenu button rewired to onClickListener.
        activity.setOnBackPressedListener(onBackPressedListener);

        if (activity instanceof NavigationDrawerActivity) {
            NavigationDrawerActivity act = (NavigationDrawerActivity)activity;
            act._ibMenu.setOnClickListener(onClickListener);
        }
    }
}
