// Stand-in for the Google Maps Marker: the marker GoogleMap.addMarker placed, with its position and icon.
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;
    private final BitmapDescriptor icon;

    /** Stand-in only: made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    /** Stand-in only: read by MapView to draw the marker. */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
