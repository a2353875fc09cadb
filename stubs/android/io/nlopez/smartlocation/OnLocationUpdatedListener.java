// Stand-in for SmartLocation's OnLocationUpdatedListener: receives each location on the main thread.
package io.nlopez.smartlocation;

import android.location.Location;

public interface OnLocationUpdatedListener {
    void onLocationUpdated(Location location);
}
