// Stand-in for the Google Maps BitmapDescriptor: names a drawable resource that the stand-in MapView draws as a marker icon.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** Stand-in only (used by MapView to draw the marker); null if the resource cannot be loaded. */
    public Drawable loadDrawable(Context context) {
        try {
            return ContextCompat.getDrawable(context, resourceId);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
