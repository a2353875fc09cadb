/*
 * Fragment form of the category screen, using the same loading and adapter. It reads the parent
 * category from its arguments, hides the layout's toolbar and opens deeper levels by pushing new
 * fragments through loadFragment. It handles no results. The inflated view is cached in rootView,
 * so when the view is created again the same view is returned without another load, while the
 * title is set every time.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.Category;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import baseapp.whitetigersoft.ru.baseapplication.Activities.Service.ServiceListFragment;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.CategoryApiListener.CategoryApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.BaseFragment.BaseFragment;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Category;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.RecyclerView.ItemClickSupport;
import baseapp.whitetigersoft.ru.baseapplication.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class CategoryListFragment extends BaseFragment {

    private final String CATEGORY_BUNDLE_KEY = "category";

    private final String SERVICE_BUNDLE_KEY = "service";

    public static final int REQUEST_CODE = 1000;

    private CategoryListAdapter categoryListAdapter;

    private Category parentCategory;
    /**
     * Null until the first onCreateView and reused on every later call.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Runs before the null check so the title is restored each time the view is shown again,
        // for example after returning from a child fragment.
        prepareTitle(rootView);
        // Inflating, wiring the views and loading happen only on the first creation.
        if(rootView==null){
            rootView = inflater.inflate(R.layout.activity_service_list, container, false);
            prepareViews(rootView);
            loadCategories();
        }

        return rootView;
    }


    /**
     * Uses the root list or the parent's children, as chosen by parentCategory from prepareTitle.
     */
    private void loadCategories() {
        showProgressBar();
        if(parentCategory==null) {
            App.getInstance().getApi().getCategoryApi().loadCategoryList(getCategoryApiListener());
        } else {
            App.getInstance().getApi().getCategoryApi().loadCategoryList(parentCategory.getCategoryId(), getCategoryApiListener());
        }
    }

    private CategoryApiListener getCategoryApiListener() {
        return new CategoryApiListener() {
            @Override
            public void onCategoriesLoaded(List<Category> categoryList) {
                super.onCategoriesLoaded(categoryList);
                categoryListAdapter.setCategoryList(categoryList);
                hideProgressBar();
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                showToast(error);
                hideProgressBar();
            }
        };
    }

    /**
     * The rootView parameter is not read; the parent category comes only from the fragment
     * arguments.
     */
    private void prepareTitle(View rootView) {

        Bundle bundle = getArguments();
        if(bundle != null&& bundle.containsKey(CATEGORY_BUNDLE_KEY)) {
            parentCategory = bundle.getParcelable(CATEGORY_BUNDLE_KEY);
            setTitle(parentCategory.getTitle());
        } else {
            setTitle(App.getInstance().getString(R.string.string_title_catalog));
        }
    }

    private void addAdView(LinearLayout mainLayout, Activity activityHolder) {
        // The host activity is used as the context for the ad view.
        final AdView mAdView = new AdView(activityHolder);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(App.getInstance().getAppConfig().getAdvertisingBannerIds().getAndroidAdvertisingBannerId());
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        mainLayout.addView(mAdView);
    }

    private void prepareViews(View view) {

        // The shared layout's toolbar is hidden here, and the title is set through setTitle
        // instead.
        view.findViewById(R.id.toolbar).setVisibility(View.GONE);

        final FragmentActivity activityHolder = getActivity();
        // When the fragment has no activity or is not added, everything below is skipped,
        // including the adapter and the click handler.
        if(activityHolder!=null&&isAdded()) {
            if(!App.getInstance().getAppUser().getUser().isProAccount()) {
                addAdView(view.findViewById(R.id.view_main), activityHolder);
            }

            RecyclerView recyclerViewList = view.findViewById(R.id.recycler_view_list);

            categoryListAdapter = new CategoryListAdapter(activityHolder);
            recyclerViewList.setAdapter(categoryListAdapter);

            ItemClickSupport.addTo(recyclerViewList).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View view) {
                    Category category = categoryListAdapter.getCategory(position);
                    // The same rule as the activity: only 1 opens a further category level, and
                    // any other value opens the service list.
                    if(category.getHasSubcategories()==1) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(CATEGORY_BUNDLE_KEY, category);
                        CategoryListFragment fragment = new CategoryListFragment();
                        fragment.setArguments(bundle);
                        loadFragment(fragment, true);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(CATEGORY_BUNDLE_KEY, category);
                        ServiceListFragment fragment = new ServiceListFragment();
                        fragment.setArguments(bundle);
                        loadFragment(fragment, true);
                    }


                }
            });

            recyclerViewList.setLayoutManager(new LinearLayoutManager(activityHolder));
        }


    }
}
