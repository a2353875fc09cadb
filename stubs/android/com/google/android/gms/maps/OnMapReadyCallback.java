// Stand-in for the Google Maps OnMapReadyCallback: receives the GoogleMap from MapView.getMapAsync.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
