package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.hardware.Camera;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import me.dm7.barcodescanner.core.BarcodeScannerView;

/**
 * Stand-in for the zbar module's ZBarScannerView (its AAR loads an Android-only native library): the served scanner
 * core view, whose camera preview frames are decoded by the served zxing core; a decoded code goes to the
 * ResultHandler.
 */
public class ZBarScannerView extends BarcodeScannerView {
    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler resultHandler;

    public ZBarScannerView(Context context) { super(context); }

    public void setResultHandler(ResultHandler resultHandler) { this.resultHandler = resultHandler; }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        Result result = decode(data, size.width, size.height);
        if (result != null && resultHandler != null) {
            ResultHandler handler = resultHandler;
            resultHandler = null;
            handler.handleResult(result);
        } else {
            camera.setOneShotPreviewCallback(this);
        }
    }

    /** Decodes one luminance (Y plane first) frame of the given size; null when it holds no code. */
    public static Result decode(byte[] data, int width, int height) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            com.google.zxing.Result raw = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            return new Result(raw.getText(), new BarcodeFormat(raw.getBarcodeFormat().name()));
        } catch (NotFoundException e) {
            return null;
        }
    }
}
