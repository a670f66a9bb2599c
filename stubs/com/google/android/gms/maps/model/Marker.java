package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/** Stand-in for Google Maps' Marker, placed on a stand-in GoogleMap. */
public final class Marker {
    private final String id;
    private final MarkerOptions options;
    private final GoogleMap map;
    private boolean infoWindowShown;

    public Marker(String id, MarkerOptions options, GoogleMap map) {
        this.id = id;
        this.options = options;
        this.map = map;
    }

    public String getId() { return id; }
    public LatLng getPosition() { return options.position; }
    public String getTitle() { return options.title; }
    /**
     * No adapter view keeps it hidden; Google Maps shows a default title window.
     */
    public void showInfoWindow() { infoWindowShown = map.showInfoWindow(this) != null; }
    public boolean isInfoWindowShown() { return infoWindowShown; }
}
