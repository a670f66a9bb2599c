package com.solvarix.app.ui.customview.qrCodeScanner;

import android.content.Context;
import android.graphics.Color;

import me.dm7.barcodescanner.core.ViewFinderView;

/** The QR scanner's view finder: a square frame with rounded corners and no laser. */
public class CustomViewFinderCamera extends ViewFinderView {
    public CustomViewFinderCamera(Context context) {
        super(context);
        setSquareViewFinder(true);
        setLaserEnabled(false);
        setBorderColor(Color.WHITE);
        setBorderCornerRounded(true);
        setBorderCornerRadius(12);
    }
}
