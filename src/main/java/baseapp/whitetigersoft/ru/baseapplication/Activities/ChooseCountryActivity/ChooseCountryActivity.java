/*
 * Shows a searchable, paged list of countries and returns the one the user taps to the calling
 * screen as a "country" extra with RESULT_OK, or RESULT_CANCELED when the toolbar back arrow is
 * used. CountriesDataProvider fetches the items, and its listener pushes each loaded batch into
 * CountriesAdapter, then switches between the list and an empty-list label. Search text goes
 * through a timer into the provider's country-name query, followed by a reload. Scrolling near the
 * end asks the provider for its next part. onCreate must build the views and the adapter before
 * the first load and before the incoming selection is applied.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.ChooseCountryActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.view.View;

import baseapp.whitetigersoft.ru.baseapplication.Model.BaseActivity.BaseActivity;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Country;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.DataProviders.BaseDataProvider.BaseDataProviderListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.DataProviders.CountriesDataProvider.CountriesDataProvider;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.RecyclerView.EndlessScroll;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.RecyclerView.ItemClickSupport;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.RecyclerView.ItemDecoration;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.CountDownTimer;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.OnMakeRequestListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomTextView;
import baseapp.whitetigersoft.ru.baseapplication.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseCountryActivity extends BaseActivity {

    private CountriesDataProvider countriesDataProvider;
    private CountriesAdapter countriesAdapter;
    private RecyclerView countriesRecyclerView;
    /**
     * Shown in place of the list when a load yields no countries; loadCountries hides it again
     * before each reload.
     */
    private CustomTextView textViewCountryListEmpty;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_country);

        // The order matters: prepareRecyclerView must run before prepareAdapter, which calls
        // swapAdapter on the RecyclerView, and before loadCountries, which toggles both views;
        // initCountry needs the adapter to exist already.
        initComponents();
        prepareDataProvider();
        prepareRecyclerView();
        prepareAdapter();
        loadCountries();

        initCountry();
    }

    private void initComponents() {
        setTitle(getString(R.string.string_title_choose_country));
        initToolbar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // The action view of the search menu item; its search plate is restyled below with a
        // custom background and 32-pixel horizontal padding.
        SearchView searchView =
                (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlateView = searchView.findViewById(R.id.search_plate);
        searchPlateView.setBackground(ContextCompat.getDrawable(this,R.drawable.searchview_bakcground));
        searchPlateView.setPadding(32,0,32,0);

        // Delays the reload until typing pauses
        final CountDownTimer optimizeFilter = new CountDownTimer(1000, 1000, new OnMakeRequestListener(){
            @Override
            public void onRequestUpdate(String value) {
                super.onRequestUpdate(value);

                // When the timer fires, the latest text becomes the provider's name filter and the
                // list is reloaded through loadCountries, which also resets the empty-label state.
                countriesDataProvider.setQueryCountryName(value);

                loadCountries();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Each keystroke stores the newest text and restarts the one-second timer, so
                // typing "Fra" then quickly "Fran" leads to one request with "Fran" rather than
                // two.
                optimizeFilter.setValue(newText);
                optimizeFilter.restart();

                // Returning false leaves the default SearchView handling in place; submit adds
                // nothing because filtering already follows text changes.
                return false;
            }
        });

        return true;
    }

    private void initCountry(){
        Bundle extras = getIntent().getExtras();
        // The caller may pass the current choice under the same "country" key used for the result,
        // so it is highlighted in the list; without that extra no row is highlighted.
        if (extras != null &&
                extras.containsKey("country")) {
            countriesAdapter.setSelectedCountry(extras.getParcelable("country"));
        }
    }

    private void initToolbar() {
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_left);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                Intent intent = new Intent();
                // Leaving by the back arrow returns an empty intent with RESULT_CANCELED, so no
                // country is sent back.
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
    }

    private void prepareDataProvider(){
        countriesDataProvider = new CountriesDataProvider();
        countriesDataProvider.addListener(new BaseDataProviderListener() {
            @Override
            public void onItemsLoaded(List<?> items) {
                super.onItemsLoaded(items);
                // addList replaces the adapter's contents with this batch; the cast assumes the
                // provider delivers an ArrayList of Country.
                countriesAdapter.addList((ArrayList<Country>) items);

                // A non-empty result re-attaches the adapter; an empty one, for example a search
                // text that matches no country, hides the list and shows the label until the next
                // loadCountries.
                if (countriesAdapter.getItemCount() != 0){
                    countriesRecyclerView.swapAdapter(countriesAdapter,false);
                } else {
                    textViewCountryListEmpty.setVisibility(View.VISIBLE);
                    countriesRecyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAllItemsLoaded() {
                super.onAllItemsLoaded();
            }

            @Override
            public void onError(String error) {
                super.onError(error);
            }
        });
    }

    private void prepareAdapter(){
        countriesAdapter = new CountriesAdapter();
        // Starts with an empty list so the RecyclerView has an adapter before the first load
        // completes.
        countriesAdapter.addList(new ArrayList<Country>());
        countriesRecyclerView.swapAdapter(countriesAdapter,false);
    }

    private void prepareRecyclerView(){
        countriesRecyclerView = findViewById(R.id.recycler_view);
        textViewCountryListEmpty = findViewById(R.id.text_view_country_list_empty);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Scrolling near the end of the list asks the provider for its next part; page and
        // totalItemsCount are not used here.
        countriesRecyclerView.addOnScrollListener(new EndlessScroll(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                countriesDataProvider.loadNextDataPart();
            }
        });

        ItemClickSupport.addTo(countriesRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // getCountry returns null for a position outside the list, and such a tap is
                // ignored.
                Country country = countriesAdapter.getCountry(position);
                if (country != null) {
                    hideKeyboard();
                    Intent intent = new Intent();
                    intent.putExtra("country", country);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        countriesRecyclerView.setLayoutManager(layoutManager);
        ItemDecoration itemDecoration = new ItemDecoration(this, R.drawable.divider_drawable);
        countriesRecyclerView.addItemDecoration(itemDecoration);
    }

    private void loadCountries(){
        // Switches back to the list view before each reload, undoing any empty state that a
        // previous load set.
        textViewCountryListEmpty.setVisibility(View.GONE);
        countriesRecyclerView.setVisibility(View.VISIBLE);
        countriesDataProvider.reloadData();
    }
}
