/*
 * Robolectric tests for the specialist side of the app: becoming a specialist, editing the
 * specialist profile, the request tabs and their paywall, working on a request from response to
 * finish, push links into request details, and photo import. Tests mix UI taps in MainActivity
 * with direct API calls through call, which starts a call whose listener fills box[0] and then
 * waits for it. The API acts as whoever signed in last, so clientPublishes leaves the client
 * signed in, and tests sign Anna back in before the app talks to the server again. The main and
 * annaId fields are set by openMain and clientPublishes and read by later helpers, so those two
 * must run first.
 */
package baseapp.whitetigersoft.ru.baseapplication;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import baseapp.whitetigersoft.ru.baseapplication.Activities.Category.CategoryListActivity;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.MainActivity;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.MainMenuAdapter;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Chat.ChatFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Profile.ProfileFragment.ClientProfileFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Request.Details.RequestDetailFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Request.RequestAdapter;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Request.RequestListFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Request.Specialist.TabRequestsFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.SpecProfile.EditSpecialistProfileFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.Service.ServiceListActivity;
import baseapp.whitetigersoft.ru.baseapplication.Activities.SplashActivity;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ProfileApi.ProfileApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Forms.EditSpecForm;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.RequestApi.RequestApi;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.RequestApi.RequestApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.MenuItems.MainMenuItem;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Request;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.TabHelper.TabsPagerAdapter;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Specialist;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.User;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.JsonParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SpecialistSideTest extends AppTestCase {

    private static final String ANNA = "+15550100001";
    /**
     * Client account that publishes the requests; clientPublishes names it Carl Client.
     */
    private static final String CLIENT = "+15550109001";

    private MainActivity main;
    /**
     * Anna's specialist id, filled in by clientPublishes and used when the client selects her.
     */
    private int annaId;

    /** Signs in, then starts the app as the launcher does: Splash loads config and profile, then Main. */
    private void openMain(String phone, String newName) throws Exception {
        // Camera and location are granted up front, so photo import and location start do not stop
        // at permission prompts.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        signIn(phone);
        // A name saved through the API before start-up gives a new account a profile before the
        // splash loads it.
        if (newName != null) {
            saveName(newName);
        }
        SplashActivity splash = start(SplashActivity.class, new Intent());
        waitFor(() -> splash.isFinishing());
        main = next(splash, MainActivity.class);
    }

    /** The drawer menu's position of the row with this title, or -1. */
    private int menuRow(int titleId) {
        MainMenuAdapter adapter = (MainMenuAdapter) ((RecyclerView) main.findViewById(R.id.catalogRecyclerView)).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Only MainMenuItem rows have titles, so other rows are skipped; titles are compared
            // with the current text of the string resource.
            Object item = adapter.getItem(i);
            if (item instanceof MainMenuItem && ((MainMenuItem) item).getTitle().equals(main.getString(titleId))) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the drawer row with this title, bound by the menu adapter as the drawer binds it. */
    private void openMenu(int titleId) {
        RecyclerView menu = main.findViewById(R.id.catalogRecyclerView);
        RecyclerView.ViewHolder holder = menu.getAdapter().createViewHolder(menu, menu.getAdapter().getItemViewType(menuRow(titleId)));
        menu.getAdapter().bindViewHolder(holder, menuRow(titleId));
        holder.itemView.performClick();
    }

    /** Clicks the list row (a direct child of a RecyclerView) that shows this text. */
    private void clickRow(Activity activity, String text) throws Exception {
        // The wait lasts until some shown TextView has exactly this text.
        waitFor(() -> findText(activity.getWindow().getDecorView(), text) != null);
        View view = findText(activity.getWindow().getDecorView(), text);
        // Climbs from the text view to the view whose parent is the RecyclerView; that view is the
        // row the adapter bound, and it gets the click.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Depth-first search in child order; it returns the first shown TextView whose whole text
     * equals the given text, or null.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Finishes the child activity and hands its result to the activity that started it. */
    private void returnResult(Activity child, Activity parent) {
        // Robolectric does not deliver results between activities, so the child's own intent,
        // result code and data are handed to the parent by hand.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Taps the toolbar's save action view. */
    private void save() throws Exception {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The save item exists only after the fragment has built its options menu, hence the wait.
        waitFor(() -> toolbar.getMenu().findItem(R.id.action_save) != null);
        toolbar.getMenu().findItem(R.id.action_save).getActionView().performClick();
    }

    /** Taps the photo strip's add tile and picks camera (0) or gallery (1) in the import dialog. */
    private static void importFrom(RecyclerView photos, int source) {
        // Child 0 of the strip holds the add view; the choice goes to whichever dialog was shown
        // last.
        photos.getChildAt(0).findViewById(R.id.view_add_photo).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, source, source);
    }

    /** Answers the activity the screen started last for a result. */
    private void answer(int resultCode, Intent data) {
        // Each call takes the next recorded start-for-result, so answers must come in the order
        // the screen started those activities.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, resultCode, data);
    }

    private boolean toasted(int stringId) {
        return main.getString(stringId).equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicks the positive button; the dialog must be an AlertDialog.
     */
    private static void confirm(Dialog dialog) {
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Reads the signed-in specialist's stored profile through the API, so tests check what the
     * server kept rather than what the form shows.
     */
    private Specialist storedProfile() throws Exception {
        return (Specialist) call(box -> App.getInstance().getApi().getProfileApi().loadMySpecProfile(new ProfileApiListener() {
            @Override
            public void onProfileLoad(Specialist specialist) {
                box[0] = specialist;
            }
        }));
    }

    /** Starts an API call that puts its answer into box[0], and waits for the answer. */
    private Object call(Consumer<Object[]> start) throws Exception {
        Object[] box = new Object[1];
        start.accept(box);
        // The listener must put something non-null into box[0]; if a call never answers, this wait
        // never ends.
        waitFor(() -> box[0] != null);
        return box[0];
    }

    /**
     * onSuccess stores true, so calls with no result still fill the box, and onRequestLoaded
     * stores the request. onFailure throws an AssertionError with the message instead of leaving
     * the box empty.
     */
    private static RequestApiListener into(Object[] box) {
        return new RequestApiListener() {
            @Override
            public void onSuccess() {
                box[0] = true;
            }

            @Override
            public void onRequestLoaded(Request request) {
                box[0] = request;
            }

            @Override
            public void onFailure(String message) {
                throw new AssertionError(message);
            }
        };
    }

    /**
     * Saves only the name through the profile API, with null as the second argument, and waits for
     * the saved user.
     */
    private void saveName(String name) throws Exception {
        call(box -> App.getInstance().getApi().getProfileApi().saveProfile(name, null, new ProfileApiListener() {
            @Override
            public void onProfileSave(User user) {
                box[0] = user;
            }
        }));
    }

    private static RequestApi requestApi() {
        return App.getInstance().getApi().getRequestApi();
    }

    /** A client publishes requests for a service Anna offers; the client is left signed in. */
    private int[] clientPublishes(String... titles) throws Exception {
        // Anna signs in first to read her specialist id and first service, so the requests go to a
        // service she offers.
        signIn(ANNA);
        Specialist anna = storedProfile();
        annaId = anna.getSpecialistId();
        int serviceId = anna.getServices().get(0).getService().getServiceId();
        signIn(CLIENT);
        // The client gets the name that later shows on the client profile screen.
        saveName("Carl Client");
        int[] ids = new int[titles.length];
        for (int i = 0; i < titles.length; i++) {
            String title = titles[i];
            // Each request is published at 55.75, 37.61 for Anna's service; ids come back in title
            // order, so with two titles ids[0] belongs to the first.
            ids[i] = ((Request) call(box -> requestApi().publishRequest(title, serviceId, "", 55.75, 37.61, into(box)))).getRequestId();
        }
        return ids;
    }

    /**
     * Tab fragment at this pager position; in these tests, tab 0 lists requests Anna responded to
     * and tab 1 lists available ones.
     */
    private RequestListFragment tab(int position) {
        TabRequestsFragment tabs = (TabRequestsFragment) currentFragment(main);
        return (RequestListFragment) ((TabsPagerAdapter) ((ViewPager) tabs.getView().findViewById(R.id.pager)).getAdapter()).getItem(position);
    }

    /**
     * Row count of a tab's request list, or 0 while the list has no adapter yet.
     */
    private static int rows(RequestListFragment list) {
        RecyclerView.Adapter adapter = ((RecyclerView) list.getView().findViewById(R.id.recycler_view_requests)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /**
     * Waits for the view to be shown before clicking it, since the detail buttons change with the
     * request's state.
     */
    private void clickInDetail(int id) throws Exception {
        waitFor(() -> shown(main.findViewById(id)));
        main.findViewById(id).performClick();
    }

    /**
     * Writes an 8×8 PNG to the same cache file on every call, so repeated calls return equal Uris.
     */
    private Uri imageUri() throws Exception {
        File file = new File(app.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }

    @Test
    public void becomeSpecialist() throws Exception {
        // A new client with a name, so the drawer offers to make the account a specialist.
        openMain("+15550109007", "Tom Client");
        openMenu(R.string.string_title_become_specialist);
        waitFor(() -> currentFragment(main) instanceof EditSpecialistProfileFragment);
        EditSpecialistProfileFragment form = (EditSpecialistProfileFragment) currentFragment(main);

        // saving with no service shows the form's error
        save();
        waitFor(() -> showsText(main, R.string.string_alert_choose_service));

        // a service through the picker activities
        form.getView().findViewById(R.id.button_add_service).performClick();
        // The service picker is started for a result; the test runs CategoryListActivity from that
        // intent, picks a category, then a service.
        CategoryListActivity categories = start(CategoryListActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        clickRow(categories, "Computers & IT");
        ServiceListActivity services = next(categories, ServiceListActivity.class);
        clickRow(services, "Web development");
        // Picking a service finishes both pickers; each result is passed up one level until it
        // reaches Main.
        assertTrue(services.isFinishing());
        returnResult(services, categories);
        assertTrue(categories.isFinishing());
        returnResult(categories, main);
        waitFor(() -> showsText(form.getView(), "Web development"));

        // a price-list link: empty is refused, a link is added
        form.getView().findViewById(R.id.button_add_price).performClick();
        Dialog linkDialog = ShadowDialog.getLatestDialog();
        linkDialog.findViewById(R.id.text_view_accept).performClick();
        assertTrue(toasted(R.string.string_alert_add_price_list));
        ((EditText) linkDialog.findViewById(R.id.edit1)).setText("http://prices.example/tom");
        linkDialog.findViewById(R.id.text_view_accept).performClick();
        waitFor(() -> showsText(form.getView(), "http://prices.example/tom"));

        // photos from the gallery and from the camera
        RecyclerView photos = form.getView().findViewById(R.id.recycler_view_user_photos);
        // One child means only the add tile is present.
        waitFor(() -> photos.getChildCount() == 1);
        importFrom(photos, 1);
        // Gallery result carrying a file Uri.
        answer(Activity.RESULT_OK, new Intent().setData(imageUri()));
        importFrom(photos, 0);
        // The camera result carries its bitmap in the "data" extra, as an ACTION_IMAGE_CAPTURE
        // thumbnail does.
        answer(Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // Three items: the add tile plus the two imported photos.
        waitFor(() -> photos.getAdapter().getItemCount() == 3);

        save();
        // The specialist-requests row appearing in the drawer shows that the save turned the user
        // into a specialist.
        waitFor(() -> menuRow(R.string.string_title_spec_requests) > 0);
        assertTrue(App.getInstance().getAppUser().getUser().isSpecialist());
        Specialist stored = storedProfile();
        assertEquals("Web development", stored.getServices().get(0).getService().getTitle());
        assertEquals("http://prices.example/tom", stored.getPriceLists().get(0).getUrl());
        // Two stored photos match the two imports; the add tile is not sent.
        assertEquals(2, stored.getPhotos().size());
    }

    @Test
    public void editSpecialistProfile() throws Exception {
        openMain(ANNA, null);
        Specialist before = storedProfile();
        openMenu(R.string.string_title_spec_profile);
        waitFor(() -> currentFragment(main) instanceof EditSpecialistProfileFragment);
        View form = currentFragment(main).getView();
        // Wiring is one of Anna's three services; once it shows, the form is filled.
        waitFor(() -> showsText(form, "Wiring"));
        RecyclerView services = form.findViewById(R.id.recycler_view_service_list);
        RecyclerView priceLists = form.findViewById(R.id.recycler_view_price_list);
        RecyclerView photos = form.findViewById(R.id.recycler_view_user_photos);
        assertEquals(3, services.getAdapter().getItemCount());
        assertEquals(1, priceLists.getAdapter().getItemCount());
        // Three children: the add tile and two stored photos.
        waitFor(() -> photos.getChildCount() == 3);

        // "No" keeps the service, "yes" removes it
        services.getChildAt(2).findViewById(R.id.image_view_remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(3, services.getAdapter().getItemCount());
        services.getChildAt(2).findViewById(R.id.image_view_remove).performClick();
        confirm(ShadowDialog.getLatestDialog());
        waitFor(() -> !showsText(form, "Wiring"));
        priceLists.getChildAt(0).findViewById(R.id.image_view_remove).performClick();
        confirm(ShadowDialog.getLatestDialog());
        // Child 1 is the first stored photo, since child 0 is the add tile; deleting it leaves the
        // add tile and one photo, hence the count of 2.
        photos.getChildAt(1).findViewById(R.id.button_delete_photo).performClick();
        confirm(ShadowDialog.getLatestDialog());
        waitFor(() -> priceLists.getAdapter().getItemCount() == 0 && photos.getAdapter().getItemCount() == 2);

        // an empty photo slot is skipped, not sent
        Field editSpecForm = EditSpecialistProfileFragment.class.getDeclaredField("editSpecForm");
        editSpecForm.setAccessible(true);
        ((EditSpecForm) editSpecForm.get(currentFragment(main))).addPhoto(null);
        save();
        waitFor(() -> showsText(main, R.string.string_alert_profile_saved));
        Specialist after = storedProfile();
        assertEquals(2, after.getServices().size());
        assertEquals(0, after.getPriceLists().size());
        // the kept photo is not uploaded again
        assertEquals(1, after.getPhotos().size());
        // The photo left is Anna's second one: index 1 before the save, index 0 after it, with the
        // same file id.
        assertEquals(before.getPhotos().get(1).getFileId(), after.getPhotos().get(0).getFileId());
    }

    @Test
    public void specialistRequestTabs() throws Exception {
        int[] ids = clientPublishes("Fix the sink", "Replace the tap");
        openMain(ANNA, null);
        // Anna responds to the first request through the API before the tabs open, so it lands in
        // tab 0, and the second request stays available in tab 1.
        call(box -> requestApi().respondRequest(ids[0], "I can", into(box)));
        openMenu(R.string.string_title_spec_requests);
        waitFor(() -> currentFragment(main) instanceof TabRequestsFragment);
        waitFor(() -> rows(tab(0)) == 1 && rows(tab(1)) == 1);
        assertTrue(showsText(tab(0).getView(), "Fix the sink"));
        assertTrue(showsText(tab(1).getView(), "Replace the tap"));

        // leaving takes the screen's listener off the activity's tab layout; coming back puts it on
        TabLayout tabLayout = main.findViewById(R.id.tab_layout_requests);
        // TabLayout keeps its selection listeners in a private list; its size before and after
        // leaving shows whether the screen removed its own listener.
        Field selectedListeners = TabLayout.class.getDeclaredField("selectedListeners");
        selectedListeners.setAccessible(true);
        int listening = ((List<?>) selectedListeners.get(tabLayout)).size();
        openMenu(R.string.string_title_news);
        waitFor(() -> !(currentFragment(main) instanceof TabRequestsFragment));
        assertEquals(listening - 1, ((List<?>) selectedListeners.get(tabLayout)).size());
        openMenu(R.string.string_title_spec_requests);
        waitFor(() -> currentFragment(main) instanceof TabRequestsFragment && tab(1).getView() != null);

        // a new request shows once its tab is chosen
        clientPublishes("Boiler check");
        // clientPublishes leaves the client signed in, so Anna signs back in before the tab
        // reloads.
        signIn(ANNA);
        ((TabLayout) main.findViewById(R.id.tab_layout_requests)).getTabAt(1).select();
        // Selecting tab 1 reloads it, showing the earlier available request plus Boiler check.
        waitFor(() -> rows(tab(1)) == 2);
    }

    @Test
    public void reusedSpecialistRowShowsNoDateOrServiceOfTheRowBefore() throws Exception {
        // A bare adapter in available mode, with one full request and one request that has no date
        // or service.
        RequestAdapter adapter = new RequestAdapter(Request.AVAILABLE_REQUESTS_MODE);
        adapter.setRequestList(new ArrayList<>(Arrays.asList(
                JsonParser.parseEntityFromJson(new JSONObject("{\"requestId\": 1, \"createdAt\": 1500000000,"
                        + " \"service\": {\"serviceId\": 15, \"title\": \"Pipe repair\"}}"), Request.class),
                JsonParser.parseEntityFromJson(new JSONObject("{\"requestId\": 2}"), Request.class))));
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        // A single holder is bound to both rows, as RecyclerView does when it reuses a row that
        // scrolled out.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        assertEquals("Pipe repair", ((TextView) row.itemView.findViewById(R.id.text_view_service_title)).getText().toString());
        adapter.bindViewHolder(row, 1);
        // The second bind clears the service title and date instead of keeping the values from row
        // 1.
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.text_view_service_title)).getText().toString());
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.text_view_date)).getText().toString());
    }

    @Test
    public void payModeShowsBuyPremiumInsteadOfAvailableRequests() throws Exception {
        server.setWorkMode(2);
        clientPublishes("Fix the sink");
        openMain(ANNA, null);
        openMenu(R.string.string_title_spec_requests);
        waitFor(() -> currentFragment(main) instanceof TabRequestsFragment);
        // Tab 1 shows the buy-premium view in place of its request list, while tab 0 shows none.
        waitFor(() -> shown(tab(1).getView().findViewById(R.id.view_buy_premium)));
        assertFalse(shown(tab(1).getView().findViewById(R.id.view_requests)));
        assertFalse(shown(tab(0).getView().findViewById(R.id.view_buy_premium)));
    }

    @Test
    public void workOnRequestAsSpecialist() throws Exception {
        int[] ids = clientPublishes("Fix the sink");
        openMain(ANNA, null);
        openMenu(R.string.string_title_spec_requests);
        // Tapping the available request's row opens its details.
        clickRow(main, "Fix the sink");
        waitFor(() -> currentFragment(main) instanceof RequestDetailFragment);

        // respond with a comment
        clickInDetail(R.id.button_respond_request);
        // The respond dialog takes a comment, which the client later reads.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit1)).setText("Tomorrow at ten");
        dialog.findViewById(R.id.text_view_accept).performClick();
        waitFor(() -> toasted(R.string.string_alert_request_responded));
        // Once Anna has responded, the respond button is hidden.
        waitFor(() -> !shown(main.findViewById(R.id.button_respond_request)));

        // the client chooses Anna
        signIn(CLIENT);
        // As the client, the request shows Anna's comment; selecting her uses annaId from
        // clientPublishes.
        Request asClient = (Request) call(box -> requestApi().loadRequestDetails(ids[0], into(box)));
        assertEquals("Tomorrow at ten", asClient.getRespondedSpecialists().get(0).getComment());
        call(box -> requestApi().selectSpecialistForRequest(ids[0], annaId, into(box)));
        signIn(ANNA);

        // Reopening the row reloads the details with Anna selected, which offers the start button
        // and then the finish button.
        main.onBackPressed();
        waitFor(() -> currentFragment(main) instanceof TabRequestsFragment);
        clickRow(main, "Fix the sink");
        clickInDetail(R.id.button_start_request);
        waitFor(() -> toasted(R.string.string_alert_request_began));
        clickInDetail(R.id.button_finish_request);
        waitFor(() -> toasted(R.string.string_alert_request_finished));

        // Chat opens from the details, and back returns to them; the client profile opened next
        // shows the name set in clientPublishes.
        clickInDetail(R.id.image_view_open_chat);
        waitFor(() -> currentFragment(main) instanceof ChatFragment);
        main.onBackPressed();
        clickInDetail(R.id.button_open_profile);
        waitFor(() -> currentFragment(main) instanceof ClientProfileFragment);
        waitFor(() -> showsText(currentFragment(main).getView(), "Carl Client"));
    }

    @Test
    public void pushOpensRequestDetails() throws Exception {
        int[] ids = clientPublishes("Fix the sink");
        signIn(ANNA);
        // Both push keys carry the request id as JSON; starting the splash with either one ends
        // with Main showing that request's details.
        for (String key : new String[]{"requestToSpecialist", "requestToSelectedSpecialist"}) {
            SplashActivity splash = start(SplashActivity.class, new Intent().putExtra(key, "{\"requestId\":" + ids[0] + "}"));
            waitFor(() -> splash.isFinishing());
            // main is reassigned in each round, so the waits read the new Main.
            main = next(splash, MainActivity.class);
            waitFor(() -> currentFragment(main) instanceof RequestDetailFragment);
            waitFor(() -> showsText(currentFragment(main).getView(), "Fix the sink"));
        }
    }

    @Test
    public void respondToARequestNoLongerOpenShowsTheError() throws Exception {
        int[] ids = clientPublishes("Fix the sink");
        openMain(ANNA, null);
        openMenu(R.string.string_title_spec_requests);
        clickRow(main, "Fix the sink");
        waitFor(() -> shown(main.findViewById(R.id.button_respond_request)));
        // The client cancels the request after Anna opened it, so her details screen still shows
        // the respond button.
        signIn(CLIENT);
        call(box -> requestApi().cancelRequest(ids[0], into(box)));
        signIn(ANNA);

        main.findViewById(R.id.button_respond_request).performClick();
        // Accepting with an empty comment is refused with this toast, and the respond button
        // stays.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_view_accept).performClick();
        waitFor(() -> "The request is no longer open".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(main.findViewById(R.id.button_respond_request)));
    }

    @Test
    public void photoImportAddsEachPickedImageAndNothingOnCancelOrDeniedCamera() throws Exception {
        openMain("+15550109007", "Tom Client");
        openMenu(R.string.string_title_become_specialist);
        waitFor(() -> currentFragment(main) instanceof EditSpecialistProfileFragment);
        RecyclerView photos = currentFragment(main).getView().findViewById(R.id.recycler_view_user_photos);
        waitFor(() -> photos.getChildCount() == 1);
        importFrom(photos, 1);
        // A cancelled gallery pick adds nothing.
        answer(Activity.RESULT_CANCELED, null);

        // With the camera denied, choosing camera makes the screen ask for the permission;
        // answering with a denial shows the message and leaves only the add tile.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        importFrom(photos, 0);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        waitFor(() -> showsText(main, R.string.ui_camera_permission_denied));
        assertEquals(1, photos.getAdapter().getItemCount());

        // several images picked at once in the gallery
        importFrom(photos, 1);
        Intent picked = new Intent();
        // Two clip items make one gallery result with several images; both point at the same file,
        // yet each becomes its own photo, so the count is 1 + 2 = 3.
        picked.setClipData(ClipData.newRawUri("", imageUri()));
        picked.getClipData().addItem(new ClipData.Item(imageUri()));
        answer(Activity.RESULT_OK, picked);
        waitFor(() -> photos.getAdapter().getItemCount() == 3);
    }
}
