/*
 * A BeaconManager whose connect calls its callback at once instead of after the service binds, and
 * whose error listener is never called. Beacons reach it only through the static beaconsInRange,
 * which is not part of the SDK.
 */
package com.estimote.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Estimote SDK's BeaconManager (beacons are a device; the SDK is not served). It connects at once,
 * keeps the regions it is asked to range or monitor, and reports to its listeners the beacons handed to
 * {@link #beaconsInRange(List)}, as the Bluetooth radio would.
 */
public class BeaconManager {
    public interface ServiceReadyCallback { void onServiceReady(); }
    public interface RangingListener { void onBeaconsDiscovered(Region region, List<Beacon> beacons); }
    public interface MonitoringListener {
        void onEnteredRegion(Region region, List<Beacon> beacons);
        void onExitedRegion(Region region);
    }
    public interface ErrorListener { void onError(Integer errorId); }

    private static final List<BeaconManager> managers = new ArrayList<>();

    private RangingListener rangingListener;
    private MonitoringListener monitoringListener;
    private final Set<Region> ranged = new LinkedHashSet<>();
    private final Set<Region> monitored = new LinkedHashSet<>();
    private final Set<Region> inside = new LinkedHashSet<>();

    public BeaconManager(Context context) {
        synchronized (managers) { managers.add(this); }
    }

    public void connect(ServiceReadyCallback callback) { callback.onServiceReady(); }
    public void setRangingListener(RangingListener listener) { rangingListener = listener; }
    public void setMonitoringListener(MonitoringListener listener) { monitoringListener = listener; }
    public void setErrorListener(ErrorListener listener) { }
    public void startRanging(Region region) { ranged.add(region); }
    public void stopRanging(Region region) { ranged.remove(region); }
    public void startMonitoring(Region region) { monitored.add(region); }
    public void stopMonitoring(Region region) { monitored.remove(region); inside.remove(region); }

    /** The radio's report: the beacons heard now, handed to every manager. */
    public static void beaconsInRange(List<Beacon> beacons) {
        List<BeaconManager> all;
        synchronized (managers) { all = new ArrayList<>(managers); }
        for (BeaconManager manager : all) manager.report(beacons);
    }

    private void report(List<Beacon> beacons) {
        for (Region region : new ArrayList<>(monitored)) {
            List<Beacon> heard = matching(region, beacons);
            // A region is reported as entered only on the report where it first has matches, and
            // as exited only when a later report leaves it with none.
            if (!heard.isEmpty() && inside.add(region) && monitoringListener != null) {
                monitoringListener.onEnteredRegion(region, heard);
            } else if (heard.isEmpty() && inside.remove(region) && monitoringListener != null) {
                monitoringListener.onExitedRegion(region);
            }
        }
        for (Region region : new ArrayList<>(ranged)) {
            if (rangingListener != null) rangingListener.onBeaconsDiscovered(region, matching(region, beacons));
        }
    }

    private static List<Beacon> matching(Region region, List<Beacon> beacons) {
        List<Beacon> heard = new ArrayList<>();
        for (Beacon beacon : beacons) if (region.contains(beacon)) heard.add(beacon);
        return heard;
    }
}
