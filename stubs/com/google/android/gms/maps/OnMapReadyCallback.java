package com.google.android.gms.maps;

/** Stand-in for Google Maps' OnMapReadyCallback (maps need Google Play services; not served for the support library). */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
