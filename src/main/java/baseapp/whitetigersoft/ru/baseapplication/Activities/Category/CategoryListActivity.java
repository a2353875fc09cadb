/*
 * Shows one level of a category tree and returns the service the user finally picks. With no
 * "category" extra it loads the top-level list; otherwise it loads the children of the passed
 * category, which is also used as the title. Tapping a row opens another instance of this screen
 * or the service list, both for result under REQUEST_CODE. When a child returns RESULT_OK with a
 * "service" extra, this screen copies it into its own result and finishes, so the choice travels
 * back through every nested level to the first caller.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.Category;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import baseapp.whitetigersoft.ru.baseapplication.Activities.Service.ServiceListActivity;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.CategoryApiListener.CategoryApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.BaseActivity.BaseActivity;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Category;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.RecyclerView.ItemClickSupport;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Service;
import baseapp.whitetigersoft.ru.baseapplication.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class CategoryListActivity extends BaseActivity {

    /**
     * Key under which the parent category arrives in the intent extras and is passed on to child
     * screens.
     */
    private final String CATEGORY_BUNDLE_KEY = "category";

    /**
     * Key for the chosen service, read from the child's result and written into this screen's own
     * result.
     */
    private final String SERVICE_BUNDLE_KEY = "service";

    /**
     * Used for both kinds of child screen, so onActivityResult cannot tell them apart and treats
     * their results the same way.
     */
    public static final int REQUEST_CODE = 1000;

    private CategoryListAdapter categoryListAdapter;

    /**
     * Stays null for the top-level catalog and is set from the intent extras in prepareTitle.
     */
    private Category parentCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_list);

        // The order matters: prepareTitle sets parentCategory, which loadCategories reads, and
        // prepareViews creates the adapter that the load listener fills.
        prepareTitle();
        prepareViews();
        loadCategories();

    }

    /**
     * The progress bar shown here is hidden by the listener on success and on failure alike.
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
                // Replaces the whole adapter list rather than appending to it.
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

    private void prepareTitle() {
        initToolbar();
        Bundle bundle = getIntent().getExtras();
        if(bundle != null&& bundle.containsKey(CATEGORY_BUNDLE_KEY)) {
            parentCategory = bundle.getParcelable(CATEGORY_BUNDLE_KEY);
            setTitle(parentCategory.getTitle());
        } else {
            setTitle(App.getInstance().getString(R.string.string_title_catalog));
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_left);
        // A cancelled result is ignored by the parent's onActivityResult, so going back closes
        // only this level.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
    }

    /**
     * The banner is appended after the layout's existing children.
     */
    private void addAdView(LinearLayout mainLayout) {
        final AdView mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(App.getInstance().getAppConfig().getAdvertisingBannerIds().getAndroidAdvertisingBannerId());
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        mainLayout.addView(mAdView);
    }

    private void prepareViews() {

        // Pro accounts get no banner; all other accounts get one added to view_main.
        if(!App.getInstance().getAppUser().getUser().isProAccount()) {
            addAdView(findViewById(R.id.view_main));
        }

        RecyclerView recyclerViewList = findViewById(R.id.recycler_view_list);

        categoryListAdapter = new CategoryListAdapter(CategoryListActivity.this);
        recyclerViewList.setAdapter(categoryListAdapter);

        ItemClickSupport.addTo(recyclerViewList).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View view) {
                Category category = categoryListAdapter.getCategory(position);
                // Only a value of exactly 1 opens another category level; 0 or any other value
                // routes to the service list.
                if(category.getHasSubcategories()==1) {
                    Intent intent = new Intent(CategoryListActivity.this, CategoryListActivity.class);
                    intent.putExtra(CATEGORY_BUNDLE_KEY, category);
                    startActivityForResult(intent, REQUEST_CODE);
                } else {
                    Intent intent = new Intent(CategoryListActivity.this, ServiceListActivity.class);
                    intent.putExtra(CATEGORY_BUNDLE_KEY, category);
                    startActivityForResult(intent, REQUEST_CODE);
                }


            }
        });

        recyclerViewList.setLayoutManager(new LinearLayoutManager(this));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three conditions must hold, so a cancelled child or a result with no data leaves
        // this screen open.
        if (resultCode ==RESULT_OK && requestCode == REQUEST_CODE && data != null) {
            Intent intent = new Intent();
            Bundle bundle = data.getExtras();
            Service service = bundle.getParcelable(SERVICE_BUNDLE_KEY);
            intent.putExtra(SERVICE_BUNDLE_KEY, service);
            setResult(RESULT_OK, intent);
            // Each nested level repeats this step, so a pick made three levels deep finishes all
            // three screens in turn.
            finish();
        }
    }
}
