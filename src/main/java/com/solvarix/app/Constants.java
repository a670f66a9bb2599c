package com.solvarix.app;

/** Request codes and other constants shared by the screens. */
public class Constants {
    /** Request code of the location permission (ACCESS_COARSE_LOCATION and ACCESS_FINE_LOCATION). */
    public static final int PERMISSION_LOCATION = 100;
}
