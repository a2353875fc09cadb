/*
 * Exercises the client side of service requests in MainActivity against the stub server: listing
 * and paging own requests, publishing through the form with service and map pickers, reviewing
 * responders, rating, complaining, cancelling, and opening details from push payloads. Fixtures
 * are made directly through the app's RequestApi by call, which waits on its listener. Switching
 * users only swaps the access token on the shared AppUser, so one test can publish as the client,
 * respond as the specialist and come back. Picker activities are started from recorded intents and
 * their results handed back with deliver, in the order the parent started them.
 */
package baseapp.whitetigersoft.ru.baseapplication;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BiConsumer;

import baseapp.whitetigersoft.ru.baseapplication.Activities.Category.CategoryListActivity;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Chat.ChatFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.MainActivity;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Request.Details.RequestDetailFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Request.MapActivity;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Request.PublishNewRequestFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Request.RequestListFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.SpecProfile.SpecialistProfileFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.Service.ServiceListActivity;
import baseapp.whitetigersoft.ru.baseapplication.Activities.SplashActivity;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.RequestApi.RequestApi;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.RequestApi.RequestApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Request;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Service;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.JsonParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class ClientRequestsTest extends AppTestCase {

    /**
     * Phone numbers the stub server knows as a client and as a specialist; signing in with either
     * sets that user's token.
     */
    private static final String CLIENT = "+15550100002";
    private static final String SPECIALIST = "+15550100001";
    /** Seed's "Pipe repair" (Repair & construction / Plumbing). */
    private static final int PIPE_REPAIR = 15;

    @Test
    public void myRequestsListPagesAndOpensRequests() throws Exception {
        signIn(CLIENT);
        // 21 requests are one more than the first page of 20, so all of them show only after the
        // list loads a second page.
        for (int i = 1; i <= 21; i++) {
            publish("Request " + i);
        }
        MainActivity main = openMain(new Intent());
        RecyclerView rows = main.findViewById(R.id.recycler_view_requests);
        // The adapter first holds only the first page, 20 items, with the newest request at the
        // top.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 20 && rows.getChildCount() > 0);
        View first = rows.getChildAt(0);
        assertTrue(showsText(first, "Request 21"));
        // Status and responder count sit in one TextView, so the whole concatenation is matched
        // exactly.
        assertTrue(showsText(first, main.getString(R.string.string_new_status) + "(0 откликов)"));
        assertTrue(shown(first.findViewById(R.id.text_view_date)));

        // Scrolling to the last loaded position, 19, makes the list ask for more; the count
        // reaching 21 shows the second page was appended.
        rows.scrollToPosition(19);
        waitFor(() -> rows.getAdapter().getItemCount() == 21);

        main.findViewById(R.id.image_view_create_request).performClick();
        waitFor(() -> currentFragment(main) instanceof PublishNewRequestFragment);
        // Back from the publish form returns to the request list, which must still have bound rows
        // to tap.
        main.onBackPressed();
        waitFor(() -> currentFragment(main) instanceof RequestListFragment && rows.getChildCount() > 0);

        View row = rows.getChildAt(0);
        // The title is read from the row itself so the detail check does not depend on which
        // request sorts first.
        String title = ((TextView) row.findViewById(R.id.text_view_service_title)).getText().toString();
        row.performClick();
        waitFor(() -> currentFragment(main) instanceof RequestDetailFragment && showsText(main.findViewById(R.id.fragment_wrapper), title));
    }

    @Test
    public void publishRequestWithPickedServiceAndPlace() throws Exception {
        signIn(CLIENT);
        MainActivity main = openMain(new Intent());
        waitFor(() -> shown(main.findViewById(R.id.text_view_empty_requests)));
        // Menu row 3 opens the publish form directly.
        clickRow(main.findViewById(R.id.catalogRecyclerView), 3);
        waitFor(() -> currentFragment(main) instanceof PublishNewRequestFragment);
        ((EditText) main.findViewById(R.id.edit_text_request_title)).setText("Leaking pipe");
        ((EditText) main.findViewById(R.id.edit_text_request_description)).setText("Under the sink");

        main.findViewById(R.id.button_select_service).performClick();
        // Each picker level is its own activity; next starts the one the previous screen just
        // launched so its rows can be tapped.
        CategoryListActivity root = next(main, CategoryListActivity.class);
        CategoryListActivity repair = next(clickRow(root, "Repair & construction"), CategoryListActivity.class);
        ServiceListActivity plumbing = next(clickRow(repair, "Plumbing"), ServiceListActivity.class);
        // Results go back from the innermost picker outward: service list to subcategory,
        // subcategory to root, root to the form; returnResult asserts each parent has finished
        // after getting its child's result.
        returnResult(repair, clickRow(plumbing, "Pipe repair"));
        returnResult(root, repair);
        returnResult(main, root);
        assertEquals("Pipe repair", text(main, R.id.text_view_selected_service));

        // Location permissions are granted first so pressing the location button leads to
        // MapActivity.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        main.findViewById(R.id.button_select_location).performClick();
        MapActivity map = next(main, MapActivity.class);
        waitFor(() -> shown(map.findViewById(R.id.button_choose)));
        // A point must be tapped on the map before choose returns a location.
        tap(map.findViewById(R.id.mapView));
        map.findViewById(R.id.button_choose).performClick();
        returnResult(main, map);

        main.findViewById(R.id.button_publish).performClick();
        // After publishing, the form closes and My requests shows the new title.
        waitFor(() -> currentFragment(main) instanceof RequestListFragment
                && showsText(main.findViewById(R.id.recycler_view_requests), "Leaking pipe"));
    }

    @Test
    public void ownerSeesRespondersAndChoosesOne() throws Exception {
        // The client's token is kept so the test can switch back with use after acting as the
        // specialist.
        String client = signInAs(CLIENT);
        int id = publish("Broken boiler");
        signInAs(SPECIALIST);
        // The specialist responds through the API, not the UI, with a comment the owner's screen
        // must then show.
        call((api, l) -> api.respondRequest(id, "Tomorrow at 10", l));
        use(client);
        MainActivity main = openDetails(new Intent());
        View screen = main.findViewById(R.id.fragment_wrapper);
        waitFor(() -> showsText(screen, "Broken boiler") && showsText(screen, "Anna Smith") && showsText(screen, "Tomorrow at 10"));

        main.findViewById(R.id.button_show_location).performClick();
        Intent location = shadowOf(main).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), location.getComponent().getClassName());
        // The location button forwards the request's coordinates, the 55.75 and 37.61 that publish
        // sends, as double extras to MapActivity.
        assertEquals(55.75, location.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(37.61, location.getDoubleExtra("longitude", 0), 1e-9);

        main.findViewById(R.id.button_profile).performClick();
        waitFor(() -> currentFragment(main) instanceof SpecialistProfileFragment);
        main.onBackPressed();
        // Returning from profile and chat must restore the detail screen with its buttons.
        waitFor(() -> shown(main.findViewById(R.id.button_chat)));
        main.findViewById(R.id.button_chat).performClick();
        waitFor(() -> currentFragment(main) instanceof ChatFragment);
        main.onBackPressed();
        waitFor(() -> shown(main.findViewById(R.id.button_choose)));

        main.findViewById(R.id.button_choose).performClick();
        // Choosing a specialist asks for confirmation; after the positive button the server status
        // is read back and must be STATUS_SELECTED_SPECIALIST.
        confirm(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> main.getString(R.string.string_alert_specialist_selected).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Request.STATUS_SELECTED_SPECIALIST, call((api, l) -> api.loadRequestDetails(id, l)).getStatus());

        // The chosen specialist's profile, left before its answer, fills nothing and leaves no overlay
        waitFor(() -> shown(main.findViewById(R.id.button_open_profile)));
        // The request count before the click lets the wait below see that the profile load was
        // sent; its answer must then arrive after the profile is left, leave the detail screen
        // current and no overlay shown.
        int asked = server.server().getRequestCount();
        main.findViewById(R.id.button_open_profile).performClick();
        // executePendingTransactions makes the profile fragment attach before back is pressed, and
        // again completes the pop, so its load starts and is then abandoned.
        main.getSupportFragmentManager().executePendingTransactions();
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> server.server().getRequestCount() > asked);
        // The real-time pause lets the late answer arrive; the following waitFor then runs its
        // callbacks on the main looper.
        Thread.sleep(300);
        waitFor(() -> currentFragment(main) instanceof RequestDetailFragment);
        assertFalse(progressShown(main));
    }

    @Test
    public void completedRequestIsRatedAndComplainedOnce() throws Exception {
        String client = signInAs(CLIENT);
        int id = publish("Paint the fence");
        String specialist = signInAs(SPECIALIST);
        // The fixture walks the request through respond, select, start and finish with token
        // switches, so it ends completed with a chosen specialist.
        call((api, l) -> api.respondRequest(id, "", l));
        use(client);
        // The only responder is the specialist who just answered, so index 0 gives the id to
        // select.
        int specialistId = call((api, l) -> api.loadRequestDetails(id, l)).getRespondedSpecialists().get(0).getSpecialistId();
        call((api, l) -> api.selectSpecialistForRequest(id, specialistId, l));
        use(specialist);
        // Start and finish are sent with the specialist's token, as the chosen specialist.
        call((api, l) -> api.begindRequest(id, l));
        call((api, l) -> api.finishRequest(id, l));
        use(client);
        MainActivity main = openDetails(new Intent());
        // Rating and complaint actions appear in the toolbar menu for the completed request.
        waitFor(() -> visible(menuItem(main, R.id.action_send_rating)) && visible(menuItem(main, R.id.action_complain)));

        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_send_rating, 0);
        // The rating dialog is a DialogFragment added under the tag fragment_dialog, so it is
        // found by that tag once committed.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("fragment_dialog") != null);
        DialogFragment rating = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_dialog");
        rating.getDialog().findViewById(R.id.button_send_value).performClick();
        waitFor(() -> main.getString(R.string.string_alert_review_sent).equals(ShadowToast.getTextOfLatestToast()));
        // After sending, the rating action hides, so a request is rated once.
        waitFor(() -> !visible(menuItem(main, R.id.action_send_rating)));

        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_complain, 0);
        AlertDialog complaint = (AlertDialog) ShadowDialog.getLatestDialog();
        waitFor(complaint::isShowing);
        // Positive with no reason checked is refused with the choose-reason toast and the dialog
        // stays open.
        complaint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(main.getString(R.string.string_choose_reason), ShadowToast.getTextOfLatestToast());
        ((ListView) complaint.findViewById(R.id.list_view_failure_reasons)).setItemChecked(3, true);
        // With list item 3 checked, positive submits the complaint; the complain action then hides
        // as well.
        complaint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !visible(menuItem(main, R.id.action_complain)));
        assertEquals(main.getString(R.string.string_alert_review_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushPayloadOpensRequestDetails() throws Exception {
        signIn(CLIENT);
        int id = publish("Pushed request");
        // The push payload is a JSON string extra holding the request id; launched through Splash,
        // it ends on that request's details.
        MainActivity main = openMain(new Intent().putExtra("request", "{\"requestId\": " + id + "}"));
        waitFor(() -> currentFragment(main) instanceof RequestDetailFragment
                && showsText(main.findViewById(R.id.fragment_wrapper), "Pushed request"));
    }

    @Test
    public void everyRequestPushKindOpensDetailsAndBadPayloadStaysOnMyRequests() throws Exception {
        signIn(CLIENT);
        int id = publish("Pushed request");
        // Each of the three push kinds carries the same payload shape and must lead to the same
        // detail screen; each pass starts a fresh Splash and MainActivity.
        for (String key : new String[]{"requestToClient", "requestToSelectedSpecialist", "requestToSpecialist"}) {
            MainActivity main = openMain(new Intent().putExtra(key, "{\"requestId\": " + id + "}"));
            waitFor(() -> currentFragment(main) instanceof RequestDetailFragment
                    && showsText(main.findViewById(R.id.fragment_wrapper), "Pushed request"));
        }
        // A payload without requestId leaves MainActivity on My requests with nothing on the back
        // stack.
        MainActivity main = openMain(new Intent().putExtra("request", "{}"));
        waitFor(() -> currentFragment(main) instanceof RequestListFragment
                && showsText(main.findViewById(R.id.recycler_view_requests), "Pushed request"));
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void publishFormRefusesMissingFieldsThenReturnsToMyRequests() throws Exception {
        signIn(CLIENT);
        MainActivity main = openMain(new Intent());
        waitFor(() -> shown(main.findViewById(R.id.text_view_empty_requests)));
        main.findViewById(R.id.image_view_create_request).performClick();
        waitFor(() -> currentFragment(main) instanceof PublishNewRequestFragment);
        // The request count is taken so the assertion below shows the form's refusals sent nothing
        // to the server.
        int sent = server.server().getRequestCount();

        // Missing fields are refused in order, each with its own message: title, then service,
        // then location.
        publishShows(main, R.string.string_alert_enter_title);
        ((EditText) main.findViewById(R.id.edit_text_request_title)).setText("No place yet");
        publishShows(main, R.string.string_alert_choose_service);
        main.findViewById(R.id.button_select_service).performClick();
        Service service = JsonParser.parseEntityFromJson(new JSONObject("{\"serviceId\": 15, \"title\": \"Pipe repair\"}"), Service.class);
        // The service picker's result is delivered directly with a parsed Service instead of
        // walking the picker activities.
        deliver(main, Activity.RESULT_OK, new Intent().putExtra("service", service));
        publishShows(main, R.string.string_alert_choose_location);
        assertEquals(sent, server.server().getRequestCount());

        // The map refuses "choose" before a point is tapped.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        main.findViewById(R.id.button_select_location).performClick();
        MapActivity map = next(main, MapActivity.class);
        waitFor(() -> shown(map.findViewById(R.id.button_choose)));
        // Choose before any tap is refused with a toast and the map stays open.
        map.findViewById(R.id.button_choose).performClick();
        assertEquals(map.getString(R.string.string_alert_choose_location), ShadowToast.getTextOfLatestToast());
        assertFalse(map.isFinishing());

        // Opened from My requests, the form closes itself and the list shows the new request.
        tap(map.findViewById(R.id.mapView));
        map.findViewById(R.id.button_choose).performClick();
        returnResult(main, map);
        main.findViewById(R.id.button_publish).performClick();
        waitFor(() -> currentFragment(main) instanceof RequestListFragment
                && showsText(main.findViewById(R.id.recycler_view_requests), "No place yet"));
    }

    @Test
    public void publishScreenLeftBeforeTheAnswerStillRefreshesMyRequests() throws Exception {
        signIn(CLIENT);
        MainActivity main = openMain(new Intent());
        waitFor(() -> shown(main.findViewById(R.id.text_view_empty_requests)));
        main.findViewById(R.id.image_view_create_request).performClick();
        waitFor(() -> currentFragment(main) instanceof PublishNewRequestFragment);
        ((EditText) main.findViewById(R.id.edit_text_request_title)).setText("Left early");
        main.findViewById(R.id.button_select_service).performClick();
        Service service = JsonParser.parseEntityFromJson(new JSONObject("{\"serviceId\": 15, \"title\": \"Pipe repair\"}"), Service.class);
        deliver(main, Activity.RESULT_OK, new Intent().putExtra("service", service));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        main.findViewById(R.id.button_select_location).performClick();
        // The map's result is delivered directly as a LatLng extra named chosenLatLng.
        deliver(main, Activity.RESULT_OK, new Intent().putExtra("chosenLatLng", new LatLng(55.75, 37.61)));

        main.findViewById(R.id.button_publish).performClick();
        // Back is pressed right after publish, before the answer comes; the list must still show
        // the new request once it arrives.
        main.onBackPressed();
        waitFor(() -> currentFragment(main) instanceof RequestListFragment
                && showsText(main.findViewById(R.id.recycler_view_requests), "Left early"));
    }

    @Test
    public void cancelTakesEffectOnlyAfterYes() throws Exception {
        signIn(CLIENT);
        int id = publish("Changed my mind");
        MainActivity main = openDetails(new Intent());
        waitFor(() -> shown(main.findViewById(R.id.button_cancel_request)));

        main.findViewById(R.id.button_cancel_request).performClick();
        // The negative button leaves the request STATUS_NEW on the server.
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Request.STATUS_NEW, call((api, l) -> api.loadRequestDetails(id, l)).getStatus());

        main.findViewById(R.id.button_cancel_request).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        // After yes the cancel button hides, the canceled toast shows and the server status
        // becomes STATUS_CANCELED.
        waitFor(() -> !shown(main.findViewById(R.id.button_cancel_request)));
        assertEquals(main.getString(R.string.string_alert_request_canceled), ShadowToast.getTextOfLatestToast());
        assertEquals(Request.STATUS_CANCELED, call((api, l) -> api.loadRequestDetails(id, l)).getStatus());
    }

    // ------------------------------------------------------------------ helpers

    /** Splash as the launcher starts it (with a push payload in the extras), then the MainActivity it opens. */
    private MainActivity openMain(Intent intent) throws Exception {
        // start resumes SplashActivity with the given intent; waiting for it to finish means the
        // MainActivity intent has been recorded before next reads it.
        SplashActivity splash = start(SplashActivity.class, intent);
        waitFor(splash::isFinishing);
        return next(splash, MainActivity.class);
    }

    /** My requests, then a tap on the newest request. */
    private MainActivity openDetails(Intent intent) throws Exception {
        MainActivity main = openMain(intent);
        RecyclerView rows = main.findViewById(R.id.recycler_view_requests);
        // Rows bind asynchronously, and clickRow needs position 0's view holder to exist.
        waitFor(() -> rows.getChildCount() > 0);
        clickRow(rows, 0);
        waitFor(() -> currentFragment(main) instanceof RequestDetailFragment);
        return main;
    }

    /** Signs in afresh and returns the token. */
    private String signInAs(String phone) throws Exception {
        // Reading the token right after signIn captures this user's session for later use calls.
        signIn(phone);
        return App.getInstance().getAppUser().getAccessToken();
    }

    private static void use(String token) {
        // Only the token is swapped, so later API calls and screens act as that user without
        // signing in again.
        App.getInstance().getAppUser().setAccessToken(token);
    }

    private int publish(String title) throws Exception {
        // Every fixture request is Pipe repair at 55.75, 37.61 with an empty description; the
        // returned Request carries the server's id.
        return call((api, l) -> api.publishRequest(title, PIPE_REPAIR, "", 55.75, 37.61, l)).getRequestId();
    }

    /** Runs one RequestApi call as the signed-in user and waits for its success. */
    private Request call(BiConsumer<RequestApi, RequestApiListener> call) throws Exception {
        // Single-element arrays let the anonymous listener store values that the wait condition
        // and the return read.
        Request[] result = {null};
        boolean[] done = {false};
        call.accept(App.getInstance().getApi().getRequestApi(), new RequestApiListener() {
            @Override
            public void onSuccess() {
                // Calls that deliver no Request end here, so call returns null for them.
                done[0] = true;
            }

            @Override
            public void onRequestLoaded(Request request) {
                result[0] = request;
                done[0] = true;
            }

            @Override
            public void onFailure(String message) {
                // fail throws from the callback with the server's message.
                fail(message);
            }
        });
        waitFor(() -> done[0]);
        return result[0];
    }

    private static void clickRow(RecyclerView list, int position) throws Exception {
        // Throws NullPointerException if the row is not laid out yet, so callers wait for children
        // first.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Waits for a row of the activity's list showing the text and taps it. */
    private <T extends Activity> T clickRow(T activity, String text) throws Exception {
        RecyclerView list = activity.findViewById(R.id.recycler_view_list);
        // The click happens inside the wait so the row found is the one tapped, in the same pass.
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (showsText(list.getChildAt(i), text)) {
                    list.getChildAt(i).performClick();
                    return true;
                }
            }
            return false;
        });
        return activity;
    }

    /** Hands the finished child's result back to the activity that started it. */
    private void returnResult(Activity parent, Activity child) throws Exception {
        // A child that has not finished has no result to hand back, so the check stops the test at
        // the step that went wrong.
        assertTrue(child.isFinishing());
        deliver(parent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Results go by the started request code: Robolectric's receiveResult mixes up intents that differ only in extras. */
    private void deliver(Activity parent, int resultCode, Intent data) throws Exception {
        // The request code comes from the parent's next recorded startActivityForResult, which is
        // consumed, so results must be delivered in the order the parent started children.
        shadowOf(parent).callOnActivityResult(shadowOf(parent).getNextStartedActivityForResult().requestCode, resultCode, data);
        // A condition that is already true just idles the main looper once, so the result's
        // effects are applied before returning.
        waitFor(() -> true);
    }

    /** A tap away from the map's centre, so the point is not 0/0. */
    private static void tap(View view) {
        // One quarter of each dimension puts the tap off centre, for example 100, 100 on a 400 by
        // 400 view.
        float x = view.getWidth() / 4f, y = view.getHeight() / 4f;
        long now = SystemClock.uptimeMillis();
        // DOWN then UP at the same point and time make a single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Presses a button of the most recent AlertDialog, which must be the one just opened.
     */
    private static void confirm(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    private static boolean visible(MenuItem item) {
        // A missing menu item counts as not visible.
        return item != null && item.isVisible();
    }

    private static MenuItem menuItem(MainActivity main, int id) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private void publishShows(MainActivity main, int message) throws Exception {
        // Presses publish and waits for the refusal message anywhere in the window.
        main.findViewById(R.id.button_publish).performClick();
        waitFor(() -> showsText(main, message));
    }
}
