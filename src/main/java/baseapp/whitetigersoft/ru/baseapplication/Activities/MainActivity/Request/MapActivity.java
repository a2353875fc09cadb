/*
 * Shows a map, either to display a given point or, when launched with "chooseLocation" true, to
 * let the user pick one and return it. If location permission is missing, a prompt is shown
 * instead, and its button asks for both location permissions and builds the map once they are
 * granted. When the map is ready, onMapReady reads the extras: latitude and longitude pin a marker
 * and centre the camera, and choose mode without them centres the camera on a one-off device fix.
 * In choose mode, map taps replace the marker and set chosenLocation, and the floating button
 * returns it as RESULT_OK.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Request;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import baseapp.whitetigersoft.ru.baseapplication.Model.BaseActivity.BasePermissionActivity;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomTextView;
import baseapp.whitetigersoft.ru.baseapplication.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import permission.auron.com.marshmallowpermissionhelper.PermissionResult;

public class MapActivity extends BasePermissionActivity implements OnMapReadyCallback {

    /**
     * Callers read the picked LatLng from the result intent under this same key.
     */
    protected final String CHOSEN_LATLNG_BUNDLE_KEY = "chosenLatLng";

    private MapView mapView;
    private FloatingActionButton buttonChooseLocation;
    private LinearLayout viewEnableGps;

    /**
     * Set by setMarker from the extras or by a map tap; the choose button will not finish while it
     * is null.
     */
    private LatLng chosenLocation;

    /**
     * savedInstanceState is captured so the map can be created later, after the grant, with the
     * same saved state.
     */
    private View.OnClickListener getOnButtonClickListener(final Bundle savedInstanceState) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                askCompactPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, new PermissionResult() {
                    @Override
                    public void permissionGranted() {
                        prepareMap(savedInstanceState);
                    }

                    // On denial nothing changes: the prompt stays visible and its button can be
                    // tapped again.
                    @Override
                    public void permissionDenied() {

                    }

                    @Override
                    public void permissionForeverDenied() {

                    }
                });
            }
        };
    }

    @Override
    public void hideKeyboard() {
        // Any exception is swallowed, for example when no view has focus and getCurrentFocus
        // returns null.
        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {

        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_left);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                // Backing out returns RESULT_CANCELED with an empty intent, so the caller can tell
                // it apart from a choice.
                Intent i = new Intent();
                setResult(RESULT_CANCELED, i);
                finish();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.string_title_choose_location));

        setContentView(R.layout.activity_map);

        prepareViews();

        // Only coarse location is checked here, so having it is enough to skip the prompt.
        if (!isPermissionGranted()) {
            CustomTextView buttonAllowGps = findViewById(R.id.button_allow_gps);
            buttonAllowGps.setOnClickListener(getOnButtonClickListener(savedInstanceState));

            viewEnableGps.setVisibility(View.VISIBLE);

            // The choose button stays hidden until the map exists and onMapReady has picked the
            // mode.
            buttonChooseLocation.setVisibility(View.GONE);

        } else {
            prepareMap(savedInstanceState);
        }

    }

    private void prepareViews() {
        initToolbar();
        viewEnableGps = findViewById(R.id.layout_enable_gps);
        buttonChooseLocation = findViewById(R.id.button_choose);
    }

    private boolean isPermissionGranted() {
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public void prepareMap(Bundle savedInstanceState) {
        // The mapView field is null until this runs, which is why the lifecycle overrides check
        // it. onResume is called here because, on the permission path, the activity's own onResume
        // has already passed.
        viewEnableGps.setVisibility(View.GONE);

        mapView = findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);

        mapView.onResume();
        try {
            // A failure here is only logged, and getMapAsync is still attempted.
            MapsInitializer.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // getMapAsync delivers the ready map to onMapReady on this activity.
                mapView.getMapAsync(MapActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null)
            mapView.onResume();
    }

    @Override
    protected void onPause() {
        // Pause and destroy are forwarded to the MapView before super, to match the resume order.
        if (mapView != null)
            mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mapView != null)
            mapView.onDestroy();
        super.onDestroy();
    }

    private void setMapsParameters(GoogleMap map) {
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setTrafficEnabled(false);
        map.setIndoorEnabled(true);
        map.setBuildingsEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(false);

        // setMyLocationEnabled needs one of the two location permissions; if both are missing,
        // only the "my location" layer is skipped.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        map.setMyLocationEnabled(true);
    }

    private void getMyLocation(final GoogleMap googleMap, final boolean moveCamera) {
        // oneFix asks for a single location update. The camera moves to zoom 14 around it only
        // when moveCamera is true.
        SmartLocation.with(this).location()
                .oneFix()
                .start(new OnLocationUpdatedListener() {
                    @Override
                    public void onLocationUpdated(Location location) {
                        if (moveCamera) {
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),
                                    location.getLongitude()), 14));
                        }
                    }
                });
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        setMapsParameters(googleMap);
        Bundle args = getIntent().getExtras();

        // With no extras the map shows no marker and the choose button stays hidden.
        if (args != null) {
            boolean chooseLocation = false;
            if (args.containsKey("chooseLocation")) {
                chooseLocation = args.getBoolean("chooseLocation");
            }
            if (chooseLocation) {
                // In choose mode with a given point, setMarker pins it as the preselected answer
                // and tapping elsewhere replaces it. setMarker hides the button, so the VISIBLE
                // call below must come after it.
                if (args.containsKey("latitude") && args.containsKey("longitude")) {
                    setMarker(args, googleMap);
                } else {
                    getMyLocation(googleMap, true);
                }

                buttonChooseLocation.setVisibility(View.VISIBLE);

                buttonChooseLocation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (chosenLocation != null) {
                            Intent intent = new Intent();
                            intent.putExtra(CHOSEN_LATLNG_BUNDLE_KEY, chosenLocation);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            showToast(App.getInstance().getString(R.string.string_alert_choose_location));
                        }
                    }
                });
                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // clear removes every marker, including the one from setMarker, so at most
                        // one marker is on the map at a time.
                        googleMap.clear();
                        MarkerOptions marker = new MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker))
                                .position(new LatLng(latLng.latitude, latLng.longitude));

                        chosenLocation = latLng;
                        googleMap.addMarker(marker);
                    }
                });

            } else if (args.containsKey("latitude") && args.containsKey("longitude")) {
                // View-only mode: the marker is shown, the button stays hidden and map taps do
                // nothing.
                setMarker(args, googleMap);
            }
        }
    }

    /**
     * Callers check containsKey first, because getDouble returns 0.0 for a missing key and the
     * marker would land at 0,0.
     */
    private void setMarker(Bundle args, GoogleMap googleMap) {
        double latitude = args.getDouble("latitude");
        double longitude = args.getDouble("longitude");
        chosenLocation = new LatLng(latitude, longitude);

        // In choose mode onMapReady shows the button again right after this call.
        buttonChooseLocation.setVisibility(View.GONE);

        MarkerOptions marker = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker))
                .position(new LatLng(latitude, longitude));

        googleMap.addMarker(marker);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 14));
        getMyLocation(googleMap, false);
    }
}
