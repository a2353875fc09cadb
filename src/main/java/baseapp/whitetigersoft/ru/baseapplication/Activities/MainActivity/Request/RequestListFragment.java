/*
 * Shows a paged list of requests for a mode taken from the fragment arguments. Loading runs
 * through a RequestsDataProvider whose listener fills the adapter, and an endless-scroll listener
 * asks it for more. The inflated root view is cached, so a re-created view reuses it and reloads
 * only when the list is empty. An EventBus update event clears and reloads the list. For mode 2,
 * when the config's work mode is also 2 and the user is not pro, a premium purchase panel replaces
 * the list; a successful purchase marks the user pro and loads the list.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Request;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Request.Details.RequestDetailFragment;
import baseapp.whitetigersoft.ru.baseapplication.Model.BaseFragment.BaseFragment;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.AppPurchase;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.DataProviders.BaseDataProvider.BaseDataProviderListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.DataProviders.RequestsDataProvider.RequestsDataProvider;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Events.EventRequestUpdated;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.RecyclerView.EndlessScroll;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.RecyclerView.ItemClickSupport;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.RecyclerView.ItemDecoration;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Request;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.Purchase.PurchaseActivity;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.Purchase.PurchaseHelper;
import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomTextView;
import baseapp.whitetigersoft.ru.baseapplication.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permission.auron.com.marshmallowpermissionhelper.PermissionResult;

public class RequestListFragment extends BaseFragment {

    /**
     * Request code passed to startActivityForResult for PurchaseActivity and matched in
     * onActivityResult.
     */
    protected static final int PURCHASE_SUCCESSFULL = 167;

    public static final int SNACKBAR_SHOW_TIME = 15000;

    /**
     * Kept across onCreateView calls so the fragment's views, provider and adapter are built once
     * per fragment instance.
     */
    private View rootView;
    private RecyclerView recyclerViewRequests;
    private RequestAdapter requestsAdapter;
    private RequestsDataProvider requestsDataProvider;
    private CustomTextView textViewEmptyRequests;
    private FrameLayout progressBar;
    /**
     * Read from the arguments in setTitle, defaulting to Request.MY_REQUESTS_MODE; the provider,
     * adapter, create button and loading rules all branch on it.
     */
    private int requestMode;
    private LinearLayout viewPremium;
    private FrameLayout viewRequests;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Must run first, because it sets requestMode, which the provider, views and adapter below
        // are built with.
        setTitle();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_requests, container, false);
            // The provider listener touches recyclerViewRequests and the adapter, but it only
            // fires after loading starts, by which time prepareViews and prepareAdapter have set
            // them.
            prepareDataProvider();
            prepareViews(rootView);
            prepareAdapter();
            startLoadRequests();

        } else {
            // On a reused root view, an empty adapter means the earlier load gave nothing or never
            // ran, so loading starts again.
            if (requestsAdapter.getItemCount() == 0) {
                startLoadRequests();
            }
        }
        return rootView;
    }

    protected void addAdView(LinearLayout viewMain) {
        // The banner is added only once the app config exists, since the ad unit id comes from it;
        // it is appended at the end of viewMain.
        if (App.getInstance().getAppConfig() != null) {
            AdView mAdView = new AdView(getContext());
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(App.getInstance().getAppConfig().getAdvertisingBannerIds().getAndroidAdvertisingBannerId());

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            viewMain.addView(mAdView);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment becomes visible and unregistering happens only in
        // onDestroy, so this check stops a second register call, which EventBus rejects for an
        // already-registered subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void oRequestsUpdatedEvent(EventRequestUpdated event) {
        // Runs on the main thread per the subscription, so refresh can touch views directly.
        refresh();
    }

    public void refresh() {
        // The adapter exists only after the first onCreateView, so events arriving earlier are
        // ignored.
        if (requestsAdapter != null) {
            // Empties the rows before reloading so stale requests aren't shown while the new first
            // part loads.
            requestsAdapter.setRequestList(new ArrayList<>());
            loadRequests();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void setClipBottomPaddingToRecyclerView() {
        recyclerViewRequests.setPadding(getPixelsInDp(10), 0, getPixelsInDp(30), getPixelsInDp(80));
        recyclerViewRequests.setClipToPadding(false);
    }

    private void setClipTopPaddingToRecyclerView() {
        recyclerViewRequests.setPadding(getPixelsInDp(10), getPixelsInDp(6), getPixelsInDp(30), 0);
        recyclerViewRequests.setClipToPadding(false);
    }

    /**
     * Scales by screen density and truncates; at density 1.5, 30 dp gives 45 px, and at density
     * 2.0, 10 dp gives 20 px.
     */
    private int getPixelsInDp(int dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale);
    }

    private void prepareViews(View rootView) {
        // Pro accounts get no banner; the banner is only added here, when the views are first
        // built.
        if (!App.getInstance().getAppUser().getUser().isProAccount()) {
            addAdView(rootView.findViewById(R.id.view_main));
        }
        progressBar = rootView.findViewById(R.id.progress_bar);
        recyclerViewRequests = rootView.findViewById(R.id.recycler_view_requests);
        textViewEmptyRequests = rootView.findViewById(R.id.text_view_empty_requests);
        prepareCreateNewRequestButton(rootView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerViewRequests.addOnScrollListener(new EndlessScroll(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Each scroll past the loaded rows asks the provider for its next part; results
                // come back through onItemsLoaded.
                requestsDataProvider.loadNextDataPart();
            }
        });

        ItemClickSupport.addTo(recyclerViewRequests).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // The detail fragment gets the clicked request under the key "reques"; a null
                // request (no row at that position) opens nothing.
                Request request = requestsAdapter.getRequest(position);
                if (request != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("reques", request);
                    RequestDetailFragment requestDetailFragment = new RequestDetailFragment();
                    requestDetailFragment.setArguments(bundle);
                    loadFragment(requestDetailFragment, true);
                }
            }
        });
        recyclerViewRequests.setLayoutManager(linearLayoutManager);
        RecyclerView.ItemDecoration dividerItemDecoration = new ItemDecoration(rootView.getContext(), R.drawable.divider_drawable);
        recyclerViewRequests.addItemDecoration(dividerItemDecoration);

        viewPremium = rootView.findViewById(R.id.view_buy_premium);
        viewRequests = rootView.findViewById(R.id.view_requests);
    }

    @Override
    public void showProgressBar() {
        super.showProgressBar();
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();
        }
    }

    @Override
    public void hideProgressBar() {
        super.hideProgressBar();
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void prepareCreateNewRequestButton(View rootView) {
        ImageView imageViewCreateRequest = rootView.findViewById(R.id.image_view_create_request);
        // Only the user's own requests can be added to; there the button opens the publish form
        // and the list gets bottom padding so its last rows aren't left under it. In other modes
        // the button is hidden.
        if (requestMode == Request.MY_REQUESTS_MODE) {
            imageViewCreateRequest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadFragment(new PublishNewRequestFragment(), true);
                }
            });
            // clipToPadding false lets rows scroll through the 80 dp bottom padding instead of
            // being cut off at it.
            setClipBottomPaddingToRecyclerView();
        } else {
            imageViewCreateRequest.setVisibility(View.GONE);
        }
    }

    private void prepareAdapter() {
        requestsAdapter = new RequestAdapter(requestMode);
    }

    private void setTitle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing "requestMode" key gives 0 from getInt; the title is changed only for
            // MY_REQUESTS_MODE.
            requestMode = bundle.getInt("requestMode");
            if (requestMode == Request.MY_REQUESTS_MODE) {
                setTitle(App.getInstance().getString(R.string.string_title_my_requests));
            }
        } else {
            requestMode = Request.MY_REQUESTS_MODE;
        }
    }

    private void prepareDataProvider() {
        requestsDataProvider = new RequestsDataProvider(requestMode);
        requestsDataProvider.reloadData();
        requestsDataProvider.addListener(new BaseDataProviderListener() {
            @Override
            public void onItemsLoaded(List<?> items) {
                super.onItemsLoaded(items);
                // The provider hands back a List<?>, cast here to ArrayList<Request> for the
                // adapter.
                requestsAdapter.setRequestList((ArrayList<Request>) items);
                // swapAdapter with false keeps the existing item views, and it is also what first
                // attaches the adapter, since prepareAdapter doesn't.
                recyclerViewRequests.swapAdapter(requestsAdapter, false);
                hideProgressBar();
            }

            @Override
            public void onAllItemsLoaded() {
                super.onAllItemsLoaded();
                // The empty text shows only when the finished load produced no rows; otherwise the
                // list stays as it is.
                if (requestsAdapter.getItemCount() == 0) {
                    textViewEmptyRequests.setVisibility(View.VISIBLE);
                    hideProgressBar();
                }
            }

            @Override
            public void onError(String errorString) {
                super.onError(errorString);
                showSnackbar(errorString);
                hideProgressBar();
            }
        });
    }

    private void startLoadRequests() {
        // Only AVAILABLE_REQUESTS_MODE needs location permissions. If they are denied, even
        // permanently, the user sees a snackbar and nothing is loaded.
        if (requestMode == Request.AVAILABLE_REQUESTS_MODE) {
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION
                    ,Manifest.permission.ACCESS_COARSE_LOCATION};
            askCompactPermissions(permissions, new PermissionResult() {
                @Override
                public void permissionGranted() {
                    loadRequests();
                }

                @Override
                public void permissionDenied() {
                    showSnackbar(App.getInstance().getString(R.string.string_alert_allow_gps));
                }

                @Override
                public void permissionForeverDenied() {
                    showSnackbar(App.getInstance().getString(R.string.string_alert_allow_gps));
                }
            });
        } else {
            loadRequests();
        }
    }

    private void loadRequests() {

        // Mode 2 with config work mode 2 is gated behind premium for non-pro users; any other case
        // loads normally.
        if (requestMode == 2 &&
                App.getInstance().getAppConfig().getCurrentWorkMode() == 2 &&
                !App.getInstance().getAppUser().getUser().isProAccount()) {
            showBuyPremiumView();
        } else {
            showProgressBar();
            // Resets visibility left by an earlier empty result, so the list shows and the empty
            // text is hidden before the new load.
            viewRequests.setVisibility(View.VISIBLE);
            textViewEmptyRequests.setVisibility(View.GONE);
            recyclerViewRequests.setVisibility(View.VISIBLE);
            // Resets the provider's paging, then fetches the first part; its listener then fills
            // the adapter and hides the progress bar.
            requestsDataProvider.reloadData();
            requestsDataProvider.loadNextDataPart();
        }

    }

    private void showBuyPremiumView() {
        viewRequests.setVisibility(View.GONE);
        viewPremium.setVisibility(View.VISIBLE);
        // The click listener is set on each call; setting it again replaces the earlier one.
        Button buttonBuy = rootView.findViewById(R.id.button_buy_premium);
        buttonBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBuyAlertDialog();
            }
        });


    }

    protected void showBuyAlertDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.string_purchase_options);

        // An empty purchase list starts no fetches, so no dialog appears.
        final List<AppPurchase> listPurchases = App.getInstance().getAppConfig().getPremiumInAppPurchases();
        // Labels are stored by position so that the dialog's which index matches the same entry in
        // listPurchases when a purchase is picked.
        final String[] stringPurchases = new String[listPurchases.size()];
        for (int i = 0; i < listPurchases.size(); i++) {
            // Copied into a final local so each asynchronous callback writes its own slot.
            final int index = i;
            App.getInstance().getPurchaseHelper().fetchSku(listPurchases.get(i).getGooglePlayInAppId(), new PurchaseHelper.PurchaseHelperListener() {
                @Override
                public void onSumLoaded(String sum, String title) {
                    stringPurchases[index] = title + " (" + sum + ")";
                    // The dialog is built and shown from the callback that finds the last slot
                    // filled; with three purchases, that is the callback that writes
                    // stringPurchases[2].
                    if (stringPurchases[listPurchases.size() - 1] != null) {
                        builder.setItems(stringPurchases, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent purchaseIntent = new Intent(getActivity(), PurchaseActivity.class);
                                purchaseIntent.putExtra("purchaseId", listPurchases.get(which).getGooglePlayInAppId());
                                startActivityForResult(purchaseIntent, PURCHASE_SUCCESSFULL);
                            }
                        });
                        builder.create().show();
                    }
                }

                @Override
                public void onFailure() {
                    // A failed price lookup shows a toast; nothing is written to that slot.
                    showToast("Can't get purchase list ");
                }
            });


        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed purchases leave the premium panel in place.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PURCHASE_SUCCESSFULL:
                    viewPremium.setVisibility(View.GONE);
                    viewRequests.setVisibility(View.VISIBLE);
                    // Sets the pro flag on the in-memory user, so the premium check in
                    // loadRequests now fails and the list loads; the banner added earlier is not
                    // removed.
                    App.getInstance().getAppUser().getUser().setProAccount(true);
                    loadRequests();
                    break;
            }
        }
    }
}
