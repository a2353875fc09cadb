/*
 * Robolectric tests that sign in, start the app through SplashActivity into MainActivity, and
 * check several areas: the client profile editor and the client profile screen, the news list and
 * news detail screens, pushed post links, and the PRO purchase flow. Most tests start with
 * openMain, reach a screen by binding and clicking a drawer row through menuRow, and then wait for
 * the current fragment, a toast or some view text to change. Images are checked through image,
 * which reads the model of the Glide request kept on a view. Avatar picks go through pickAvatar,
 * which answers the gallery intent with a PNG it has just written. PaidBilling is a static switch
 * shared by all tests, so unpaid resets it after each one.
 */
package baseapp.whitetigersoft.ru.baseapplication;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.PaidBilling;
import com.bumptech.glide.request.SingleRequest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.MainActivity;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.MainMenuAdapter;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.News.DetailNewsFragment.DetailNewsFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.News.NewsFragment.NewsFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Profile.EditProfileFragment.EditProfileFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Profile.ProfileFragment.ClientProfileFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Request.RequestListFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.SplashActivity;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.NewsApi.NewsApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.News;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.User;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.Purchase.PurchaseActivity;
import baseapp.whitetigersoft.ru.baseapplication.Model.WebBrowser.WebBrowserFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileNewsProTest extends AppTestCase {

    /**
     * Phone of the existing client account most tests sign in with; its stored profile name is
     * Peter Brown, as the assertions expect.
     */
    private static final String PETER = "+15550100002";

    /**
     * Runs after every test, so the paid state that
     * paidPurchaseMakesTheReloadedProfileProWithoutAds turns on cannot carry over into tests that
     * expect the unpaid path.
     */
    @After
    public void unpaid() {
        PaidBilling.set(false);
    }

    /** Signs in, then starts the app at SplashActivity with the intent's extras, as a launch or a push tap does. */
    private MainActivity openMain(String phone, Intent intent) throws Exception {
        signIn(phone);
        SplashActivity splash = start(SplashActivity.class, intent);
        // The splash must be finishing before next is asked for the MainActivity it launched.
        waitFor(splash::isFinishing);
        return next(splash, MainActivity.class);
    }

    /** The drawer row at this position as the menu adapter binds it. */
    private static View menuRow(MainActivity main, int position) {
        // The row may not be laid out in the drawer, so a holder is created and bound here;
        // binding runs the adapter's own code for that position, so the row's texts and click
        // handling match the real row without any scrolling.
        MainMenuAdapter adapter = (MainMenuAdapter) ((RecyclerView) main.findViewById(R.id.catalogRecyclerView)).getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(main.findViewById(R.id.catalogRecyclerView), adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Text of one view inside a bound drawer row; in these tests, row 0 is the header that holds
     * R.id.nav_user_name.
     */
    private static String menuText(MainActivity main, int position, int id) {
        return ((TextView) menuRow(main, position).findViewById(id)).getText().toString();
    }

    /**
     * Root view of the fragment Main shows now; it is null until that fragment has built its view,
     * which the paid test waits for.
     */
    private static View fragmentView(MainActivity main) {
        return currentFragment(main).getView();
    }

    /** What Glide was asked to show in this view: the model of the request it keeps in the view's tag. */
    private static Object image(View view) throws Exception {
        // SingleRequest keeps its model in a private field, so it is read by reflection; this
        // works only when the view's tag is that SingleRequest.
        Field model = SingleRequest.class.getDeclaredField("model");
        model.setAccessible(true);
        return model.get(view.getTag());
    }

    /** Picks a new avatar from the gallery through BaseFragment's photo import. */
    private Uri pickAvatar(MainActivity main) throws Exception {
        // Tapping the avatar opens the import choice dialog, which may show later, hence the wait
        // for a showing dialog.
        main.findViewById(R.id.image_view_profile).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 is the gallery entry, as the ACTION_GET_CONTENT check below confirms.
        dialog.getListView().performItemClick(null, 1, 1);
        // Robolectric records an activity started for a result instead of running it, so the test
        // takes that intent here and answers it by hand.
        ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());

        // A real 40×40 RGB PNG with one red pixel at (3, 3) is written to a temp file, so the
        // result Uri points at an image that can be decoded.
        File png = File.createTempFile("avatar", ".png");
        BufferedImage picture = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        picture.setRGB(3, 3, 0xFF0000);
        ImageIO.write(picture, "png", png);
        // The same Uri goes back to the caller, so the caller can compare it with what the avatar
        // view was asked to show.
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        return Uri.fromFile(png);
    }

    /**
     * Save is a toolbar action view, so its own view is clicked rather than the menu item being
     * selected.
     */
    private static void save(MainActivity main) throws Exception {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_save).getActionView().performClick();
    }

    @Test
    public void editProfileSavesNameAndAvatarAndRebuildsHeader() throws Exception {
        // Peter opens Main with no extras; for this account the first screen is the request list.
        MainActivity main = openMain(PETER, new Intent());
        waitFor(() -> currentFragment(main) instanceof RequestListFragment);
        // Row 0 is the drawer header; tapping it opens the profile editor filled from the loaded
        // user.
        menuRow(main, 0).performClick();
        waitFor(() -> currentFragment(main) instanceof EditProfileFragment);
        EditText name = main.findViewById(R.id.edit_text_person_name);
        assertEquals("Peter Brown", name.getText().toString());
        String oldAvatar = App.getInstance().getAppUser().getUser().getImageUrl();
        // Before any change, the avatar view shows the user's stored image URL.
        assertEquals(oldAvatar, image(main.findViewById(R.id.image_view_profile)));

        // After the gallery pick, the avatar view shows the picked file Uri instead of the stored
        // URL.
        Uri picked = pickAvatar(main);
        assertEquals(picked, image(main.findViewById(R.id.image_view_profile)));
        name.setText("Peter B.");
        save(main);
        // The profile-created toast marks the end of the save.
        waitFor(() -> main.getString(R.string.string_alert_profile_created).equals(ShadowToast.getTextOfLatestToast()));

        // The saved user holds the new name and a new image URL. The header row, rebuilt from that
        // user, shows the new name, and the editor stays the current screen.
        User saved = App.getInstance().getAppUser().getUser();
        assertEquals("Peter B.", saved.getName());
        assertNotEquals(oldAvatar, saved.getImageUrl());
        assertEquals("Peter B.", menuText(main, 0, R.id.nav_user_name));
        assertTrue(currentFragment(main) instanceof EditProfileFragment);
    }

    @Test
    public void registrationSaveRestartsMainOnMyRequests() throws Exception {
        // This number has no profile yet, so Main opens the editor titled for registration instead
        // of the request list.
        MainActivity main = openMain("+15550109998", new Intent());
        waitFor(() -> currentFragment(main) instanceof EditProfileFragment);
        assertTrue(showsText(main, R.string.string_title_registration));
        ((EditText) main.findViewById(R.id.edit_text_person_name)).setText("Nina New");
        // Saving a name with no avatar is refused with a toast that asks for an avatar.
        save(main);
        waitFor(() -> "Выберите аватар пользователя".equals(ShadowToast.getTextOfLatestToast()));

        pickAvatar(main);
        save(main);
        // With both a name and an avatar, the save starts a new MainActivity; it opens on the
        // request list and shows the new name in the header.
        waitFor(() -> startedLast(main, MainActivity.class));
        MainActivity restarted = next(main, MainActivity.class);
        waitFor(() -> currentFragment(restarted) instanceof RequestListFragment);
        assertEquals("Nina New", menuText(restarted, 0, R.id.nav_user_name));
    }

    @Test
    public void emptyNameShowsTheFormErrorAndSavesNothing() throws Exception {
        MainActivity main = openMain(PETER, new Intent());
        waitFor(() -> currentFragment(main) instanceof RequestListFragment);
        // Row 1 opens the same editor; the wait on the filled name field means the profile has
        // reached the form.
        menuRow(main, 1).performClick();
        waitFor(() -> "Peter Brown".equals(text(main, R.id.edit_text_person_name)));
        ((EditText) main.findViewById(R.id.edit_text_person_name)).setText("   ");
        // A name of only spaces counts as empty: the form shows its error toast, and the stored
        // name stays Peter Brown.
        save(main);
        waitFor(() -> "Заполните имя пользователя".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Peter Brown", App.getInstance().getAppUser().getUser().getName());
    }

    @Test
    public void saveBeforeTheProfileLoadedAsksForAnAvatar() throws Exception {
        MainActivity main = openMain(PETER, new Intent());
        waitFor(() -> currentFragment(main) instanceof RequestListFragment);
        // With the user cleared and the server cut off, the editor opens with no loaded profile
        // and shows the connection-error toast.
        App.getInstance().getAppUser().setUser(null);
        unreachable();
        menuRow(main, 1).performClick();
        waitFor(() -> currentFragment(main) instanceof EditProfileFragment
                && "Нет соединения с сервером".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) main.findViewById(R.id.edit_text_person_name)).setText("Peter Brown");
        // With no profile there is no stored avatar, so a filled name alone is refused with the
        // avatar prompt.
        save(main);
        waitFor(() -> "Выберите аватар пользователя".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void clientProfileShowsAvatarNameRatingAndRequests() throws Exception {
        MainActivity main = openMain(PETER, new Intent());
        waitFor(() -> currentFragment(main) instanceof RequestListFragment);
        // The profile screen gets the user through its "user" Parcelable argument; here that is
        // Peter's own user, loaded into Main without a drawer row.
        ClientProfileFragment profile = new ClientProfileFragment();
        Bundle args = new Bundle();
        args.putParcelable("user", App.getInstance().getAppUser().getUser());
        profile.setArguments(args);
        main.loadFragment(profile, true);

        waitFor(() -> currentFragment(main) == profile);
        // The avatar view shows the user's image URL; the name, rating and request-count views
        // show this account's values.
        assertEquals(App.getInstance().getAppUser().getUser().getImageUrl(), image(main.findViewById(R.id.image_view_avatar)));
        assertEquals("Peter Brown", text(main, R.id.text_view_specialist_name));
        assertEquals("4.6", text(main, R.id.text_view_rating_value));
        assertEquals("0 заявок", text(main, R.id.text_view_respond_count));
    }

    @Test
    public void newsListOpensPostPagesAndRefusesPostWithoutUrl() throws Exception {
        MainActivity main = openMain(PETER, new Intent());
        waitFor(() -> currentFragment(main) instanceof RequestListFragment);
        // Row 5 opens the news list, which fills with three rows; the test treats child 2 as the
        // oldest post.
        menuRow(main, 5).performClick();
        waitFor(() -> currentFragment(main) instanceof NewsFragment);
        RecyclerView list = main.findViewById(R.id.news_recycler_view);
        waitFor(() -> list.getChildCount() == 3);
        View oldest = list.getChildAt(2);
        assertTrue(showsText(oldest, "The catalog has grown"));
        assertTrue(showsText(oldest, "Plumbers, electricians and tutors are now in the catalog."));
        assertFalse(((TextView) oldest.findViewById(R.id.news_item_creation_date)).getText().toString().isEmpty());
        // The post image is asked for from an /uploads/ path.
        assertTrue(image(oldest.findViewById(R.id.news_item_image)).toString().contains("/uploads/"));

        // Tapping a post that has a page opens it in WebBrowserFragment; the page is loaded from
        // the local server at 127.0.0.1.
        oldest.performClick();
        waitFor(() -> currentFragment(main) instanceof WebBrowserFragment);
        String url = shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:"));

        // Back returns to the list; the row count is waited for again because the list may be
        // rebound.
        main.onBackPressed();
        waitFor(() -> currentFragment(main) instanceof NewsFragment && list.getChildCount() == 3);
        list.getChildAt(0).performClick();  // "Maintenance tonight" has no page
        waitFor(() -> currentFragment(main) instanceof NewsFragment
                && showsText(main, R.string.snackbar_load_error_web_url));
        // A post without a URL shows the load-error snackbar and pushes no screen, so the back
        // stack stays empty.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void pushedPostOpensThroughSplash() throws Exception {
        // The page URL is built from the test web server, so the WebView's last loaded URL can be
        // compared exactly.
        String page = server.server().url("/uploads/pushed").toString();
        // The "post" extra carries the JSON a push would carry; starting through the splash still
        // ends with Main showing that page.
        Intent push = new Intent().putExtra("post", "{\"postId\":1,\"title\":\"PRO accounts\",\"url\":\"" + page + "\"}");
        MainActivity main = openMain(PETER, push);
        waitFor(() -> currentFragment(main) instanceof WebBrowserFragment);
        assertEquals(page, shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void pushedPostWaitsForTheProfileMainLoads() throws Exception {
        signIn(PETER);
        String page = server.server().url("/uploads/pushed").toString();
        // Main is started directly, skipping the splash, with a post that has no title; the page
        // still opens once Main has loaded the profile.
        MainActivity main = start(MainActivity.class, new Intent().putExtra("post", "{\"postId\":1,\"url\":\"" + page + "\"}"));
        waitFor(() -> currentFragment(main) instanceof WebBrowserFragment);
    }

    @Test
    public void detailNewsShowsPostByItsId() throws Exception {
        MainActivity main = openMain(PETER, new Intent());
        waitFor(() -> currentFragment(main) instanceof RequestListFragment);
        final ArrayList<News> posts = new ArrayList<>();
        // The news list is loaded straight through the API to learn real post ids; here it returns
        // three posts.
        App.getInstance().getApi().getNewsApi().loadNewsList(0, new NewsApiListener() {
            @Override
            public void onNewsListLoaded(ArrayList<News> result) {
                posts.addAll(result);
            }
        });
        waitFor(() -> posts.size() == 3);

        // The detail screen gets only a "postId" argument and loads the rest itself; post 1 of the
        // list is the "PRO accounts" post.
        DetailNewsFragment detail = new DetailNewsFragment();
        Bundle args = new Bundle();
        args.putInt("postId", posts.get(1).getId());
        detail.setArguments(args);
        main.loadFragment(detail, true);
        waitFor(() -> showsText(main.findViewById(R.id.fragment_wrapper), "PRO accounts"));
        assertEquals(posts.get(1).getImageUrl(), image(main.findViewById(R.id.detail_news_image)));
        assertEquals("A PRO account hides the ads and opens the available requests.", text(main, R.id.detail_news_description));
    }

    @Test
    public void unpaidBillingOffersNothingAndGrantsNothing() throws Exception {
        server.setWorkMode(2);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = openMain(PETER, new Intent());
        waitFor(() -> currentFragment(main) instanceof RequestListFragment);

        // With billing unpaid, Get PRO gets no purchase list and only shows this toast; the
        // trailing space is part of the expected text.
        menuRow(main, 7).performClick();  // "Get PRO"
        waitFor(() -> "Can't get purchase list ".equals(ShadowToast.getTextOfLatestToast()));

        menuRow(main, 10).performClick();  // specialist requests: the available tab is behind the paywall
        // The specialist requests screen holds two child fragments; index 1 is the available tab,
        // which waits behind the buy-premium view.
        waitFor(() -> currentFragment(main).getChildFragmentManager().getFragments().size() == 2);
        Fragment available = currentFragment(main).getChildFragmentManager().getFragments().get(1);
        waitFor(() -> shown(available.getView().findViewById(R.id.view_buy_premium)));
        // Clearing toasts makes the next wait see a toast from this button, not the one left by
        // the drawer row.
        ShadowToast.reset();
        available.getView().findViewById(R.id.button_buy_premium).performClick();
        waitFor(() -> "Can't get purchase list ".equals(ShadowToast.getTextOfLatestToast()));

        // No dialog was shown, the user is not PRO, and the paywall is still there, so nothing was
        // granted.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(App.getInstance().getAppUser().getUser().isProAccount());
        assertTrue(shown(available.getView().findViewById(R.id.view_buy_premium)));
    }

    @Test
    public void paidPurchaseMakesTheReloadedProfileProWithoutAds() throws Exception {
        // Paid billing for this test only; unpaid switches it off afterwards.
        PaidBilling.set(true);
        MainActivity main = openMain(PETER, new Intent());
        // A non-PRO user sees an "Ad" entry in the request list; this fragment is kept so a reload
        // can be told apart from the same screen.
        waitFor(() -> currentFragment(main) instanceof RequestListFragment && showsText(fragmentView(main), "Ad"));
        Fragment withAds = currentFragment(main);

        menuRow(main, 7).performClick();  // "Get PRO"
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // Offer list entry 1 is the yearly product with its price in brackets.
        assertEquals("pro_year (1.00)", options.getListView().getAdapter().getItem(1));
        options.getListView().performItemClick(null, 1, 1);

        // The chosen product id reaches PurchaseActivity as the purchaseId extra; the test runs
        // that activity itself and then hands its OK result back to Main.
        ShadowActivity.IntentForResult purchase = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("pro_year", purchase.intent.getStringExtra("purchaseId"));
        PurchaseActivity store = start(PurchaseActivity.class, purchase.intent);
        waitFor(store::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
        shadowOf(main).receiveResult(purchase.intent, Activity.RESULT_OK, null);

        // After the purchase, Main reloads the profile and replaces the request list; the new
        // fragment has a view, and without "Ad" it shows the PRO state.
        waitFor(() -> App.getInstance().getAppUser().getUser() != null
                && App.getInstance().getAppUser().getUser().isProAccount()
                && currentFragment(main) != withAds && fragmentView(main) != null);
        assertTrue(currentFragment(main) instanceof RequestListFragment);
        assertFalse(showsText(fragmentView(main), "Ad"));
        // Row 7 now offers to extend the PRO account instead of getting one.
        assertEquals(main.getString(R.string.string_title_extend_pro_account), menuText(main, 7, R.id.menu_item_name));
    }
}
