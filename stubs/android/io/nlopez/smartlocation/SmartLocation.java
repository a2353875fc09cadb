// Stand-in for SmartLocation (io.nlopez.smartlocation): location().oneFix().start(listener) hands over the first last
// known location among the enabled LocationManager providers, or else waits for the preferred provider's next update;
// location().config(params).start(listener) asks that provider for continuous updates with the params' interval and
// distance, until location().stop() removes the continuous updates started for that context. Callbacks run on the main
// thread. Without location permission nothing is delivered (logged).
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;

public class SmartLocation {

    private static final String TAG = "SmartLocation";

    /** Continuous update listeners by (application) context, for stop(). */
    private static final Map<Context, List<LocationListener>> UPDATES = new HashMap<>();

    private final Context context;

    private SmartLocation(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationControl location() {
        return new LocationControl(context);
    }

    public static class LocationControl {

        private final Context context;
        private boolean oneFix;
        private LocationParams params = new LocationParams.Builder().build();

        LocationControl(Context context) {
            this.context = context;
        }

        public LocationControl oneFix() {
            oneFix = true;
            return this;
        }

        public LocationControl config(LocationParams params) {
            this.params = params;
            return this;
        }

        /**
         * This stub reads LocationManager directly. SmartLocation's default provider uses Google
         * Play Services fused location and falls back to LocationManager.
         */
        public void start(final OnLocationUpdatedListener listener) {
            final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = manager == null ? new ArrayList<String>() : enabledProviders(manager, params.getAccuracy());
            if (providers.isEmpty()) {
                Log.w(TAG, "no enabled location provider");
                return;
            }
            try {
                for (int i = 0; oneFix && i < providers.size(); i++) {
                    final Location last = manager.getLastKnownLocation(providers.get(i));
                    if (last != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onLocationUpdated(last);
                            }
                        });
                        return;
                    }
                }
                LocationListener updates = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        if (oneFix) {
                            manager.removeUpdates(this);
                        }
                        listener.onLocationUpdated(location);
                    }
                };
                manager.requestLocationUpdates(providers.get(0), oneFix ? 0 : params.getInterval(), oneFix ? 0 : params.getDistance(),
                        updates, Looper.getMainLooper());
                if (!oneFix) {
                    synchronized (UPDATES) {
                        if (!UPDATES.containsKey(context)) {
                            UPDATES.put(context, new ArrayList<LocationListener>());
                        }
                        UPDATES.get(context).add(updates);
                    }
                }
            } catch (SecurityException e) {
                Log.w(TAG, "location permission missing", e);
            }
        }

        /** Removes the continuous updates that start() asked for with this context. */
        public void stop() {
            List<LocationListener> listeners;
            synchronized (UPDATES) {
                listeners = UPDATES.remove(context);
            }
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (int i = 0; listeners != null && manager != null && i < listeners.size(); i++) {
                manager.removeUpdates(listeners.get(i));
            }
        }

        /** Enabled providers, most preferred first: GPS first only for HIGH accuracy, else the network provider. */
        private static List<String> enabledProviders(LocationManager manager, LocationAccuracy accuracy) {
            String[] order = accuracy == LocationAccuracy.HIGH
                    ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}
                    : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER};
            List<String> enabled = new ArrayList<>();
            for (String provider : order) {
                if (manager.getAllProviders().contains(provider) && manager.isProviderEnabled(provider)) {
                    enabled.add(provider);
                }
            }
            return enabled;
        }
    }
}
