/*
 * Shows a scrollable list of services for one category and returns the tapped service to the
 * caller as an activity result. onCreate builds the data provider from the intent's category, then
 * the views, then starts the first load. The provider's listener puts each loaded list into the
 * adapter and hides the progress bar, and the endless-scroll listener asks the provider for
 * further parts. Non-pro users get a banner ad added to the main layout, and the toolbar's back
 * arrow cancels with no data.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.Service;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import baseapp.whitetigersoft.ru.baseapplication.Model.BaseActivity.BaseActivity;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Category;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.DataProviders.BaseDataProvider.BaseDataProviderListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.DataProviders.ServicesDataProvider.ServicesDataProvider;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.RecyclerView.EndlessScroll;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.RecyclerView.ItemClickSupport;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Service;
import baseapp.whitetigersoft.ru.baseapplication.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class ServiceListActivity extends BaseActivity{
    /**
     * Public request code; the fragment form of this screen declares the same value, 1000.
     */
    public static final int REQUEST_CODE = 1000;

    /**
     * Intent extra key under which the caller passes the parent Category; SERVICE_BUNDLE_KEY is
     * the key of the chosen Service in the result.
     */
    private final String CATEGORY_BUNDLE_KEY = "category";
    private final String SERVICE_BUNDLE_KEY = "service";

    private RecyclerView recyclerViewServiceList;
    private ServiceListAdapter serviceListAdapter;
    private ServicesDataProvider servicesDataProvider;

    private Category parentCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_list);
        // Order matters: the provider must exist before prepareViews wires the scroll listener to
        // it, and loadServices comes last because the listener callbacks write into
        // serviceListAdapter, which prepareViews creates.
        prepareDataProvider();
        prepareViews();
        loadServices();
    }

    /**
     * The progress bar stays up until the provider reports items, completion or an error;
     * reloadData runs before the first loadNextDataPart request.
     */
    private void loadServices(){
        showProgressBar();
        servicesDataProvider.reloadData();
        servicesDataProvider.loadNextDataPart();
    }

    /**
     * Builds a smart-size banner with the unit id from the app configuration, starts its request
     * and adds it as the last child of the given layout.
     */
    private void addAdView(LinearLayout linearLayout){
        AdView mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(App.getInstance().getAppConfig().getAdvertisingBannerIds().getAndroidAdvertisingBannerId());

        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);


        linearLayout.addView(mAdView);
    }

    private void prepareDataProvider(){

        Bundle extras = getIntent().getExtras();
        // The category extra is required: the provider is created only in this branch, and the
        // addListener call below uses it without a check.
        if(extras != null && extras.containsKey(CATEGORY_BUNDLE_KEY))
        {
            parentCategory = extras.getParcelable(CATEGORY_BUNDLE_KEY);
            setTitle(parentCategory.getTitle());
            servicesDataProvider = new ServicesDataProvider(parentCategory.getCategoryId());
        }

        servicesDataProvider.addListener(new BaseDataProviderListener(){
            @Override
            public void onItemsLoaded(List<?> newItems) {
                // Replaces the adapter's whole list with the list handed over rather than
                // appending to it.
                serviceListAdapter.setServiceList((ArrayList<Service>) newItems);
                hideProgressBar();
            }

            @Override
            public void onAllItemsLoaded() {
                super.onAllItemsLoaded();
                hideProgressBar();
            }

            @Override
            public void onError(String errorMessage) {
                super.onError(errorMessage);
                showToast(errorMessage);
                hideProgressBar();
            }
        });
    }

    private void prepareViews(){

        initToolbar();

        if(!App.getInstance().getAppUser().getUser().isProAccount())
            addAdView(findViewById(R.id.view_main));

        recyclerViewServiceList = findViewById(R.id.recycler_view_list);

        serviceListAdapter = new ServiceListAdapter();
        recyclerViewServiceList.setAdapter(serviceListAdapter);

        LinearLayoutManager llm = new LinearLayoutManager(this);

        // EndlessScroll gets the same layout manager that is attached at the end of this method;
        // onLoadMore only requests the next part, and results arrive through the listener from
        // prepareDataProvider.
        recyclerViewServiceList.addOnScrollListener(new EndlessScroll(llm) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                servicesDataProvider.loadNextDataPart();
            }
        });

        ItemClickSupport.addTo(recyclerViewServiceList).
                setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Sends the tapped service back under the service key with RESULT_OK and closes
                // the screen.
                Service service = serviceListAdapter.getService(position);
                Intent data = new Intent();

                Bundle exIntentBundle = new Bundle();
                exIntentBundle.putParcelable(SERVICE_BUNDLE_KEY, service);

                data.putExtras(exIntentBundle);

                setResult(RESULT_OK, data);
                finish();
            }
        });

        recyclerViewServiceList.setLayoutManager(llm);
    }

    private void initToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_left);

        // A navigation tap hides the keyboard and finishes with RESULT_CANCELED and an intent
        // without extras, so the caller gets no service.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                Intent data = new Intent();

                setResult(RESULT_CANCELED, data);
                finish();
            }
        });
    }

}
