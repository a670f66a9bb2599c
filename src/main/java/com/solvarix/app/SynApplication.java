/*
 * Process-wide application object that keeps the loaded app configuration, user and catalog data
 * in static fields, and starts or stops background features from them. onCreate sets up crash
 * reporting, icons and a beacon manager whose listener turns beacon events into notifications and
 * back-end logs. Once the application response is set, initBackgroundModules reads its flags to
 * start or stop location updates, beacon regions and push registration. Analytics setup also waits
 * for it and checks the package name. Preferences open once, falling back to plain shared
 * preferences. Two timers, started and cancelled around activity transitions, flag whether the app
 * went to the background and whether it stayed there too long.
 */
package com.solvarix.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mikepenz.iconics.Iconics;
import com.orm.SugarApp;
import com.securepreferences.SecurePreferences;
import com.solvarix.BuildConfig;
import com.solvarix.R;
import com.solvarix.app.libraries.Tools;
import com.solvarix.app.libraries.beacons.SynBeaconManager;
import com.solvarix.app.libraries.beacons.SynBeaconManagerListener;
import com.solvarix.app.libraries.inappbilling.InAppBillingManager;
import com.solvarix.app.libraries.pushLibrary.SynPushService;
import com.solvarix.app.services.SynArrayResponse;
import com.solvarix.app.services.SynBooleanResponse;
import com.solvarix.app.services.SynIntegerResponse;
import com.solvarix.app.services.SynService;
import com.solvarix.app.services.SynServiceAbstract;
import com.solvarix.app.services.SynServiceFunctions;
import com.solvarix.app.services.object.SynApplicationResponse;
import com.solvarix.app.services.object.SynBeaconResponse;
import com.solvarix.app.services.object.SynFormResponse;
import com.solvarix.app.services.object.SynMobinauteResponse;
import com.solvarix.app.ui.activity.navigation_drawer.NavigationDrawerActivity;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends SugarApp, the Sugar ORM application base; most state below is static and shared by every
 * component in the process.
 */
public class SynApplication extends SugarApp {
    public static final String TAG = SynApplication.class.getSimpleName();

    // -----------------------------------------------------------------------------------------------------------------
    //    Instances & Variables
    // -----------------------------------------------------------------------------------------------------------------
    public static int deviceId, itemToLoad = 0;
    /**
     * Flags read and written by other components; only their starting values are set here.
     */
    public static boolean shouldLoadData = true,
            purchaseError = false,
            modeAdmin = false,
            hasModuleFavorite = false;


    // -----------------------------------------------------------------------------------------------------------------
    //    PUBLIC INSTANCES & VARIABLES
    // -----------------------------------------------------------------------------------------------------------------
    public static int compteurNotif = 0;
    /**
     * Last fix delivered to the background location listener; null until the first update arrives.
     */
    public static Location currentLocation;

    /**
     * application holds the configuration whose flags drive initBackgroundModules, the analytics
     * setup and beacon regions; those methods do nothing while it is null.
     */
    public static SynApplicationResponse application, overloadApplication;
    /**
     * Current user; when null, beacon logs send mobinauteId 0.
     */
    public static SynMobinauteResponse mobinaute;

    public static SynArrayResponse categories, colors, connectors, content, fonts, paymentModules, styles;
    public static SynFormResponse profilForm;


    // -----------------------------------------------------------------------------------------------------------------
    //    PRIVATE INSTANCES & VARIABLES
    // -----------------------------------------------------------------------------------------------------------------
    private static SynApplication _instance;
    /**
     * Created in onCreate; the beacon helpers below still check it for null before use.
     */
    private static SynBeaconManager _beaconManager;
    /**
     * Set only when a non-null manager is passed to the setter, so it can be replaced but never
     * cleared.
     */
    private static InAppBillingManager _inAppBillingManager;
    /**
     * Location updates are requested at most once a minute and only after 50 metres of movement;
     * both limits are passed to requestLocationUpdates.
     */
    private static final long LOCATION_INTERVAL_MS = 60000;
    private static final float LOCATION_DISTANCE_M = 50;
    /**
     * Built once on the first initBackgroundLocation and reused, so locationStopMonitoring can
     * remove every request made with it.
     */
    private LocationListener _locationListener;
    /**
     * After setApplicationPreferences at most one of these two is non-null: secure preferences
     * when they open, plain shared preferences otherwise.
     */
    public static SecurePreferences _securePrefs = null;
    public static SharedPreferences _sharedPrefs = null;


    public static SynBeaconManager getBeaconManager() { return _beaconManager; }


    // -----------------------------------------------------------------------------------------------------------------
    //    Application life cycle
    // -----------------------------------------------------------------------------------------------------------------
    public SynApplication() {
        // Records the instance at construction so static helpers such as setApplicationPreferences
        // can reach a Context through getApplication.
        _instance = this;
    }

    @Override public void onCreate() {
        super.onCreate();

        // Crash reporting is set up before the rest of onCreate, so it is active for the setup
        // steps that follow.
        Fabric.with(this, new Crashlytics());

        Iconics.init(getApplicationContext());

        _beaconManager = new SynBeaconManager(getApplicationContext());
        _beaconManager.logEnabled = false;
        // The listener gets two kinds of beacon event: a built notification to show, and an action
        // to log.
        _beaconManager.setBeaconManagerListener(new SynBeaconManagerListener() {
            @Override public void hasBeaconNotification(Notification.Builder notification) {
                Intent notifyIntent = new Intent(getApplicationContext(), NavigationDrawerActivity.class);
                // SINGLE_TOP reuses the drawer activity when it is already on top instead of
                // stacking another copy.
                notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // Request code 0 with FLAG_UPDATE_CURRENT makes every beacon notification share
                // one PendingIntent and refresh its extras; FLAG_IMMUTABLE stops the receiver from
                // changing the intent.
                PendingIntent pendingIntent = PendingIntent.getActivities(
                    getApplicationContext(),
                    0,
                    new Intent[] { notifyIntent },
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );

                notification.setContentIntent(pendingIntent);

                Notification notify = notification.build();
                // Adds the default sound to whatever defaults the builder already set.
                notify.defaults |= Notification.DEFAULT_SOUND;
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Fixed id 1, so a new beacon notification replaces the one already shown rather
                // than adding another.
                manager.notify(1, notify);
            }

            /** Each beacon action is logged to the back end. */
            @Override public void logActionType(String actionType, SynBeaconResponse beacon, int distance) {
                HashMap<String, Object> parameters = new HashMap<>();
                // Without a loaded configuration the beacon's own app id is sent instead.
                parameters.put("synAppId", application != null ? application.identifiant : beacon.app_id);
                parameters.put("beaconId", beacon.id);
                parameters.put("actionType", actionType);
                parameters.put("distance", distance);
                parameters.put("deviceId", deviceId);
                parameters.put("mobinauteId", mobinaute != null ? mobinaute.identifiant : 0);
                // The callback only logs failures; the returned value is not used.
                new SynService(getApplicationContext()).logBeacon(parameters, new SynServiceFunctions.ILogBeacon() {
                    @Override public void callback(SynIntegerResponse response, Exception exception) {
                        if (exception != null) Log.e(TAG, exception.getMessage() + " || " + exception.getCause());
                    }
                });
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs in attachBaseContext so secondary dex files are loaded before
        // onCreate or any class in them is used.
        MultiDex.install(this);
    }


    // -----------------------------------------------------------------------------------------------------------------
    //    Initialization methods
    // -----------------------------------------------------------------------------------------------------------------
    public void initFlurry(String key) {
        String packageName = getApplicationContext().getPackageName();

        // Flurry starts only when the loaded application's Android identifier matches this
        // package, compared case-insensitively; with no application loaded nothing happens.
        if (application != null && application.identifierAndroid.equalsIgnoreCase(packageName)) {
            FlurryAgent.init(this, key);
        }
    }

    /**
     * Stays null until initGoogleAnalytics passes its package check, so callers must handle null.
     */
    public Tracker gaTracker;

    public void initGoogleAnalytics(String key) {
        String packageName = getApplicationContext().getPackageName();

        // Same package check as initFlurry; a second call replaces the tracker with a new one.
        if (application != null && application.identifierAndroid.equalsIgnoreCase(packageName)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            gaTracker = analytics.newTracker(key);
        }
    }

    /**
     * Call once application is loaded. Each enabled flag starts its feature and each disabled one
     * stops it, so a repeat call after the configuration changes brings services in line; push is
     * only started, never stopped here.
     */
    public void initBackgroundModules() {
        if (application != null) {
            if (application.backgroundLocationEnable) {
                initBackgroundLocation();
            }
            else {
                locationStopMonitoring();
            }

            if (application.beaconEnable) {
                // Beacons are initialised before regions are built; createRegions then stops the
                // manager and requests this app's beacons from the server.
                _beaconManager.initBeacons();
                createRegions();
            }
            else {
                stopBeacons();
            }

            if (application.pushEnable) {
                initPushNotification();
            }
        }
    }

    /** Follows the device location while the application asks for it; each new fix is sent for this device. */
    public void initBackgroundLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The listener is built once; later calls reuse the same object and register it again with
        // each enabled provider.
        if (_locationListener == null) {
            _locationListener = new LocationListener() {
                @Override public void onLocationChanged(Location location) {
                    // currentLocation is updated before the upload, so readers see the fix even if
                    // sending it fails.
                    currentLocation = location;
                    HashMap<String, Object> parameters = new HashMap<>();
                    parameters.put("deviceId", deviceId);
                    // appId falls back to 0 when the configuration is missing.
                    parameters.put("appId", application != null ? application.identifiant : 0);
                    parameters.put("latitude", location.getLatitude());
                    parameters.put("longitude", location.getLongitude());
                    new SynService(getApplicationContext()).addDeviceLocation(parameters, new SynServiceFunctions.IAddDeviceLocation() {
                        @Override public void callback(SynBooleanResponse response, Exception exception) {
                            if (exception != null) Log.e(TAG, exception.getMessage() + " || " + exception.getCause());
                        }
                    });
                }
                @Override public void onStatusChanged(String provider, int status, Bundle extras) {}
                @Override public void onProviderEnabled(String provider) {}
                @Override public void onProviderDisabled(String provider) {}
            };
        }
        try {
            // GPS and network are each requested when enabled, so fixes may come from either; if
            // neither is enabled, no updates are requested.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (manager.isProviderEnabled(provider)) {
                    // Callbacks are delivered on the main looper, so this works when called from a
                    // thread that has no looper.
                    manager.requestLocationUpdates(provider, LOCATION_INTERVAL_MS, LOCATION_DISTANCE_M, _locationListener, Looper.getMainLooper());
                }
            }
        }
        catch (SecurityException e) {
            // Without location permission requestLocationUpdates throws SecurityException; it is
            // logged and location stays off.
            Log.e(TAG, "no location permission: " + e.getMessage());
        }
    }

    /** Registers this device's push token with the back end, which gives deviceId. */
    public void initPushNotification() {
        // Reads the current token from FirebaseInstanceId at call time and hands it to
        // SynPushService with the other arguments null.
        new SynPushService(getApplicationContext()).registerDeviceTokenData(FirebaseInstanceId.getInstance().getToken(), null, null, null, null);
    }


    // -----------------------------------------------------------------------------------------------------------------
    //    Billing methods
    // -----------------------------------------------------------------------------------------------------------------
    public static void setInAppBillingManager(InAppBillingManager inAppBillingManager) {
        // A null argument is ignored, leaving the stored manager unchanged.
        if (inAppBillingManager != null) {
            _inAppBillingManager = inAppBillingManager;
        }
    }

    public static InAppBillingManager getInAppBillingManager() {
        return _inAppBillingManager;
    }


    // -----------------------------------------------------------------------------------------------------------------
    //    Beacons methods
    // -----------------------------------------------------------------------------------------------------------------
    public static void startBeacons() {
        // Static, unlike stopBeacons; scanning starts only when the manager exists and the loaded
        // configuration enables beacons.
        if (_beaconManager != null && application != null && application.beaconEnable) {
            _beaconManager.startBeacons();
        }
    }

    public void stopBeacons() {
        // The null check covers calls made before onCreate.
        if (_beaconManager != null) {
            _beaconManager.stopBeacons();
        }
    }

    /**
     * Stops the manager, then, when beacons are enabled, checks the server and fetches this app's
     * beacons to build regions; the region work finishes later, inside the callbacks.
     */
    public void createRegions() {
        if (_beaconManager == null) {
            return;
        }

        // Reinitialize regions
        _beaconManager.stopBeacons();

        if (application != null && application.beaconEnable) {
            final SynService service = new SynService(getApplicationContext());
            // The beacon request is made in this callback whatever isLive reports.
            service.serverIsLive(new SynServiceAbstract.IServerIsLive() {
                @Override
                public void callback(boolean isLive, Exception exception) {
                    HashMap<String, Object> parameters = new HashMap<>();
                    // The iOS identifier is sent empty; the package name and synAppId identify
                    // this app.
                    parameters.put("identifierIos", "");
                    parameters.put("identifierAndroid", Tools.getPackageName(getApplicationContext()));
                    parameters.put("synAppId", application.identifiant);
                    service.getBeacons(parameters, new SynServiceFunctions.IGetBeacons() {
                        @Override
                        public void callback(SynArrayResponse response, Exception exception) {
                            // On success the returned items become regions. An exception is shown
                            // as an alert under the beacons title, and an unsuccessful response
                            // without an exception is dropped.
                            if (exception == null && response.success) {
                                _beaconManager.createRegions(response.items);
                            } else if (exception != null) {
                                Tools.showAlert(getApplicationContext(), getString(R.string.beacons), exception.getLocalizedMessage());
                            }
                        }
                    });
                }
            });
        }
    }


    // -----------------------------------------------------------------------------------------------------------------
    //    Location methods
    // -----------------------------------------------------------------------------------------------------------------
    public void locationStopMonitoring() {
        // Does nothing if location was never started, since only initBackgroundLocation builds the
        // listener.
        if (_locationListener != null) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(_locationListener);
        }
    }


    // -----------------------------------------------------------------------------------------------------------------
    //    Various methods
    // -----------------------------------------------------------------------------------------------------------------
    public void getApplicationPreferences(String appSecretKey) {
        // Opens preferences only while neither store exists, so a later call with a different key
        // keeps the current store; setApplicationPreferences switches keys.
        if (_securePrefs == null && _sharedPrefs == null) {
            setApplicationPreferences(appSecretKey);
        }
    }

    /**
     * Resets both stores first, so if opening the secure store fails only plain shared preferences
     * are left in use.
     */
    public static void setApplicationPreferences(String appSecretKey) {
        _securePrefs = null;
        _sharedPrefs = null;

        try {
            // Any exception while opening the secure store is logged and falls through to the
            // plain store below.
            _securePrefs = Tools.getSecuredPreferences(getApplication().getApplicationContext(), appSecretKey);
        }
        catch (Exception e) {
            if (e != null) {
                Log.e(TAG, e.getMessage() + " || " + e.getCause());
                e.printStackTrace();
            }
        }

        if (_securePrefs == null) {
            _sharedPrefs = Tools.getSharedPreferences();
        }
    }

    /**
     * Stops beacon scanning and location updates; initBackgroundModules is what starts them again.
     */
    public void restartLoading() {
        stopBeacons();
        locationStopMonitoring();
    }

    /**
     * Returns the instance recorded by the constructor.
     */
    public static SynApplication getApplication() {
        if (_instance == null) {
            _instance = new SynApplication();
        }

        return _instance;
    }


    // -----------------------------------------------------------------------------------------------------------------
    //    Activity transition timer to check if the activity in foreground or not
    // -----------------------------------------------------------------------------------------------------------------
    private Timer mActivityBackgroundTimer;
    private TimerTask mActivityBackgroundTimerTask;
    /**
     * Allowed gap between activities: if stopActivityTransitionTimer is not called within 2000 ms
     * of the start, wasInBackground becomes true.
     */
    private final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;
    /**
     * Set from the timer's own thread; false again right after stopActivityTransitionTimer.
     */
    public boolean wasInBackground;

    /**
     * Starts two timers: after 2000 ms the app counts as backgrounded, and after
     * MAX_APPLICATION_BACKGROUND_DURATION (7200000 ms, two hours) the break time counts as passed.
     */
    public void startActivityTransitionTimer() {
        // Calls must alternate with stopActivityTransitionTimer, because these fields are
        // overwritten and only the latest timers can be cancelled.
        this.mActivityBackgroundTimer = new Timer();
        this.mActivityBackgroundTimerTask = new TimerTask() {
            @Override public void run() {
                wasInBackground = true;
            }
        };

        this.mActivityBackgroundTimer.schedule(this.mActivityBackgroundTimerTask, MAX_ACTIVITY_TRANSITION_TIME_MS);

        this.mActivityBreakTimeTimer = new Timer();
        this.mActivityBreakTimeTimerTask = new TimerTask() {
            @Override public void run() { isBreakTimePassed = true; }
        };

        // The duration is a build string parsed to milliseconds; 7200000 ms is 2 hours.
        mActivityBreakTimeTimer.schedule(mActivityBreakTimeTimerTask, Long.parseLong(BuildConfig.MAX_APPLICATION_BACKGROUND_DURATION));
    }

    /**
     * Cancels both timers and clears both flags; every step checks for null, so it may be called
     * before any start.
     */
    public void stopActivityTransitionTimer() {
        if (this.mActivityBackgroundTimer != null) {
            this.mActivityBackgroundTimer.cancel();
        }

        if (this.mActivityBackgroundTimerTask != null) {
            this.mActivityBackgroundTimerTask.cancel();
        }

        // Cleared after the timers are cancelled, so a task that already fired is reset.
        this.wasInBackground = false;

        if (this.mActivityBreakTimeTimerTask != null) {
            this.mActivityBreakTimeTimerTask.cancel();
        }

        if (this.mActivityBreakTimeTimer != null) {
            this.mActivityBreakTimeTimer.cancel();
        }

        this.isBreakTimePassed = false;
    }


    // -----------------------------------------------------------------------------------------------------------------
    //    Timer to check max background time
    // -----------------------------------------------------------------------------------------------------------------
    private Timer mActivityBreakTimeTimer;
    private TimerTask mActivityBreakTimeTimerTask;
    /**
     * True once the app stayed away longer than the build-configured maximum; cleared by
     * stopActivityTransitionTimer.
     */
    public boolean isBreakTimePassed;
}
