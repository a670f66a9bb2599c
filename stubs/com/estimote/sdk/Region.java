package com.estimote.sdk;

import java.util.UUID;

/** Stand-in for the Estimote SDK's Region: a UUID with an optional major and minor (null matches any). */
public class Region {
    private final UUID proximityUUID;
    private final Integer major;
    private final Integer minor;

    public Region(String identifier, UUID proximityUUID, Integer major, Integer minor) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    public UUID getProximityUUID() { return proximityUUID; }

    boolean contains(Beacon beacon) {
        return (proximityUUID == null || proximityUUID.equals(beacon.getProximityUUID()))
                && (major == null || major == beacon.getMajor())
                && (minor == null || minor == beacon.getMinor());
    }
}
