// Stand-in for the Google Maps GoogleMap: keeps the camera (target and zoom), the markers it was given and the
// click listener; the owning stand-in MapView draws them and turns taps into onMapClick. No tiles, no network.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    LatLng target = new LatLng(0, 0);
    float zoom = 2;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private boolean buildingsEnabled;
    private boolean myLocationEnabled;
    private OnMapClickListener onMapClickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    /** The stand-in has no indoor maps, so indoor display can never be turned on. */
    public boolean setIndoorEnabled(boolean enabled) {
        return false;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        view.postInvalidate();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void clear() {
        markers.clear();
        view.postInvalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.postInvalidate();
        return marker;
    }

    void click(LatLng point) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }
}
