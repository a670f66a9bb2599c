package me.dm7.barcodescanner.zbar;

/**
 * Stand-in for the zbar module's BarcodeFormat (the served zbar AAR loads an Android-only native library): the name of a
 * format decoded by the served zxing core.
 */
public class BarcodeFormat {
    private final String name;

    public BarcodeFormat(String name) { this.name = name; }

    public String getName() { return name; }
}
