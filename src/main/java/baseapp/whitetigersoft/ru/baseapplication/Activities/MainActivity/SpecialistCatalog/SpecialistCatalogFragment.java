/*
 * Screen listing the specialists for one service, which arrives as the "service" parcelable
 * argument. On the first onCreateView it builds the view, reads the service, creates a
 * SpecialistDataProvider for that service id and requests data. Further parts are requested as the
 * list is scrolled. Provider callbacks swap the adapter's data, switch between the list and an
 * empty-result message, and hide the progress bar. Tapping a row opens the specialist's profile,
 * and the header icon opens a new-request form for the same service.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.SpecialistCatalog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Request.PublishNewRequestFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.SpecProfile.SpecialistProfileFragment;
import baseapp.whitetigersoft.ru.baseapplication.Model.BaseFragment.BaseFragment;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.DataProviders.BaseDataProvider.BaseDataProviderListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.DataProviders.SpecialistDataProvider.SpecialistDataProvider;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.RecyclerView.EndlessScroll;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.RecyclerView.ItemClickSupport;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.RecyclerView.ItemDecoration;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Service;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Specialist;
import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomTextView;
import baseapp.whitetigersoft.ru.baseapplication.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Фрагмент для отображения списка специалистов
 * Служебная информация приходит в качестве параметра
 */
public class SpecialistCatalogFragment extends BaseFragment {

    /**
     * Kept across view recreation, so the layout, adapter and loaded rows survive a return to this
     * fragment.
     */
    private View rootView;
    private RecyclerView specialistsRecyclerView;
    private CustomTextView textViewEmptySpecialistList;

    private SpecialistDataProvider specialistsDataProvider;
    private SpecialistCatalogAdapter specialistCatalogAdapter;

    private Service service;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        setTitle(getString(R.string.string_title_specialists));
        // The view is built and loading starts only once; a recreated view gets the cached one
        // back without a new request. Order matters here. The recycler view and adapter must exist
        // before provider callbacks arrive, and prepareCreateNewRequestButton must set the service
        // before prepareDataProvider reads it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_specialist_catalog,container,false);
            prepareRecyclerView(rootView);
            prepareCreateNewRequestButton(rootView);
            prepareDataProvider();
            loadSpecialists();
        }
        return rootView;
    }

    /**
     * Метод для подготовки отооражения данных услуги, для которой берется список специалистов
     */
    private void prepareCreateNewRequestButton(View view) {
        Bundle args = getArguments();
        if (args != null) {
            // Stored in a field because both the request-button handler and prepareDataProvider
            // read it.
            service = args.getParcelable("service");

            CustomTextView textViewTitle    = view.findViewById(R.id.text_view_service_title);
            textViewTitle.setText(service.getTitle());

            final ImageView imageViewAddServices = view.findViewById(R.id.image_view_create_request);
            imageViewAddServices.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwards the same service under the same "service" key to the request form.
                    Bundle args = new Bundle();
                    args.putParcelable("service",service);
                    PublishNewRequestFragment fragment = new PublishNewRequestFragment();
                    fragment.setArguments(args);
                    loadFragment(fragment,true);
                }
            });
        }
    }

    /**
     * Метод для подготовки экрана списка специалиста
     */
    private void prepareRecyclerView(View rootViewTemp) {
        textViewEmptySpecialistList = rootViewTemp.findViewById(R.id.text_view_empty_specialist_list);
        specialistsRecyclerView     = rootViewTemp.findViewById(R.id.recycler_view_specialists);
        specialistCatalogAdapter    = new SpecialistCatalogAdapter(getContext());
        specialistsRecyclerView.setAdapter(specialistCatalogAdapter);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // The page and item-count arguments are ignored; the provider is simply asked for its next
        // part.
        specialistsRecyclerView.addOnScrollListener(new EndlessScroll(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                specialistsDataProvider.loadNextDataPart();
            }
        });
        ItemClickSupport.addTo(specialistsRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View view) {
                /** Переход на экран просмотра профиля специалиста */
                Specialist specialist = specialistCatalogAdapter.getSpecialist(position);
                // getSpecialist returns null for an out-of-range position, so such a click opens
                // nothing.
                if (specialist != null) {
                    SpecialistProfileFragment fragment = new SpecialistProfileFragment();
                    Bundle args = new Bundle();
                    args.putParcelable("specialist",specialist);
                    fragment.setArguments(args);
                    loadFragment(fragment,true);
                    // Rebinds the tapped row after the profile screen has been opened.
                    specialistCatalogAdapter.notifyItemChanged(position);
                }

            }
        });
        specialistsRecyclerView.setLayoutManager(linearLayoutManager);
        ItemDecoration dividerItemDecoration = new ItemDecoration(rootViewTemp.getContext(), R.drawable.divider_drawable);
        specialistsRecyclerView.addItemDecoration(dividerItemDecoration);
    }

    /**
     * Calls reloadData and then loadNextDataPart on the provider. The progress bar shown here is
     * hidden only by one of the listener callbacks below.
     */
    private void loadSpecialists() {
        showProgressBar();
        specialistsDataProvider.reloadData();
        specialistsDataProvider.loadNextDataPart();
    }

    /**
     * Метод для подготовки провайдера данных
     */
    private void prepareDataProvider() {
        Bundle args = getArguments();
        // Without a service, no provider or listener is created.
        if (service != null) {
            specialistsDataProvider = new SpecialistDataProvider(service.getServiceId());
            specialistsDataProvider.addListener(new BaseDataProviderListener() {
                @Override
                public void onItemsLoaded(List<?> items) {
                    super.onItemsLoaded(items);
                    hideProgressBar();
                    textViewEmptySpecialistList.setVisibility(View.GONE);
                    specialistsRecyclerView.setVisibility(View.VISIBLE);
                    // Each delivery replaces the adapter's whole list with the delivered items,
                    // cast to a specialist list. It also brings the list back into view if the
                    // empty message was showing.
                    specialistCatalogAdapter.setSpecialistList((ArrayList<Specialist>) items);
                }

                @Override
                public void onAllItemsLoaded() {
                    super.onAllItemsLoaded();
                    hideProgressBar();
                    // The empty message appears only when the adapter holds no rows. A finished
                    // load with at least one row leaves the list visible.
                    if (specialistCatalogAdapter.getItemCount() == 0) {
                        textViewEmptySpecialistList.setVisibility(View.VISIBLE);
                        textViewEmptySpecialistList.setText(App.getInstance().getString(R.string.string_placeholder_specialists_not_found));
                        specialistsRecyclerView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(String error) {
                    // An error keeps whatever list is already shown and only reports the message
                    // in a snackbar.
                    super.onError(error);
                    hideProgressBar();
                    showSnackbar(error);
                }
            });
        }
    }


}
