package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' GoogleMap (a renderer on Google Play services): keeps the markers, the camera and the
 * listeners the code gives it, draws nothing. {@link #clickMarker} and {@link #clickInfoWindow} are a user's taps.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    private final Context context;
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(null, 2f);
    private boolean myLocationEnabled;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap(Context context) { this.context = context; }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + markers.size(), options, this);
        markers.add(marker);
        return marker;
    }

    public void clear() { markers.clear(); }
    public List<Marker> getMarkers() { return markers; }
    public void moveCamera(CameraUpdate update) { cameraPosition = update.position; }
    public void animateCamera(CameraUpdate update) { cameraPosition = update.position; }
    public CameraPosition getCameraPosition() { return cameraPosition; }
    public void setMapType(int type) { }
    public void setIndoorEnabled(boolean enabled) { }
    public void setTrafficEnabled(boolean enabled) { }
    public void setBuildingsEnabled(boolean enabled) { }
    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }
    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) { infoWindowClickListener = listener; }
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }

    /** The my-location layer's fix: the device's last known location, once the layer is on. */
    public Location getMyLocation() {
        if (!myLocationEnabled) return null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return gps != null ? gps : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    /** A tap on the marker: its listener's, unless that consumes it, then the map's own (the window opens, the camera centres on it). */
    public void clickMarker(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) return;
        marker.showInfoWindow();
        cameraPosition = new CameraPosition(marker.getPosition(), cameraPosition.zoom);
    }

    /** A tap on the marker's open info window. */
    public void clickInfoWindow(Marker marker) {
        if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
    }

    /** The view of the marker's info window, from the adapter when one is set. */
    public View showInfoWindow(Marker marker) {
        if (infoWindowAdapter == null) return null;
        View window = infoWindowAdapter.getInfoWindow(marker);
        return window != null ? window : infoWindowAdapter.getInfoContents(marker);
    }
}
