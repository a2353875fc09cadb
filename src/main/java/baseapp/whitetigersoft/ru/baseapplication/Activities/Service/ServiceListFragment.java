/*
 * Fragment form of the service list: it shows the services of the category in its arguments and,
 * on a tap, opens SpecialistCatalogFragment for that service instead of returning a result. The
 * root view is built once and cached, so the data provider, the views and the first load are set
 * up only on the first onCreateView. Later calls only set the title again and return the same
 * view. Loading, paging, ads and listener handling follow ServiceListActivity, but the layout's
 * own toolbar is hidden.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.Service;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.SpecialistCatalog.SpecialistCatalogFragment;
import baseapp.whitetigersoft.ru.baseapplication.Model.BaseFragment.BaseFragment;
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

public class ServiceListFragment extends BaseFragment {
    public static final int REQUEST_CODE = 1000;

    private final String CATEGORY_BUNDLE_KEY = "category";
    private final String SERVICE_BUNDLE_KEY = "service";

    private RecyclerView recyclerViewServiceList;
    private ServiceListAdapter serviceListAdapter;
    private ServicesDataProvider servicesDataProvider;

    private Category parentCategory;

    /**
     * Cached root view; once it is non-null, later onCreateView calls skip setup and reloading.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Runs on every onCreateView, before the cache check, so the title is set again each time
        // the view is returned.
        setTitle();
        if(rootView == null){

            rootView = inflater.inflate(R.layout.activity_service_list, container, false);
            prepareDataProvider();
            prepareViews(rootView);
            // loadServices runs last because the listener callbacks write into serviceListAdapter,
            // which prepareViews creates.
            loadServices();
        }
        return rootView;
    }

    private void setTitle(){
        Bundle arguments = getArguments();
        if(arguments!= null) {
            if (arguments.containsKey(CATEGORY_BUNDLE_KEY)) {
                parentCategory = arguments.getParcelable(CATEGORY_BUNDLE_KEY);
                setTitle(parentCategory.getTitle());
            }
        }
    }

    private void loadServices(){
        showProgressBar();
        servicesDataProvider.reloadData();
        servicesDataProvider.loadNextDataPart();
    }

    private void addAdView(LinearLayout linearLayout, Activity activity){
        AdView mAdView = new AdView(activity);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(App.getInstance().getAppConfig().getAdvertisingBannerIds().getAndroidAdvertisingBannerId());

        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);


        linearLayout.addView(mAdView);
    }

    private void prepareDataProvider(){

        Bundle arguments = getArguments();
        if(arguments!= null) {
            // The category argument is required: the provider is created only here, and
            // addListener below uses it without a check.
            if (arguments.containsKey(CATEGORY_BUNDLE_KEY)) {
                parentCategory = arguments.getParcelable(CATEGORY_BUNDLE_KEY);
                servicesDataProvider = new ServicesDataProvider(parentCategory.getCategoryId());
            }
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

    private void prepareViews(View rootView){

        // This layout is the same one the activity uses, and its toolbar is hidden in the fragment
        // form.
        rootView.findViewById(R.id.toolbar).setVisibility(View.GONE);

        final FragmentActivity activity = getActivity();
        // Returns before the ad, the adapter and the listeners are set up when the fragment has no
        // activity or is not attached.
        if(activity == null || !isAdded())
            return;

        if(!App.getInstance().getAppUser().getUser().isProAccount())
            addAdView(rootView.findViewById(R.id.view_main), activity);

        recyclerViewServiceList = rootView.findViewById(R.id.recycler_view_list);

        serviceListAdapter = new ServiceListAdapter();
        recyclerViewServiceList.setAdapter(serviceListAdapter);

        // The layout manager and the AdView both take their Context from the host activity checked
        // above.
        LinearLayoutManager llm = new LinearLayoutManager(activity);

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
                        // Passes the tapped service under the service key as the arguments of a
                        // new SpecialistCatalogFragment and shows it through loadFragment.
                        Service service = serviceListAdapter.getService(position);

                        Bundle exIntentBundle = new Bundle();
                        exIntentBundle.putParcelable(SERVICE_BUNDLE_KEY, service);

                        SpecialistCatalogFragment fr = new SpecialistCatalogFragment();
                        fr.setArguments(exIntentBundle);
                        loadFragment(fr, true);

                    }
                });

        recyclerViewServiceList.setLayoutManager(llm);
    }
}
