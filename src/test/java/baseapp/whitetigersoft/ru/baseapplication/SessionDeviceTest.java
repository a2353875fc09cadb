/*
 * Robolectric tests for the signed-in session and the device services: logging out, a rejected
 * access token, location reporting, the runtime location permission, push notifications,
 * connectivity events and the no-internet banner. main() signs in and walks SplashActivity through
 * its whole lifecycle into MainActivity, and tapMenuRow binds and clicks drawer rows without
 * scrolling. The test web server records API calls and the data the app sent, which the tests read
 * back through server.pushToken and server.position. called drains the server's request queue, so
 * each check sees only the requests made since the one before. ConnectionProbe records EventBus
 * connection events in the order they arrive.
 */
package baseapp.whitetigersoft.ru.baseapplication;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import baseapp.whitetigersoft.ru.baseapplication.Activities.AuthActivity.AuthActivity;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.MainActivity;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Request.MapActivity;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.SpecProfile.EditSpecialistProfileFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.SplashActivity;
import baseapp.whitetigersoft.ru.baseapplication.Model.Firebase.MyFirebaseMessagingService;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Events.ConnectionFoundEvent;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Events.ConnectionLostEvent;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.LocationService.LocationService;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SessionDeviceTest extends AppTestCase {

    /**
     * Phone of the existing specialist account; the specialist-side tests sign in to this same
     * account as Anna.
     */
    private static final String PHONE = "+15550100001";

    /**
     * The splash is set up fully, then paused, stopped and destroyed once Main has been taken from
     * it, so no splash stays resumed behind Main.
     */
    private MainActivity main() throws Exception {
        signIn(PHONE);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        waitFor(() -> splash.isFinishing());
        MainActivity main = next(splash, MainActivity.class);
        controller.pause().stop().destroy();
        // An adapter on the drawer means Main has built its menu, which tapMenuRow needs.
        waitFor(() -> menu(main).getAdapter() != null);
        return main;
    }

    private static RecyclerView menu(MainActivity main) {
        return main.findViewById(R.id.catalogRecyclerView);
    }

    /** Binds the drawer row at this position (last row for -1) and taps it. */
    private static void tapMenuRow(MainActivity main, int position) {
        RecyclerView.Adapter adapter = menu(main).getAdapter();
        // For -1 the last row is used; with 12 rows, for example, the position becomes 11, which
        // is the exit row in exitRowAsksThenLogsOut.
        int row = position < 0 ? adapter.getItemCount() - 1 : position;
        RecyclerView.ViewHolder holder = adapter.createViewHolder(menu(main), adapter.getItemViewType(row));
        adapter.bindViewHolder(holder, row);
        holder.itemView.performClick();
    }

    /**
     * A GPS fix at these coordinates, stamped with the current time, for the shadow
     * LocationManager to hand to listeners.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Whether the stand-in got a call to this API method since the last look. */
    private boolean called(String method) throws Exception {
        boolean found = false;
        RecordedRequest request;
        // takeRequest with a zero timeout returns null as soon as the queue is empty, so the loop
        // takes every pending request without waiting. A match anywhere sets found, and every
        // request is consumed either way.
        while ((request = server.server().takeRequest(0, TimeUnit.SECONDS)) != null) {
            found |= request.getPath().contains(method);
        }
        return found;
    }

    @Test
    public void exitRowAsksThenLogsOut() throws Exception {
        MainActivity main = main();
        // The wait lasts until the server holds this device's Firebase token, so the later null
        // check shows that logout removed it.
        waitFor(() -> FirebaseInstanceId.getInstance().getToken().equals(server.pushToken(PHONE)));

        // -1 taps the last drawer row, which asks for confirmation before doing anything.
        tapMenuRow(main, -1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(showsText(dialog.getWindow().getDecorView(), main.getString(R.string.string_title_do_you_really_want_to_exit)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Confirming finishes Main, clears the token on the server, ends the local session and
        // leads to AuthActivity.
        waitFor(() -> main.isFinishing());
        assertNull(server.pushToken(PHONE));
        assertFalse(App.getInstance().getAppUser().isAuthorized());
        assertNull(App.getInstance().getAppUser().getUser());
        next(main, AuthActivity.class);
    }

    @Test
    public void rejectedTokenLogsOut() throws Exception {
        MainActivity main = main();
        // The server rejects this access token; the news row's next API call should send the app
        // back to AuthActivity.
        App.getInstance().getAppUser().setAccessToken("expired");
        tapMenuRow(main, 5); // News loads with the rejected token
        waitFor(() -> startedLast(main, AuthActivity.class));
        assertFalse(App.getInstance().getAppUser().isAuthorized());
        next(main, AuthActivity.class);
    }

    @Test
    public void grantedLocationIsSentAndKeptSending() throws Exception {
        // The permission and a first fix exist before Main starts, so the first report sent can
        // carry 55.75, 37.61.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(fix(55.75, 37.61));
        MainActivity main = main();
        waitFor(() -> server.position(PHONE) != null);
        assertArrayEquals(new double[]{55.75, 37.61}, server.position(PHONE), 1e-6);

        // Main started LocationService, but Robolectric only records started services, so the test
        // builds and starts the service from the same intent.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
        ServiceController<LocationService> running = Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
        shadowOf(locationManager).simulateLocation(fix(59.93, 30.31));
        // A fix delivered to the running service reaches the server.
        waitFor(() -> server.position(PHONE)[0] == 59.93);

        // Saving the specialist profile (row 9 for a specialist) sends the current position again.
        shadowOf(locationManager).simulateLocation(fix(48.85, 2.35));
        tapMenuRow(main, 9);
        waitFor(() -> currentFragment(main) instanceof EditSpecialistProfileFragment);
        waitFor(() -> ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_save) != null);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_save).getActionView().performClick();
        waitFor(() -> server.position(PHONE)[0] == 48.85);

        // Stopping the service ends its updates
        running.destroy();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withoutPermissionLocationIsAskedFirst() throws Exception {
        MainActivity main = main();
        // Without the permission, Main asks for it with request code 167 and starts no location
        // service.
        assertEquals(167, shadowOf(main).getLastRequestedPermission().requestCode);
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(fix(55.75, 37.61));
        // Granting, then passing one grant for each requested permission back with the same code,
        // lets Main go on and send the position.
        main.onRequestPermissionsResult(167, shadowOf(main).getLastRequestedPermission().requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(() -> server.position(PHONE) != null);
    }

    @Test
    public void pushMessageNotifiesAndOpensSplashWithData() throws Exception {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // A data message with a "post" entry and a body text, handed to the service as Firebase
        // would hand it.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("post", "{\"postId\":7}"), "New post"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The notification is posted on a channel that exists in the NotificationManager.
        assertTrue(manager.getNotificationChannel(notification.getChannelId()) != null);
        assertEquals("New post", shadowOf(notification).getContentText());
        // Tapping the notification opens SplashActivity with the "post" JSON passed on unchanged.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("{\"postId\":7}", tap.getStringExtra("post"));
    }

    /**
     * Collects connection events from EventBus in the order they arrive; the subscriber methods
     * are public, as EventBus requires.
     */
    public static class ConnectionProbe {
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void onLost(ConnectionLostEvent event) {
            events.add(event);
        }

        @Subscribe
        public void onFound(ConnectionFoundEvent event) {
            events.add(event);
        }
    }

    @Test
    public void connectivityChangesArePostedOnceEach() throws Exception {
        MainActivity main = main();
        ConnectionProbe probe = new ConnectionProbe();
        EventBus.getDefault().register(probe);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept so it can be restored later.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Once the push token is registered, start-up is over; idling the looper then shows that
        // start-up posted no connection event.
        waitFor(() -> server.pushToken(PHONE) != null);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(probe.events.isEmpty());

        // Dropping the active network posts one ConnectionLostEvent and shows the no-internet
        // banner; idling again shows that no second event follows.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(probe.events.get(0) instanceof ConnectionLostEvent);
        waitFor(() -> showsText(main, R.string.no_internet_connection));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(1, probe.events.size());

        // The result is ignored; this call only drains earlier requests, so the check after
        // reconnecting sees only new calls.
        called("common/push/set-token");
        // Restoring the network posts ConnectionFoundEvent, and the app then sends its push token
        // again.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(2, probe.events.size());
        assertTrue(probe.events.get(1) instanceof ConnectionFoundEvent);
        waitFor(() -> called("common/push/set-token"));
    }

    @Test
    public void failedProfileLoadTakesTheProgressOverlayAway() throws Exception {
        signIn(PHONE);
        // The server is unreachable before Main starts, so the profile load fails; the progress
        // overlay must still go away, and the user stays unloaded.
        unreachable();
        MainActivity main = start(MainActivity.class, new Intent());
        waitFor(() -> !progressShown(main));
        assertFalse(App.getInstance().getAppUser().isUserLoaded());
    }

    @Test
    public void otherScreensShowTheNoInternetBannerToo() throws Exception {
        // Both screens start without a sign-in; losing the network shows the banner on each, not
        // only in Main.
        AuthActivity auth = start(AuthActivity.class, new Intent());
        MapActivity map = start(MapActivity.class, new Intent());
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(showsText(auth, R.string.no_internet_connection));
        assertTrue(showsText(map, R.string.no_internet_connection));
    }
}
