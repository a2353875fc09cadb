/*
 * Runs the app's main screen: a navigation drawer whose menu list is built from the loaded user
 * profile, a toolbar whose icon either opens the drawer or pops the fragment back stack, and a
 * content area filled through loadFragment. onCreate wires the views, then loads the profile,
 * reports a one-off location fix and opens any screen named by intent extras ("post", "chat" or
 * request JSON). Profile loading either builds the menu and opens the item at
 * currentFragmentIndex, or locks the drawer closed and forces the registration profile editor.
 * EventBus events received between onStart and onStop rebuild the menu, resend location, push
 * token or profile, and log the user out. menuItems and menuAdapter are shared by most methods and
 * stay null until initMenuList first runs.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import baseapp.whitetigersoft.ru.baseapplication.Activities.AuthActivity.AuthActivity;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.ChatList.ChatListFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.News.NewsFragment.NewsFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Profile.EditProfileFragment.EditProfileFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Request.Details.RequestDetailFragment;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ProfileApi.ProfileApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.TokenApi.OnPushTokenListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.BaseActivity.BaseActivity;
import baseapp.whitetigersoft.ru.baseapplication.Model.BaseFragment.BaseFragment;
import baseapp.whitetigersoft.ru.baseapplication.Model.MenuItems.MainMenuItem;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.AppConfig;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.AppPurchase;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.AppUser;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.DataProviders.ChatListsDataProvider.OnChatListLoadListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Events.ConnectionFoundEvent;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Events.ConnectionLostEvent;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Events.EventRequestUpdated;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Events.InvalidAccessTokenEvent;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Events.UpdateLocationEvent;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Events.UpdateProfileEvent;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.LocationService.LocationService;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.User;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.Purchase.PurchaseActivity;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.Purchase.PurchaseHelper;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.StringHelper;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.Utils;
import baseapp.whitetigersoft.ru.baseapplication.R;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Request code for PurchaseActivity; onActivityResult reloads the profile when this code comes
     * back with RESULT_OK.
     */
    protected static final int PURCHASE_SUCCESSFULL = 105;
    /**
     * Request code for the location permission prompt, matched in onRequestPermissionsResult.
     */
    protected static final int LOCATION_PERMISSION_CODE = 167;
    private static final int REQUEST_CODE_EDIT_PROFILE = 25;

    private RecyclerView mainMenuRecyclerView;
    private MainMenuAdapter menuAdapter;
    /**
     * Index into menuItems of the row shown as selected; initMenuList reapplies it to every new
     * adapter, and a tap on this same index only closes the drawer.
     */
    private int currentFragmentIndex;
    private DrawerLayout drawerLayout;

    /**
     * Mixed list from MenuConfigurator: only MainMenuItem entries react to taps, and any other
     * entry is ignored by chooseMenuItemByPosition.
     */
    private ArrayList<Object> menuItems;

    /**
     * Last unread count from the chat API, passed to MenuConfigurator on each rebuild; it is 0
     * until the drawer has been opened once.
     */
    private int unreadMessagesCount;
    /**
     * Intent of the background LocationService; null means startLocationService has not run yet,
     * which keeps the location callbacks from starting it twice and tells onDestroy whether to
     * stop it.
     */
    private Intent locationService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Initialises the Mobile Ads SDK with the app's ad id each time the activity is created.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        unreadMessagesCount = 0;
        // The default screen is My requests; selectMyRequests picks the same row.
        currentFragmentIndex = MainMenuAdapter.DEFAULT_FRAGMENT_INDEX;
        // Fresco is initialised before the fragments opened below in onCreate.
        Fresco.initialize(this);


        // Order matters: initComponent assigns drawerLayout and the RecyclerView that loadProfile
        // and initMenuList use, and tryOpenPost and tryOpenChat only act if loadProfile built
        // menuItems synchronously; otherwise the profile callback calls them again.
        initComponent();
        loadProfile();
        sendLocation();
        tryOpenPost();
        tryOpenChat();
        tryOpenRequest();
    }


    /**
     * The Intent is stored before the provider check, so after one call the field is non-null and
     * later fixes do not retry, even if neither GPS nor network was enabled and no service
     * started.
     */
    private void startLocationService() {
        locationService = new Intent(this, LocationService.class);
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            startService(locationService);
        }
    }


    /**
     * With coarse location granted, takes a single fix, sends it to the profile API and starts the
     * background service once; without it, asks for both fine and coarse location, and
     * onRequestPermissionsResult repeats the same fix path.
     */
    private void sendLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                ==
                PackageManager.PERMISSION_GRANTED)
            SmartLocation.with(this).location().oneFix().start(new OnLocationUpdatedListener() {
                @Override
                public void onLocationUpdated(Location location) {
                    // A plain ProfileApiListener is passed, so the outcome of the upload is not
                    // acted on here.
                    App.getInstance().getApi().getProfileApi().sendGpsPosition(
                            location.getLatitude(),
                            location.getLongitude(),
                            new ProfileApiListener());

                    if (locationService == null) {
                        startLocationService();
                    }
                }
            });
        else {
            // The request is asynchronous; the answer arrives in onRequestPermissionsResult under
            // LOCATION_PERMISSION_CODE.
            ActivityCompat.requestPermissions(
                    MainActivity.this,
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                    },
                    LOCATION_PERMISSION_CODE);
        }
    }


    /**
     * drawerLayout must be assigned before initToolbar, which attaches listeners to it, and before
     * sendPushToken, whose failure snackbar is shown on it.
     */
    private void initComponent() {
        drawerLayout = findViewById(R.id.drawer_layout);
        mainMenuRecyclerView = findViewById(R.id.catalogRecyclerView);
        mainMenuRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        initNavigationMenu();
        initToolbar();

        sendPushToken();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the background service only if this activity instance created its Intent.
        if (locationService != null) stopService(locationService);
    }

    /**
     * The token is stored on AppUser so showExitDialog can delete it from the server at logout;
     * this also runs again on every ConnectionFoundEvent.
     */
    private void sendPushToken() {
        String token = FirebaseInstanceId.getInstance().getToken();

        App.getInstance().getAppUser().setPushToken(token);
        App.getInstance().getApi().getTokenApi().pushToken(token, new OnPushTokenListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(String message) {
                Utils.showSnackbar(drawerLayout, getString(R.string.no_internet_connection));
            }
        });
    }

    private void initNavigationMenu() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toggle's own indicator is turned off so the custom ic_menu drawable is shown, and
        // the toolbar click listener below replaces its default open and close handling.
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        toggle.setDrawerIndicatorEnabled(false);
        final Drawable drawableMenu = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_menu, getTheme());
        toggle.setHomeAsUpIndicator(drawableMenu);
        drawerLayout.addDrawerListener(toggle);

        // drawerListener clears focus while the drawer slides and refreshes the unread count each
        // time it opens.
        drawerLayout.addDrawerListener(drawerListener);

        // Brings the toggle's icon in line with the drawer's current open or closed state.
        toggle.syncState();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With fragments stacked the icon is a back arrow, so a tap pops one entry and
                // unlocks the drawer that loadProfile may have locked; with an empty stack it
                // opens the drawer.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
                hideKeyboard();
            }
        });
        initBackStackListener(toggle);
    }

    /**
     * On every back stack change, swaps the toolbar icon: the ic_arrow_left arrow while entries
     * exist, the ic_menu icon once the stack is empty.
     */
    private void initBackStackListener(final ActionBarDrawerToggle toggle) {
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    toggle.setDrawerIndicatorEnabled(false);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_left);
                } else {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    final Drawable drawableMenu = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_menu, getTheme());
                    toggle.setHomeAsUpIndicator(drawableMenu);
                    getSupportFragmentManager().popBackStack();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The empty-array check covers a prompt that was interrupted; only grantResults[0] is
        // read, which is ACCESS_FINE_LOCATION given the order used in sendLocation.
        if (requestCode == LOCATION_PERMISSION_CODE) {
            if (grantResults.length > 0
                    && grantResults[0]
                    == PackageManager.PERMISSION_GRANTED) {
                SmartLocation.with(this).location().oneFix().start(new OnLocationUpdatedListener() {
                    @Override
                    public void onLocationUpdated(Location location) {
                        App.getInstance().getApi().getProfileApi().sendGpsPosition(location.getLatitude(), location.getLongitude(), new ProfileApiListener());

                        if (locationService == null) startLocationService();
                    }
                });

            }
        }
    }


    /**
     * A row whose item holds a fragment opens it and becomes the selected row; a row without a
     * fragment runs its action string instead, for example "exit" shows the logout dialog.
     * menuItems must already be built and position must be in range.
     */
    private void chooseMenuItemByPosition(int position) {
        Object menuItem = menuItems.get(position);
        if (menuItem instanceof MainMenuItem) {
            MainMenuItem item = (MainMenuItem) menuItem;
            if (item.getFragment() != null) {
                openFragment(item.getFragment(), position);
                // The index and adapter selection are updated after openFragment, so later taps on
                // this row are ignored by the click listener.
                currentFragmentIndex = position;
                menuAdapter.setSelectedIndex(position);
            } else {
                runAction(item.getAction());
            }
        }
    }


    /**
     * Only "exit" does anything; other strings fall through, and a null action throws
     * NullPointerException because a String switch dereferences it.
     */
    private void runAction(String action) {
        switch (action) {
            case "exit":
                showExitDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Highlights the row view at position, then loads the fragment with false, where push-opened
     * request details pass true.
     */
    private void openFragment(BaseFragment fragment, int position) {
        View menuView = getMenuView(position);
        updateMenuItem(menuView);
        loadFragment(fragment, false);
    }


    /**
     * Builds a fresh list and adapter on each call, so the unread count and user data shown are
     * those passed in; the saved currentFragmentIndex keeps the same row selected across rebuilds.
     */
    private void initMenuList(int unreadMessagesCount, User user) {

        menuItems = MenuConfigurator.prepareMainMenu(unreadMessagesCount, user);

        menuAdapter = new MainMenuAdapter(menuItems, new MainMenuClickListener() {
            @Override
            public void onMenuItemClicked(int position) {
                super.onMenuItemClicked(position);

                // Tapping the row already on screen skips reopening and only closes the drawer.
                if (currentFragmentIndex != position) {
                    chooseMenuItemByPosition(position);
                }
                closeDrawer();
            }

            @Override
            public void onBuyProStatusClicked() {
                super.onBuyProStatusClicked();

                hideKeyboard();
                showBuyAlertDialog();
            }
        });

        menuAdapter.setSelectedIndex(currentFragmentIndex);
        mainMenuRecyclerView.setAdapter(menuAdapter);
    }


    /**
     * Fetches a price for each premium purchase asynchronously and fills the matching slot; the
     * dialog opens only after the last slot fills. Example: three purchases whose prices arrive
     * for indices 2, 0, then 1 show the dialog on the third callback. A null config or an empty
     * list shows nothing, and a failed fetch shows a toast and leaves its slot null, so the dialog
     * never opens.
     */
    protected void showBuyAlertDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.string_purchase_options);

        AppConfig appConfig = App.getInstance().getAppConfig();
        if (appConfig != null) {
            final List<AppPurchase> listPurchases = appConfig.getPremiumInAppPurchases();
            // Every slot starts as null, which marks a price that has not arrived yet.
            final String[] stringPurchases = new String[listPurchases.size()];

            for (int i = 0; i < listPurchases.size(); i++) {
                final int purchaseIndex = i;
                App.getInstance().getPurchaseHelper().fetchSku(listPurchases.get(i).getGooglePlayInAppId(),
                        new PurchaseHelper.PurchaseHelperListener() {
                            @Override
                            public void onSumLoaded(String sum, String sumTitle) {
                                stringPurchases[purchaseIndex] = sumTitle + " (" + sum + ")";

                                // The dialog is built only once every slot has a title, whatever
                                // order the prices come in; slots are filled by index, so item
                                // "which" in the dialog matches listPurchases.get(which).
                                if (!Arrays.asList(stringPurchases).contains(null)) {
                                    builder.setItems(stringPurchases, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The chosen store id goes to PurchaseActivity, whose
                                            // result comes back to onActivityResult under
                                            // PURCHASE_SUCCESSFULL.
                                            Intent intent = new Intent(MainActivity.this, PurchaseActivity.class);
                                            intent.putExtra("purchaseId", listPurchases.get(which).getGooglePlayInAppId());
                                            startActivityForResult(intent, PURCHASE_SUCCESSFULL);
                                        }
                                    });
                                    builder.create().show();
                                }
                            }

                            @Override
                            public void onFailure() {
                                showToast("Can't get purchase list ");
                            }
                        });
            }
        }
    }

    /**
     * Back closes an open drawer first, then pops one fragment, and only with an empty stack falls
     * back to the default behaviour.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    private void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * The drawer's menu is the RecyclerView list, so NavigationView selections do nothing and
     * return false, leaving no item marked as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {


        return false;
    }

    /**
     * On confirm, deletes the push token on the server, then logs out locally and opens
     * AuthActivity; success and failure take the same path, so a failed deletion never blocks
     * exit. The dialog is not cancelable, so only its buttons close it.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.string_title_exit)
                .setMessage(R.string.string_title_do_you_really_want_to_exit)
                .setCancelable(false)
                .setPositiveButton(R.string.string_title_exit,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                showProgressBar();
                                String pushToken = App.getInstance().getAppUser().getPushToken();

                                App.getInstance().getApi().getTokenApi().deleteToken(
                                        pushToken, new OnPushTokenListener() {
                            @Override
                            public void onSuccess() {
                                App.getInstance().getAppUser().logout();
                                Intent intent = new Intent(MainActivity.this, AuthActivity.class);
                                // Clearing the task leaves AuthActivity as the only screen, so
                                // Back cannot return here after logout.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                hideProgressBar();
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void onFailure(String message) {
                                App.getInstance().getAppUser().logout();
                                Intent intent = new Intent(MainActivity.this, AuthActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                hideProgressBar();
                                startActivity(intent);
                                finish();
                            }
                        });

                            }
                        })
                .setNegativeButton(R.string.cancel_text,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        builder.create().show();
    }


    /**
     * Three outcomes: a cached user with a name builds the menu and opens the current item at
     * once; a user with an empty name locks the drawer closed and opens the registration editor;
     * an unloaded user is fetched first and the same choice is made in the callback. A null
     * AppUser does nothing.
     */
    private void loadProfile() {
        final AppUser appUser = App.getInstance().getAppUser();
        if (appUser != null) {
            if (appUser.isUserLoaded()) {
                User user = appUser.getUser();
                if (user != null && !StringHelper.isEmpty(user.getName())) {
                    initMenuList(unreadMessagesCount, appUser.getUser());
                    chooseMenuItemByPosition(currentFragmentIndex);
                } else {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    openEditProfileFragment();
                }
            } else {
                showProgressBar();
                App.getInstance().getApi().getProfileApi().loadProfile(new ProfileApiListener() {
                    @Override
                    public void onProfileLoad(User user, String topicName) {
                        super.onProfileLoad(user, topicName);
                        if (user != null && !StringHelper.isEmpty(user.getName())) {
                            appUser.setUser(user);
                            initMenuList(unreadMessagesCount, user);
                            chooseMenuItemByPosition(currentFragmentIndex);
                            // A push screen that onCreate could not open without the menu opens now.
                            tryOpenPost();
                            tryOpenChat();
                        } else {
                            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                            openEditProfileFragment();
                        }

                        // The topic switch runs whether or not the profile has a name.
                        App.getInstance().getAppUser().switchTopic(topicName);
                        hideProgressBar();
                    }

                    @Override
                    public void onFailure(String message) {
                        hideProgressBar();
                        Utils.showSnackbar(drawerLayout, message);
                    }
                });
            }
        }
    }

    private void tryOpenPost() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.get("post") != null && menuItems != null) {
            // NEWS_ITEM_POSITION must be the news item that MenuConfigurator builds, or the cast
            // below throws ClassCastException. Until loadProfile has built menuItems the extra waits.
            currentFragmentIndex = MenuConfigurator.NEWS_ITEM_POSITION;
            MainMenuItem item = (MainMenuItem) menuItems.get(currentFragmentIndex);

            NewsFragment newsFragment = (NewsFragment) item.getFragment();
            newsFragment.setArguments(bundle);

            // Removing the extra stops the post from reopening when tryOpenPost runs again after
            // the profile loads.
            getIntent().removeExtra("post");

            openFragment(newsFragment, currentFragmentIndex);
        }
    }

    /**
     * Only a successful purchase acts: the cached user is dropped and loadProfile runs again,
     * which rebuilds the menu from the returned profile.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case PURCHASE_SUCCESSFULL:
                        App.getInstance().getAppUser().setUser(null);
                        loadProfile();
                        break;
                    case REQUEST_CODE_EDIT_PROFILE:
                        break;
                }
                break;
            case RESULT_CANCELED:
                break;
        }
    }

    /**
     * Returns the app bar view from the activity layout, looked up on each call.
     */
    public AppBarLayout getAppBarLayout() {
        return findViewById(R.id.app_bar_layout);
    }

    private void tryOpenChat() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.get("chat") != null && menuItems != null) {
            // CHAT_ITEM_POSITION must be the chat list item that MenuConfigurator builds, or the
            // cast below throws ClassCastException.
            currentFragmentIndex = MenuConfigurator.CHAT_ITEM_POSITION;
            MainMenuItem item = (MainMenuItem) menuItems.get(currentFragmentIndex);

            ChatListFragment chatListFragment = (ChatListFragment) item.getFragment();
            chatListFragment.setArguments(bundle);

            getIntent().removeExtra("chat");

            openFragment(chatListFragment, currentFragmentIndex);
        }
    }

    /**
     * Checks extras in a fixed order, "request", "requestToSelectedSpecialist",
     * "requestToSpecialist", "requestToClient", and the first non-null one wins. Each holds JSON
     * with an integer requestId: {"requestId":42} opens a RequestDetailFragment with requestId 42.
     * Bad JSON or a missing key prints the JSONException and opens nothing. Unlike post and chat,
     * this does not need menuItems.
     */
    private void tryOpenRequest() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String request = bundle.getString("request");
            if (request != null) {
                try {
                    JSONObject jsonRequest = new JSONObject(request);
                    Bundle args = new Bundle();
                    args.putInt("requestId", jsonRequest.getInt("requestId"));
                    RequestDetailFragment detailFragment = new RequestDetailFragment();
                    detailFragment.setArguments(args);
                    // Only the "request" key is removed from the intent; the other three keys stay
                    // in the extras.
                    getIntent().removeExtra("request");
                    loadFragment(detailFragment, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {

                request = bundle.getString("requestToSelectedSpecialist");
                if (request != null) {
                    try {
                        JSONObject jsonRequest = new JSONObject(request);
                        Bundle args = new Bundle();
                        args.putInt("requestId", jsonRequest.getInt("requestId"));
                        RequestDetailFragment detailFragment = new RequestDetailFragment();
                        detailFragment.setArguments(args);
                        loadFragment(detailFragment, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    request = bundle.getString("requestToSpecialist");
                    if (request != null) {
                        openRequestDetailFragment(request);
                    } else {
                        request = bundle.getString("requestToClient");
                        if (request != null) {
                            openRequestDetailFragment(request);
                        }
                    }
                }
            }

        }
    }

    /**
     * Parses the request JSON, puts its requestId into the fragment arguments and loads the detail
     * screen with true; a JSONException is printed and nothing opens.
     */
    private void openRequestDetailFragment(String request) {
        try {
            JSONObject jsonRequest = new JSONObject(request);
            Bundle args = new Bundle();
            args.putInt("requestId", jsonRequest.getInt("requestId"));
            RequestDetailFragment detailFragment = new RequestDetailFragment();
            detailFragment.setArguments(args);
            loadFragment(detailFragment, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Opened when the profile has no name; isRegistration true is passed so the editor knows it is
     * part of sign-up.
     */
    private void openEditProfileFragment() {
        EditProfileFragment editProfileFragment = new EditProfileFragment();
        Bundle args = new Bundle();
        args.putBoolean("isRegistration", true);
        editProfileFragment.setArguments(args);
        loadFragment(editProfileFragment, false);
    }

    /**
     * Rebuilds the drawer menu from the currently cached user, keeping the last unread count.
     */
    @Subscribe
    public void onUpdateProfile(UpdateProfileEvent event) {
        initMenuList(unreadMessagesCount, App.getInstance().getAppUser().getUser());
    }

    @Subscribe
    public void onUpdateLocation(UpdateLocationEvent event) {
        sendLocation();
    }


    @Subscribe
    public void onConnectionFound(ConnectionFoundEvent event) {
        // After reconnecting, resends the push token and reloads the profile, which also rebuilds
        // the menu.
        sendPushToken();
        loadProfile();
    }

    @Subscribe
    public void onConnectionLost(ConnectionLostEvent event) {
        Utils.showSnackbar(drawerLayout, getString(R.string.no_internet_connection));
    }

    /**
     * Logs out, shows the event's message and starts AuthActivity in a cleared task.
     */
    @Subscribe
    public void onInvalidAccessToken(InvalidAccessTokenEvent event) {
        App.getInstance().getAppUser().logout();
        Utils.showSnackbar(drawerLayout, event.getMessage());
        Intent intent = new Intent(this, AuthActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so events reach this activity only
        // while it is started and it is never registered twice.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void selectMyRequests(EventRequestUpdated event) {
        if (event.selectMyRequestsMenuItem) {
            chooseMenuItemByPosition(MenuConfigurator.MY_REQUESTS_ITEM);
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Resets the background of child views 1 to menuItems.size() - 1 of the RecyclerView; child 0
     * is left as is, and indices with no laid-out child return null and are skipped.
     */
    private void cleanMenuItemsBackground() {
        for (int i = 1; i < menuItems.size(); i++) {
            View menuView = mainMenuRecyclerView.getChildAt(i);
            if (menuView != null) {
                menuView.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            }
        }
    }

    /**
     * Clears every other row's highlight first, so at most one laid-out row keeps the highlight
     * colour; a null view leaves all rows cleared.
     */
    private void updateMenuItem(View menuView) {
        cleanMenuItemsBackground();
        if (menuView != null)
            menuView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryText));
    }

    private View getMenuView(int position) {
        return mainMenuRecyclerView.getChildAt(position);
    }

    /**
     * Shared drawer listener added in initToolbar; only slide and open events do any work.
     */
    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        @SuppressLint("WrongViewCast")
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // Clearing focus as soon as the drawer moves takes input focus away from any field in
            // the content behind it.
            View view = getCurrentFocus();
            if (view != null) view.clearFocus();
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            // Each time the drawer opens, the unread count is refetched and the menu rebuilt with
            // it; with no cached user the count is dropped and no menu is built, and errors are
            // ignored.
            App.getInstance().getApi().getChatApi().getUnreadMessagesCount(new OnChatListLoadListener() {
                @Override
                public void onUnreadMessagesGot(int countOfUnreadMessages) {
                    User user = App.getInstance().getAppUser().getUser();
                    if (user != null) {
                        unreadMessagesCount = countOfUnreadMessages;
                        initMenuList(unreadMessagesCount, user);
                    }
                }

                @Override
                public void onError(String message) {

                }
            });
            hideKeyboard();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }
    };
}
