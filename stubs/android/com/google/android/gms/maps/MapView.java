// Stand-in for the Google Maps MapView: a plain view (inflatable from XML) that draws a grid around the camera target
// and the GoogleMap's markers, and turns a tap into GoogleMap's onMapClick with the LatLng under the finger
// (a flat projection, 360 / (256 * 2^zoom) degrees per dp around the camera target). No tiles, no network.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {

    private static final float GRID_PX = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GoogleMap map;
    private float downX, downY;
    private float tapX = Float.NaN, tapY = Float.NaN;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setClickable(true);
        setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
    }

    /**
     * The lifecycle calls are empty in this stub. The Maps SDK's MapView needs them forwarded to
     * create, show and release its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) {
            map = new GoogleMap(this);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    /**
     * Latitude scales linearly here, unlike the Web Mercator projection the Maps SDK uses, so
     * points far from the target land away from their true place.
     */
    private double degreesPerPixel() {
        return 360.0 / (256.0 * Math.pow(2, map.zoom) * getResources().getDisplayMetrics().density);
    }

    private LatLng toLatLng(float x, float y) {
        double dpp = degreesPerPixel();
        return new LatLng(map.target.latitude - (y - getHeight() / 2f) * dpp,
                map.target.longitude + (x - getWidth() / 2f) * dpp);
    }

    /**
     * Only taps are handled in this stub; drags and pinches never move the camera. In the Maps
     * SDK, gestures pan and zoom the map by default.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                tapX = event.getX();
                tapY = event.getY();
                performClick();
            }
        }
        return true;
    }

    /** A click without a touch position (e.g. performClick) is a tap at the centre of the view. */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        float x = Float.isNaN(tapX) ? getWidth() / 2f : tapX;
        float y = Float.isNaN(tapY) ? getHeight() / 2f : tapY;
        tapX = tapY = Float.NaN;
        if (map != null) {
            map.click(toLatLng(x, y));
        }
        return handled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map == null) {
            return;
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        double dpp = degreesPerPixel();
        // grid lines fixed to the map, so they move with the camera
        paint.setColor(Color.rgb(0xC8, 0xC4, 0xB8));
        float offX = (float) (((map.target.longitude / dpp) % GRID_PX + GRID_PX) % GRID_PX);
        float offY = (float) (((map.target.latitude / dpp) % GRID_PX + GRID_PX) % GRID_PX);
        for (float x = (cx - offX) % GRID_PX; x < getWidth(); x += GRID_PX) {
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
        for (float y = (cy + offY) % GRID_PX; y < getHeight(); y += GRID_PX) {
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
        for (Marker marker : map.markers) {
            LatLng p = marker.getPosition();
            if (p == null) {
                continue;
            }
            float x = (float) (cx + (p.longitude - map.target.longitude) / dpp);
            float y = (float) (cy - (p.latitude - map.target.latitude) / dpp);
            Drawable icon = marker.getIcon() == null ? null : marker.getIcon().loadDrawable(getContext());
            if (icon != null && icon.getIntrinsicWidth() > 0 && icon.getIntrinsicHeight() > 0) {
                int w = icon.getIntrinsicWidth(), h = icon.getIntrinsicHeight();
                icon.setBounds(Math.round(x - w / 2f), Math.round(y - h), Math.round(x + w / 2f), Math.round(y));
                icon.draw(canvas);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(x, y, 12 * getResources().getDisplayMetrics().density, paint);
            }
        }
    }
}
