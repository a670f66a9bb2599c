/*
 * Callbacks from SynBeaconManager: typed action logs ("region_enter", "region_exit",
 * "notification") and unposted notification builders.
 */
package com.solvarix.app.libraries.beacons;

import android.app.Notification;

import com.solvarix.app.services.object.SynBeaconResponse;

public interface SynBeaconManagerListener {
    public void logActionType(String type, SynBeaconResponse beacon, int distance);
    public void hasBeaconNotification(Notification.Builder notification);
}
