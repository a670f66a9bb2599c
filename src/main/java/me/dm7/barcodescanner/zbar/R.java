package me.dm7.barcodescanner.zbar;

public final class R {
    public static final class attr {
        public static final int borderAlpha = 2130903096;
        public static final int borderColor = 2130903097;
        public static final int borderLength = 2130903098;
        public static final int borderWidth = 2130903099;
        public static final int cornerRadius = 2130903179;
        public static final int finderOffset = 2130903340;
        public static final int laserColor = 2130903409;
        public static final int laserEnabled = 2130903410;
        public static final int maskColor = 2130903514;
        public static final int roundedCorner = 2130903594;
        public static final int shouldScaleToFill = 2130903643;
        public static final int squaredFinder = 2130903697;
    }

    public static final class color {
        public static final int viewfinder_border = 2131034284;
        public static final int viewfinder_laser = 2131034285;
        public static final int viewfinder_mask = 2131034286;
    }

    public static final class integer {
        public static final int viewfinder_border_length = 2131296266;
        public static final int viewfinder_border_width = 2131296267;
    }

    public static final class styleable {
        public static final int[] BarcodeScannerView = {2130903096, 2130903097, 2130903098, 2130903099, 2130903179, 2130903340, 2130903409, 2130903410, 2130903514, 2130903594, 2130903643, 2130903697};
        public static final int BarcodeScannerView_borderAlpha = 0;
        public static final int BarcodeScannerView_borderColor = 1;
        public static final int BarcodeScannerView_borderLength = 2;
        public static final int BarcodeScannerView_borderWidth = 3;
        public static final int BarcodeScannerView_cornerRadius = 4;
        public static final int BarcodeScannerView_finderOffset = 5;
        public static final int BarcodeScannerView_laserColor = 6;
        public static final int BarcodeScannerView_laserEnabled = 7;
        public static final int BarcodeScannerView_maskColor = 8;
        public static final int BarcodeScannerView_roundedCorner = 9;
        public static final int BarcodeScannerView_shouldScaleToFill = 10;
        public static final int BarcodeScannerView_squaredFinder = 11;
    }
}
