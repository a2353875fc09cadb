/*
 * Runs as a started Android service that subscribes to location updates and sends each position to
 * the profile API. Every start command calls sendLocation, which configures the location library
 * and registers a listener. Each update posts latitude and longitude; the API reply is only
 * logged. onDestroy stops the updates, and binding is refused.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Models.LocationService;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.util.Log;

import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ProfileApi.ProfileApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;

public class LocationService extends Service {

    public LocationService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start request subscribes again, so repeated starts call start again on the same
        // location controller.
        sendLocation();
        return super.onStartCommand(intent, flags, startId);
    }

    public void sendLocation() {
        // Lowest accuracy, with a distance of 1000 and an interval of 30000 milliseconds between
        // updates.
        LocationParams params = new LocationParams.Builder().setAccuracy(LocationAccuracy.LOWEST)
                .setDistance(1000)
                .setInterval(30000)
                .build();

        SmartLocation.with(getApplicationContext()).location()
                .config(params)
                .start(new OnLocationUpdatedListener() {
                    @Override
                    public void onLocationUpdated(final Location location) {
                        // Any exception while reaching the API is printed and dropped, so one
                        // failed send does not escape the location callback and later updates
                        // still arrive.
                        try {
                            App.getInstance()
                                    .getApi()
                                    .getProfileApi()
                                    .sendGpsPosition(location.getLatitude(), location.getLongitude(), new ProfileApiListener() {
                                        @Override
                                        public void onSuccess() {
                                            super.onSuccess();
                                            // location is final so this inner listener can read it
                                            // after the reply.
                                            Log.d("testserv", "onSuccess: " + location.toString());
                                        }

                                        @Override
                                        public void onFailure(String message) {
                                            super.onFailure(message);
                                            Log.d("testserv", message);
                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    @Override
    public void onDestroy() {
        // Ends the updates that sendLocation started, so no position is sent after the service.
        SmartLocation.with(getApplicationContext()).location().stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Any bind attempt throws, so the service can only be started, not bound.
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
