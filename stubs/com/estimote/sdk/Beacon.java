package com.estimote.sdk;

import java.util.UUID;

/** Stand-in for the Estimote SDK's Beacon (the SDK is not served): one advertisement a radio heard. */
public class Beacon {
    private final UUID proximityUUID;
    private final int major;
    private final int minor;
    private final int measuredPower;

    public Beacon(UUID proximityUUID, int major, int minor, int measuredPower) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
        this.measuredPower = measuredPower;
    }

    public UUID getProximityUUID() { return proximityUUID; }
    public int getMajor() { return major; }
    public int getMinor() { return minor; }
    public int getMeasuredPower() { return measuredPower; }
}
