/*
 * Drives the catalogue screens of MainActivity end to end against the stub server: each test signs
 * in, launches through SplashActivity, opens the catalogue from a side-menu row, and walks
 * category, subcategory and service lists down to the specialist catalogue and profile. The
 * helpers chain in a fixed order. startMain waits for the splash to finish before following the
 * intent it started, openCatalogue then taps menu row 4, and tapRow waits for both the expected
 * fragment type and a matching row before clicking, since lists fill asynchronously. Every wait
 * goes through waitFor, which pumps the main looper so network callbacks are delivered. Tests also
 * cover ad banners, paging offsets, back navigation and load failures.
 */
package baseapp.whitetigersoft.ru.baseapplication;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import baseapp.whitetigersoft.ru.baseapplication.Activities.Category.CategoryListFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Chat.ChatFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.MainActivity;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Request.PublishNewRequestFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.SpecProfile.SpecialistProfileFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.SpecialistCatalog.SpecialistCatalogFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.Service.ServiceListFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.SplashActivity;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.WebBrowser.WebBrowserFragment;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CatalogueTest extends AppTestCase {

    /** Starts the app at SplashActivity for the signed-in user, as a launch does. */
    private MainActivity startMain() throws Exception {
        // SplashActivity chooses where to go and finishes itself; waiting for isFinishing means
        // its start of MainActivity has already been recorded when next reads it, otherwise next
        // would fail on a null intent.
        SplashActivity splash = start(SplashActivity.class, new Intent());
        waitFor(() -> splash.isFinishing());
        return next(splash, MainActivity.class);
    }

    /** Menu row 4, the catalogue, once the menu is built. */
    private View catalogueRow(MainActivity main) throws Exception {
        RecyclerView menu = main.findViewById(R.id.catalogRecyclerView);
        // The view holder at adapter position 4 exists only after the menu adapter is set and laid
        // out; reading it earlier gives null and the itemView access below would throw.
        waitFor(() -> menu.findViewHolderForAdapterPosition(4) != null);
        return menu.findViewHolderForAdapterPosition(4).itemView;
    }

    private MainActivity openCatalogue() throws Exception {
        MainActivity main = startMain();
        catalogueRow(main).performClick();
        // Waiting for the catalogue title as well as the fragment type means the screen shows the
        // catalogue itself, not only that the fragment slot holds a CategoryListFragment.
        waitFor(() -> currentFragment(main) instanceof CategoryListFragment && showsText(main, R.string.string_title_catalog));
        return main;
    }

    /** Waits for the current fragment to be of this type and to show a list row with this text, then taps the row. */
    private void tapRow(MainActivity main, Class<?> fragment, int listId, String text) throws Exception {
        // The row is looked up again after the wait because the wait only yields a boolean, not
        // the view it found.
        waitFor(() -> fragment.isInstance(currentFragment(main)) && row(main, listId, text) != null);
        row(main, listId, text).performClick();
    }

    private static View row(MainActivity main, int listId, String text) {
        // Only attached children are scanned, not the adapter's data, so a row scrolled out of
        // view is not found and null comes back.
        RecyclerView list = currentFragment(main).getView().findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (showsText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static View view(MainActivity main, int id) {
        return currentFragment(main).getView().findViewById(id);
    }

    /** Whether the image shows a picture loaded from the stand-in rather than its placeholder. */
    private static boolean loaded(ImageView image, int placeholder) {
        // On a Robolectric shadow drawable, getCreatedFromResId gives the resource the drawable
        // was built from; a picture decoded from downloaded bytes has no such resource, so its id
        // differs from the placeholder's.
        return image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() != placeholder;
    }

    private MainActivity openSpecialists(String category, String subcategory, String service) throws Exception {
        signIn("+15550100002");
        MainActivity main = openCatalogue();
        tapRow(main, CategoryListFragment.class, R.id.recycler_view_list, category);
        // A top-level category with services but no subcategories is reached with a null
        // subcategory, which skips the middle tap.
        if (subcategory != null) {
            tapRow(main, CategoryListFragment.class, R.id.recycler_view_list, subcategory);
        }
        tapRow(main, ServiceListFragment.class, R.id.recycler_view_list, service);
        // Specialist rows load after the fragment appears, so callers wait for their own row
        // content.
        waitFor(() -> currentFragment(main) instanceof SpecialistCatalogFragment);
        return main;
    }

    @Test
    public void categoriesOpenNestedLevelThenServicesUnderAdBanner() throws Exception {
        signIn("+15550100002");
        MainActivity main = openCatalogue();
        // Root categories and the ad banner are both waited for before the nested level is opened.
        waitFor(() -> showsText(main.getWindow().getDecorView(), "Tutoring") && showsText(view(main, R.id.view_main), "Ad"));
        tapRow(main, CategoryListFragment.class, R.id.recycler_view_list, "Repair & construction");
        waitFor(() -> showsText(main.getWindow().getDecorView(), "Electrics"));
        // The subcategory list replaces the root list in the same fragment slot, so a root
        // category name must no longer be anywhere in the window.
        assertFalse(showsText(main.getWindow().getDecorView(), "Tutoring"));
        tapRow(main, CategoryListFragment.class, R.id.recycler_view_list, "Plumbing");
        waitFor(() -> currentFragment(main) instanceof ServiceListFragment
                && showsText(view(main, R.id.view_main), "Boiler installation") && showsText(view(main, R.id.view_main), "Ad"));
        assertTrue(showsText(main.getWindow().getDecorView(), "Pipe repair"));
    }

    @Test
    public void proUserSeesNoAdBanner() throws Exception {
        signIn("+15550100002");
        OkHttpClient http = new OkHttpClient();
        // The premium purchase is posted straight to the API with a separate OkHttp client and the
        // response closed at once; execute blocks, so the server has answered before the catalogue
        // opens.
        http.newCall(new Request.Builder().url(System.getProperty("api.url") + "project/user-subscription/buy-premium")
                .post(new FormBody.Builder().add("accessToken", App.getInstance().getAppUser().getAccessToken())
                        .add("purchaseId", "pro_month").build()).build()).execute().close();
        MainActivity main = openCatalogue();
        waitFor(() -> showsText(view(main, R.id.view_main), "Tutoring"));
        // With the subscription, the Ad text is absent from the whole window, both on the root
        // categories and below on the service list.
        assertFalse(showsText(main.getWindow().getDecorView(), "Ad"));
        tapRow(main, CategoryListFragment.class, R.id.recycler_view_list, "Computers & IT");
        waitFor(() -> currentFragment(main) instanceof ServiceListFragment && showsText(view(main, R.id.view_main), "Web development"));
        assertFalse(showsText(main.getWindow().getDecorView(), "Ad"));
    }

    @Test
    public void specialistsOfServiceAndNewRequestForIt() throws Exception {
        MainActivity main = openSpecialists("Repair & construction", "Plumbing", "Pipe repair");
        View list = view(main, R.id.recycler_view_specialists);
        waitFor(() -> showsText(list, "Anna Smith"));
        // showsText compares whole strings, so this asserts one TextView whose full text is the
        // rating label, a space, 4.9 and a slash.
        assertTrue(showsText(list, main.getString(R.string.string_placeholder_rating) + " 4.9/"));
        assertTrue(showsText(list, "0 выполненных заявок"));
        // getRootView climbs to the window's decor view, so the service title is searched anywhere
        // on screen, not only inside the fragment.
        assertTrue(showsText(view(main, R.id.text_view_service_title).getRootView(), "Pipe repair"));

        view(main, R.id.image_view_create_request).performClick();
        waitFor(() -> currentFragment(main) instanceof PublishNewRequestFragment);
        // Creating a request from a service's specialist list pre-selects that service in the
        // publish form.
        assertEquals("Pipe repair", text(main, R.id.text_view_selected_service));
    }

    @Test
    public void serviceWithoutSpecialistsShowsNotFound() throws Exception {
        MainActivity main = openSpecialists("Repair & construction", "Electrics", "Lighting installation");
        // The empty-state view is waited for first; the message text and the hidden list are then
        // checked at that same moment.
        waitFor(() -> shown(view(main, R.id.text_view_empty_specialist_list)));
        assertTrue(showsText(main, R.string.string_placeholder_specialists_not_found));
        assertFalse(shown(view(main, R.id.recycler_view_specialists)));
    }

    @Test
    public void specialistProfileOpensPriceListPhotosAndChat() throws Exception {
        MainActivity main = openSpecialists("Tutoring", "Languages", "English lessons");
        tapRow(main, SpecialistCatalogFragment.class, R.id.recycler_view_specialists, "Maria Garcia");
        waitFor(() -> currentFragment(main) instanceof SpecialistProfileFragment);
        View profile = currentFragment(main).getView();
        assertEquals("Maria Garcia", text(main, R.id.text_view_specialist_name));
        assertEquals("4.8", text(main, R.id.text_view_rating_value));
        assertEquals("0 выполненных заявок", text(main, R.id.text_view_respond_count));
        assertEquals("English lessons", text(main, R.id.text_view_services).trim());
        // The avatar counts as loaded once its drawable no longer comes from the placeholder
        // resource.
        waitFor(() -> loaded((ImageView) profile.findViewById(R.id.image_view_avatar), R.drawable.ic_user_circle_placeholder));

        // a price list opens in the in-app browser
        RecyclerView prices = profile.findViewById(R.id.recycler_view_price_list);
        // The profile has exactly one price-list row here; its title text is the URL the in-app
        // browser is expected to load.
        waitFor(() -> prices.getChildCount() == 1);
        String url = ((android.widget.TextView) prices.getChildAt(0).findViewById(R.id.text_view_title)).getText().toString();
        prices.getChildAt(0).performClick();
        waitFor(() -> currentFragment(main) instanceof WebBrowserFragment);
        assertEquals(url, shadowOf((WebView) view(main, R.id.webView)).getLastLoadedUrl());
        // popBackStack is asynchronous, so the return to the profile is waited for rather than
        // asserted right away.
        main.getSupportFragmentManager().popBackStack();
        waitFor(() -> currentFragment(main) instanceof SpecialistProfileFragment);

        // a photo opens the full-screen viewer with its counter; the close button shuts it
        RecyclerView photos = profile.findViewById(R.id.recycler_view_photos);
        // Row index 1 is the second of two photos, so the viewer's counter should read 2 / 2 after
        // tapping it.
        waitFor(() -> photos.getChildCount() == 2
                && loaded((ImageView) photos.getChildAt(1).findViewById(R.id.image_view_small_avatar), R.drawable.ic_photo_placeholder));
        photos.getChildAt(1).findViewById(R.id.image_view_small_avatar).performClick();
        // The viewer is a plain Dialog, so it is taken as the latest dialog ShadowDialog recorded,
        // right after the click.
        Dialog viewer = ShadowDialog.getLatestDialog();
        waitFor(() -> viewer.isShowing() && showsText(viewer.getWindow().getDecorView(), "2 / 2"));
        viewer.findViewById(R.id.image_view_exit).performClick();
        waitFor(() -> !viewer.isShowing());

        // write opens the chat with her
        profile.findViewById(R.id.button_open_chat).performClick();
        waitFor(() -> currentFragment(main) instanceof ChatFragment);

        // the chat's toolbar opens her profile again, loaded by userId
        Spinner spinner = main.getSupportActionBar().getCustomView().findViewById(R.id.spinner_open_profile);
        // Selecting spinner position 2 opens the chat partner's profile; waiting for the name too
        // confirms the profile data arrived, not only the fragment.
        spinner.setSelection(2);
        waitFor(() -> currentFragment(main) instanceof SpecialistProfileFragment
                && "Maria Garcia".equals(text(main, R.id.text_view_specialist_name)));
    }

    /** Adds the offsets of the service-list requests the stand-in got since the last call. */
    private List<String> servicePages(List<String> pages) throws InterruptedException {
        // takeRequest with a zero timeout returns null once the MockWebServer queue is empty,
        // ending the loop; each request taken is consumed, so repeated calls from waitFor see only
        // newer ones and pages accumulates across retries. Requests of other paths, such as
        // sign-in, are drained and dropped.
        for (RecordedRequest r; (r = server.server().takeRequest(0, TimeUnit.SECONDS)) != null; ) {
            if (r.getPath().contains("project/service/list")) {
                pages.add(r.getRequestUrl().queryParameter("offset"));
            }
        }
        return pages;
    }

    @Test
    public void serviceListAsksTheNextPageAtTheHeldCountAndBackRestoresTheRoot() throws Exception {
        signIn("+15550100002");
        MainActivity main = openCatalogue();
        tapRow(main, CategoryListFragment.class, R.id.recycler_view_list, "Computers & IT");
        waitFor(() -> showsText(main.getWindow().getDecorView(), "Computer repair"));
        List<String> pages = new ArrayList<>();
        // Offsets 0 then 2 show the next page is asked at the number of rows already held: two
        // after the first page, then a request for offset 2.
        waitFor(() -> servicePages(pages).size() >= 2);
        assertEquals(Arrays.asList("0", "2"), pages);

        // Back from the service list must bring back the root category list with its title and
        // root rows, not an empty or nested level.
        main.onBackPressed();
        waitFor(() -> currentFragment(main) instanceof CategoryListFragment && showsText(main, R.string.string_title_catalog)
                && showsText(view(main, R.id.recycler_view_list), "Tutoring"));
    }

    @Test
    public void writingToYourselfShowsTheServersErrorAndClosesTheDialog() throws Exception {
        MainActivity main = openSpecialists("Computers & IT", null, "Web development");
        tapRow(main, SpecialistCatalogFragment.class, R.id.recycler_view_specialists, "Peter Brown");
        waitFor(() -> currentFragment(main) instanceof SpecialistProfileFragment);
        view(main, R.id.button_open_chat).performClick();
        // The chosen specialist is the signed-in user, so the server refuses the chat; its error
        // text is shown, the latest dialog is closed and the profile stays current.
        waitFor(() -> showsText(main.getWindow().getDecorView(), "You cannot chat with yourself"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(currentFragment(main) instanceof SpecialistProfileFragment);
    }

    @Test
    public void catalogueLoadFailureShowsTheErrorAndHidesTheProgress() throws Exception {
        signIn("+15550100002");
        MainActivity main = startMain();
        View row = catalogueRow(main);
        // Stopping the server after the menu is built makes only the catalogue load fail; once the
        // error toast appears, the progress overlay must be hidden again.
        server.stop();
        row.performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertFalse(progressShown(main));
    }
}
