/*
 * Watches Bluetooth beacons through the Estimote BeaconManager and turns sightings into
 * notification builders for configured campaigns. initBeacons must run first to create the manager
 * and its listeners; createRegions then connects, replaces any earlier regions with one built from
 * the first campaign's UUID, and starts ranging and monitoring it. Each ranged beacon goes to
 * showNotification, which throttles, picks the first campaign for that uuid, major and minor not
 * excluded by rows saved earlier, hands a Notification.Builder to the listener and saves the
 * campaign with its display date. Stored campaigns are read and pruned through the record class's
 * find, save and delete methods.
 */
package com.solvarix.app.libraries.beacons;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.solvarix.R;
import com.solvarix.app.libraries.Tools;
import com.solvarix.app.services.object.SynBeaconResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class SynBeaconManager {
    /**
     * The Constant TAG used in Log.
     */
    public static final String TAG = SynBeaconManager.class.getSimpleName();

    /**
     * Used both as the region identifier and as the "category" extra that marks a notification
     * Bundle as a beacon one.
     */
    public static final String kBeaconIdentifier = "SynBeacon";
    /**
     * Minimum gap in seconds between handled sightings; it is compared against millisecond
     * timestamps divided by 1000.
     */
    public static final int kBeaconMinInterval = 5;

    /**
     * Campaign last counted as entered; set on region_enter and cleared when a ranging pass finds
     * no beacons.
     */
    private SynBeaconResponse _lastBeacon;
    private Context _context;

    /**
     * Campaigns passed to createRegions; every lookup by id or uuid reads this list, so all of
     * them return null or empty until it is set.
     */
    public ArrayList<SynBeaconResponse> beacons;
    /**
     * Latest reading per beacon keyed by uuid-major-minor; a newer reading of the same beacon
     * replaces the older one.
     */
    private HashMap<String, Beacon> rangeBeacons;

    /**
     * Region that startBeacons and stopBeacons act on, which is the one createRegions built last.
     */
    private Region lastBeaconRegion;

    private ArrayList<Region> beaconRegions;
    private BeaconManager beaconManager;

    public boolean logEnabled;
    /**
     * One flag per kind of monitoring, not per region: while it is set, start calls are no-ops,
     * and any stop call clears it.
     */
    private boolean _isRangeMonitoring;
    private boolean _isRegionMonitoring;
    /**
     * Epoch seconds of the last sighting that matched a campaign; it starts at 0, so the first
     * sighting passes the throttle.
     */
    private long _lastBeaconNotificationTimestamp;

    private String lastUuidNotification;

    private SynBeaconManagerListener _listener;


    public SynBeaconManager(Context applicationContext) {
        _context = applicationContext;
    }

    public void setBeaconManagerListener(SynBeaconManagerListener l) {
        _listener = l;
    }

    /**
     * A manager is created only on API 18 and later; below that beaconManager stays null and
     * createRegions and startBeacons do nothing. Calling this again reuses the manager and
     * replaces its listeners.
     */
    public void initBeacons() {
        //Gestion des Beacons
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (beaconManager == null) {
                beaconManager = new BeaconManager(_context);
            }

            beaconManager.setRangingListener(new BeaconManager.RangingListener() {
                @Override
                public void onBeaconsDiscovered(Region region, List<Beacon> list) {
                    didRangeBeacons(beaconManager, list, region);
                }
            });

            beaconManager.setMonitoringListener(new BeaconManager.MonitoringListener() {
                @Override
                public void onEnteredRegion(Region region, List<Beacon> list) {
                    logMessage("Beacon -- Did Enter Region " + region.getProximityUUID().toString());
                    // Entering the region starts ranging, and ranging callbacks are the only path
                    // by which beacons reach showNotification.
                    startRangeMonitoring(region);
                }

                @Override
                public void onExitedRegion(Region region) {
                    logMessage("Beacon -- Did Exit Region " + region.getProximityUUID().toString());
                }
            });


            beaconManager.setErrorListener(new BeaconManager.ErrorListener() {
                @Override
                public void onError(Integer integer) {
                    logMessage("Beacon -- Ranging Beacons Did Fail For Region : " + integer);
                }
            });

        }
    }


    /**
     * The work runs only once the service connection is ready. listBeacons is a raw list that must
     * hold SynBeaconResponse items whose uuid parses as a UUID, or the loop throws.
     */
    public void createRegions(final ArrayList listBeacons) {

        if (beaconManager != null) {
            beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
                @Override
                public void onServiceReady() {
                    stopBeacons();
                    if (beaconRegions == null) {
                        beaconRegions = new ArrayList<Region>();
                    } else {
                        // Each earlier region is stopped before the list is cleared, so no ranging
                        // or monitoring outlives its region.
                        for (Region beaconRegion : beaconRegions) {
                            stopRegionMonitoring(beaconRegion);
                            stopRangeMonitoring(beaconRegion);
                        }
                        beaconRegions.clear();
                    }


                    beacons = listBeacons;
                    int numberRegion = 0;

                    // Only one region is made: given three campaigns, the first one's UUID yields
                    // the region and the loop visits the other two without adding anything.
                    int maxRegions = 1;

                    for (SynBeaconResponse b : beacons) {
                        if (numberRegion < maxRegions) {
                            UUID uuid = UUID.fromString(b.uuid);
                            // Major and minor are null, so the region covers every beacon that
                            // carries this UUID.
                            lastBeaconRegion = new Region(kBeaconIdentifier, uuid, null, null);
                            beaconRegions.add(lastBeaconRegion);
                            startBeacons();
                            numberRegion++;
                        }
                    }
                }
            });
        }
    }

    public void startBeacons() {
        if (beaconManager != null) {
            startRangeMonitoring(lastBeaconRegion);
            startRegionMonitoring(lastBeaconRegion);

        }
    }

    public void stopBeacons() {
        if (beaconManager != null) {
            stopRangeMonitoring(lastBeaconRegion);
            stopRegionMonitoring(lastBeaconRegion);
        }
    }

    /**
     * Reads back the extras built in showNotification. A Bundle without "id" yields 0, which
     * getCampaginById rejects, so null is returned. The detection distance is written onto the
     * in-memory campaign.
     */
    public SynBeaconResponse didReceiveBeaconNotification(Bundle extra) {
        if (extra != null && extra.getString("category") != null && extra.getString("category").equalsIgnoreCase(kBeaconIdentifier)) {
            int campaignID = extra.getInt("id");
            double distance = extra.getDouble("distance_detection");
            SynBeaconResponse campaginById = getCampaginById(campaignID);
            if (campaginById != null) {
                campaginById.distanceDetection = distance;
                return campaginById;
            }

        }
        return null;
    }

    /**
     * Selects stored rows with the same app, uuid, major and minor whose distance is at least the
     * detection distance or 0, and that were shown less than frequency seconds ago, are
     * display-once, or have ended. Example: shown at t ms with frequency 60, the row excludes
     * until t + 60000. On any exception the list stays empty, so nothing is excluded.
     */
    private List<SynBeaconResponse> getExcludedCampaignsForDetectedBeacon(SynBeaconResponse detectedBeacon) {
        ArrayList<SynBeaconResponse> excludedBeacons = new ArrayList<SynBeaconResponse>();
        try {
            Class c = SynBeaconResponse.class;
            long timestampNow = System.currentTimeMillis(); // stored dates are in milliseconds
            String where = "SELECT * FROM SYN_BEACON_RESPONSE WHERE ";
            where += "(";
            where += "appId = " + detectedBeacon.app_id;
            where += " AND ";
            where += "uuid = ? AND major = ? AND minor = ? ";
            where += " AND ";
            where += "(distance >= " + detectedBeacon.distanceDetection + " OR distance = 0)";
            where += ") AND (";
            where += "(date_display + frequency * 1000) > " + timestampNow + " OR display_one_time = 1 OR date_end < " + timestampNow;
            where += ")";
            excludedBeacons = (ArrayList<SynBeaconResponse>) SynBeaconResponse.findWithQuery(c, where,
                    detectedBeacon.uuid, detectedBeacon.major, detectedBeacon.minor);
        } catch (Exception e) {
            if (e != null) {
                Log.e(TAG, e.getMessage() + " || " + e.getCause());
            }
        }

        return excludedBeacons;
    }

    /**
     * All campaigns matching uuid, major and minor case-insensitively, in list order; empty when
     * the list or any argument is null.
     */
    private ArrayList<SynBeaconResponse> getCampaignsForUuid(String uuid, String major, String minor) {
        ArrayList<SynBeaconResponse> campaigns = new ArrayList<SynBeaconResponse>();
        if (beacons != null && uuid != null && major != null && minor != null) {
            for (SynBeaconResponse b : beacons) {
                if (b.uuid.equalsIgnoreCase(uuid) && b.major.equalsIgnoreCase(major) && b.minor.equalsIgnoreCase(minor)) {
                    campaigns.add(b);
                }
            }
            return campaigns;
        } else {
            return campaigns;
        }
    }

    /**
     * Ids of 0 or less never match.
     */
    public SynBeaconResponse getCampaginById(int identifiant) {
        if (beacons != null && identifiant > 0) {
            for (SynBeaconResponse b : beacons) {
                if (identifiant == b.id) {
                    return b;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Returns the first match only, using the same comparison as getCampaignsForUuid.
     */
    private SynBeaconResponse getCampaginByUuid(String uuid, String major, String minor) {
        if (beacons != null && uuid != null && major != null && minor != null) {
            for (SynBeaconResponse b : beacons) {
                if (b.uuid.equalsIgnoreCase(uuid) && b.major.equalsIgnoreCase(major) && b.minor.equalsIgnoreCase(minor)) {
                    return b;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * The exclusion query is built from the first matching campaign, then each matching campaign
     * is checked in list order; the first whose id is absent from the excluded rows wins, and null
     * comes back when all of them are excluded.
     */
    private SynBeaconResponse getValidCampaignByUuid(String uuid, String major, String minor) {
        SynBeaconResponse campaign = getCampaginByUuid(uuid, major, minor);
        if (campaign != null) {
            List<SynBeaconResponse> excludedCampaings = getExcludedCampaignsForDetectedBeacon(campaign);
            ArrayList<SynBeaconResponse> allCampaings = getCampaignsForUuid(uuid, major, minor);
            SynBeaconResponse response = null;
            for (SynBeaconResponse beacon : allCampaings) {
                boolean isExcluded = false;

                for (SynBeaconResponse excludedBeacon : excludedCampaings) {

                    // a stored row carries its campaign's id as its own (Sugar's) id
                    if (beacon.id == excludedBeacon.getId()) {
                        isExcluded = true;
                    }
                }

                if (!isExcluded) {
                    return beacon;
                }
            }
            return response;
        } else {
            return null;
        }
    }


    /**
     * Throttle example: with the last sighting handled at 1000 s, one at 1004 s is ignored and one
     * at 1005 s is handled. Because the timestamp is updated whenever a campaign matches, a second
     * beacon in the same ranging pass is dropped.
     */
    public void showNotification(Beacon b) {
        long timestampNow = System.currentTimeMillis() / 1000;
        if ((timestampNow - _lastBeaconNotificationTimestamp) >= kBeaconMinInterval) {
            SynBeaconResponse beacon = getValidCampaignByUuid(b.getProximityUUID().toString(), String.valueOf(b.getMajor()), String.valueOf(b.getMinor()));
            if (beacon != null) {
                int distance = beacon.distance;

                // lastUuidNotification holds the id of the last beacon notified (uuid, major and minor).
                if (lastUuidNotification == null || !lastUuidNotification.equalsIgnoreCase(generateUniqID(b))) {
                    // region_enter fires only when this beacon differs from the last one notified;
                    // lastUuidNotification itself changes only after a notification.
                    _lastBeacon = beacon;
                    if (_listener != null) {
                        _listener.logActionType("region_enter", beacon, distance);
                    }
                }

                double accuracy = 0;
                logMessage("Beacon -- Distance in meters : " + b.getMeasuredPower());

                if (distance != 0 && (!(distance >= accuracy) || !(accuracy >= 0))) {
                    logMessage("Beacon -- Distance " + distance + " too far for UUID : " + b.getProximityUUID().toString() + " - Accuracy " + accuracy);
                } else {
                    // Below KitKat, or with no listener, no builder is made, yet the campaign is
                    // still saved and counted as notified.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && _listener != null) {
                        Bundle extra = new Bundle();
                        // These three extras are exactly what didReceiveBeaconNotification checks
                        // and reads.
                        extra.putInt("id", beacon.id);
                        extra.putDouble("distance_detection", accuracy);
                        extra.putString("category", kBeaconIdentifier);
                        Notification.Builder notification = new Notification.Builder(_context).setSmallIcon(R.mipmap.app_icon).setContentTitle(Tools.getApplicationName(_context)).setContentText(beacon.title).setAutoCancel(true).setExtras(extra);
                        _listener.hasBeaconNotification(notification);
                    }

                    // The saved row, under the campaign's id with its display date, is what the exclusion query
                    // later reads to enforce frequency and display-once.
                    beacon.setId((long) beacon.id);
                    beacon.dateDisplay = new Date();
                    try {
                        // A failed save is only logged, so the exclusion query will not see this
                        // display.
                        beacon.save();
                    } catch (Exception e) {
                        if (e != null) {
                            Log.e(TAG, e.getMessage() + " || " + e.getCause());
                            e.printStackTrace();
                        }
                    }
                    logMessage("Beacon -- Send Local Notification");

                    String lastUDID = generateUniqID(b);
                    lastUuidNotification = lastUDID;
                    if (_listener != null) {
                        _listener.logActionType("notification", beacon, distance);
                    }
                }
                _lastBeaconNotificationTimestamp = timestampNow;
            } else {
                logMessage("Beacon -- No Beacon find in configuration for UUID : " + b.getProximityUUID().toString());
            }
        }
    }

    /**
     * Key shared by rangeBeacons and lastUuidNotification; a beacon with major 1 and minor 2 gives
     * its UUID followed by "-1-2".
     */
    private String generateUniqID(Beacon b) {
        String lastUDID = b.getProximityUUID().toString() + "-" + b.getMajor() + "-" + b.getMinor();
        return lastUDID;
    }


    /**
     * Requires initBeacons to have created beaconManager; a null region is ignored.
     */
    public void startRegionMonitoring(Region region) {
        if (region != null && !_isRegionMonitoring) {
            _isRegionMonitoring = true;
            logMessage("Beacon -- Start Monitoring For Region : " + region.getProximityUUID().toString());
            beaconManager.startMonitoring(region);
        }
    }

    /**
     * Clears the flag whichever region is passed, even one other than the region that was started.
     */
    public void stopRegionMonitoring(Region region) {
        if (region != null) {
            logMessage("Beacon -- Stop Monitoring For Region : " + region.getProximityUUID().toString());
            beaconManager.stopMonitoring(region);
            _isRegionMonitoring = false;
        }
    }


    public void startRangeMonitoring(Region region) {
        if (region != null && !_isRangeMonitoring) {
            _isRangeMonitoring = true;
            logMessage("Beacon -- Start Ranging Beacons In Region " + region.getProximityUUID().toString());
            beaconManager.startRanging(region);
        }
    }

    public void stopRangeMonitoring(Region region) {
        if (region != null) {
            logMessage("Beacon -- Stop Ranging Beacons In Region " + region.getProximityUUID().toString());
            beaconManager.stopRanging(region);
            _isRangeMonitoring = false;
        }
    }

    /**
     * A pass with no beacons while a campaign is entered logs region_exit once and clears it;
     * otherwise each beacon updates rangeBeacons and goes through showNotification in list order.
     */
    private void didRangeBeacons(BeaconManager manager, List<Beacon> beacons, Region region) {
        logMessage("Beacon -- Did Range Beacons " + region.getProximityUUID().toString());

        if (rangeBeacons == null) {
            rangeBeacons = new HashMap<String, Beacon>();
        }

        if (beacons != null) {
            logMessage("Beacon -- Number Beacons in Region " + beacons.size());
            // The non-short-circuit & evaluates both sides, which on booleans gives the same
            // result as &&.
            boolean hasExit = ((beacons.size() == 0) & (_lastBeacon != null));
            if (hasExit) {
                int distance = _lastBeacon.distance;
                if (_listener != null) {
                    _listener.logActionType("region_exit", _lastBeacon, distance);
                }
                _lastBeacon = null;
            }

            for (Beacon b : beacons) {
                String lastUDID = generateUniqID(b);
                rangeBeacons.put(lastUDID, b);
                showNotification(b);
            }
        }
    }

    /**
     * A missing adapter and a disabled one show the same alert.
     */
    public void checkBluetoothAccess() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Tools.showAlert(_context, R.string.bluetooth, R.string.bluetooth_missing);
        } else if (!mBluetoothAdapter.isEnabled()) {
            Tools.showAlert(_context, R.string.bluetooth, R.string.bluetooth_missing);
        }
    }

    /**
     * Campaigns not yet expired: date_display + expiration_time is still in the future in epoch
     * milliseconds (expiration_time in seconds). Gives an empty list on error.
     */
    public ArrayList<SynBeaconResponse> getBeacons(int applicationId) {
        ArrayList<SynBeaconResponse> list = new ArrayList<SynBeaconResponse>();
        try {
            Class c = SynBeaconResponse.class;
            long currentTimestamp = System.currentTimeMillis();
            String where = "appId = " + applicationId + " AND (date_display + expiration_time * 1000) > " + currentTimestamp;
            list = (ArrayList<SynBeaconResponse>) SynBeaconResponse.find(c, where);
        } catch (Exception e) {
            if (e != null) {
                Log.e(TAG, e.getMessage() + " || " + e.getCause());
            }
        }
        return list;
    }

    /**
     * Each row is deleted inside its own try, so one failed delete is logged and the remaining
     * rows are still removed.
     */
    public void removeAll(int applicationId) {
        try {
            Class<SynBeaconResponse> c = SynBeaconResponse.class;
            String where = "appId = " + applicationId;
            List<SynBeaconResponse> list = SynBeaconResponse.find(c, where);
            for (SynBeaconResponse b : list) {
                try {
                    b.delete();
                } catch (Exception e) {
                    if (e != null) {
                        Log.e(TAG, e.getMessage() + " || " + e.getCause());
                        e.printStackTrace();
                    }
                }

            }
        } catch (Exception e) {
            if (e != null) {
                Log.e(TAG, e.getMessage() + " || " + e.getCause());
            }
        }
    }

    /**
     * Removes campaigns whose date_end, in epoch milliseconds, is already past.
     */
    public void cleanOldNotifications( int applicationId) {
        try {
            Class<SynBeaconResponse> c = SynBeaconResponse.class;
            long currentTimestamp = System.currentTimeMillis();
            String where = "appId = " + applicationId + " AND date_end < " + currentTimestamp;
            List<SynBeaconResponse> list = SynBeaconResponse.find(c, where);
            for (SynBeaconResponse b : list) {
                try {
                    b.delete();
                } catch (Exception e) {
                    if (e != null) {
                        Log.e(TAG, e.getMessage() + " || " + e.getCause());
                        e.printStackTrace();
                    }
                }

            }
        } catch (Exception e) {
            if (e != null) {
                Log.e(TAG, e.getMessage() + " || " + e.getCause());
            }
        }
    }

    /**
     * logEnabled is a public field that defaults to false, so debug output stays off until a
     * caller sets it.
     */
    private void logMessage(String message) {
        if (logEnabled) {
            Log.d(TAG, message);
        }
    }
}
