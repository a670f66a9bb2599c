/*
 * Records finger strokes into one Path and paints them as black, 5-pixel, round-ended lines; it
 * also renders a given view into a PNG file. Every touch from down to up extends the same path, so
 * strokes add up until clear resets both the path and the isTouch flag. save draws whichever view
 * it is handed, on white, sized from the container.
 */
package com.solvarix.app.libraries;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;

/** A signature pad: draws what the finger traces, and saves what it shows as a PNG. */
public class SynSignature extends View {
    private static final String TAG = SynSignature.class.getSimpleName();
    /**
     * Anti-aliasing smooths the stroke edges; this paint is reused for every draw.
     */
    private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path _path = new Path();

    /** Whether anything was drawn since the pad was made or cleared. */
    public boolean isTouch = false;

    public SynSignature(Context context, AttributeSet attrs) {
        super(context, attrs);
        _paint.setColor(Color.BLACK);
        _paint.setStyle(Paint.Style.STROKE);
        _paint.setStrokeJoin(Paint.Join.ROUND);
        _paint.setStrokeCap(Paint.Cap.ROUND);
        _paint.setStrokeWidth(5f);
    }

    public void clear() {
        _path.reset();
        isTouch = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(_path, _paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                _path.moveTo(x, y);
                // a dot for a tap
                _path.lineTo(x + 0.1f, y + 0.1f);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Move events batch the points between frames, so the historical points are added
                // first; otherwise fast strokes would turn into straight chords between the
                // reported points.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    _path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                _path.lineTo(x, y);
                break;
            default:
                // Other actions, such as a cancel, leave the path and isTouch unchanged and let
                // the event go on to other handlers.
                return false;
        }
        isTouch = true;
        invalidate();
        return true;
    }

    /** Writes what the pad's container shows (background and strokes) to file as a PNG. */
    public void save(Activity activity, View view, LinearLayout content, File file) {
        // A container that is not laid out yet has a width or height of 0, which createBitmap
        // rejects; in that case the pad's own size is used, at least 1 pixel.
        int width = content.getWidth() > 0 ? content.getWidth() : Math.max(1, getWidth());
        int height = content.getHeight() > 0 ? content.getHeight() : Math.max(1, getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The canvas is filled with white first, so transparent parts of the view come out white
        // in the PNG.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        // The absolute file has a parent even when given a bare relative name; mkdirs creates
        // missing folders and leaves existing ones alone.
        File folder = file.getAbsoluteFile().getParentFile();
        if (folder != null) folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // Failures are only logged, and the file may be missing or partial.
            Log.e(TAG, e.getMessage() + " || " + e.getCause());
        }
    }
}
