/*
 * Builds Google Maps marker options from a drawable resource, optionally tinted. getMarker decodes
 * the icon through icon, which either wraps the decoded bitmap as is or draws it through a
 * multiply color filter into a fresh ARGB_8888 bitmap, then sets position, title and anchor. The
 * Context given to the constructor supplies the resources for every decode.
 */
package com.solvarix.app.libraries;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MarkerBuiler {
    private Context _context;


    public MarkerBuiler(Context ctx) {
        _context = ctx;
    }

    /**
     * A tintColor of 0 means no tint. With MULTIPLY each pixel's channels are scaled by the
     * tint's, so white areas take the tint's color and black areas stay black.
     */
    private BitmapDescriptor icon(int drawableIcon, int tintColor) {

        Bitmap iconBitmap = BitmapFactory.decodeResource(_context.getResources(), drawableIcon);
        BitmapDescriptor icon;
        if (tintColor != 0) {
            BitmapDrawable drawable = new BitmapDrawable(_context.getResources(), iconBitmap);
            BitmapDrawable drawableColored = (BitmapDrawable) drawable.mutate();
            drawableColored.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
            // The filter applies only when the drawable draws, so it is drawn into a new bitmap.
            Bitmap tinted = Bitmap.createBitmap(iconBitmap.getWidth(), iconBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            drawableColored.setBounds(0, 0, tinted.getWidth(), tinted.getHeight());
            drawableColored.draw(new Canvas(tinted));
            icon = BitmapDescriptorFactory.fromBitmap(tinted);
        } else {
            icon = BitmapDescriptorFactory.fromBitmap(iconBitmap);
        }
        return icon;
    }

    public MarkerOptions getMarker(LatLng position, String title, int drawableIcon, int tintColor) {
        BitmapDescriptor icon = icon(drawableIcon, tintColor);
        MarkerOptions marker = new MarkerOptions();
        marker.position(position);
        marker.icon(icon);
        marker.title(title);
        // The anchor is a fraction of the icon's width and height measured from its top-left: the
        // point 20% across and 90% down is the one placed on position.
        marker.anchor(0.2f, 0.9f);
        return marker;
    }
}
