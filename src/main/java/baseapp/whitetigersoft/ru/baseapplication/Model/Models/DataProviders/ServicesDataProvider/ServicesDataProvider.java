/*
 * Pages the services of one category from the category API into the inherited item list, using the
 * current list size as the offset. The listener turns a list reply, a bare success or a failure
 * into onDataLoaded or onDataFailure, and reloadData resets the list and the loading flags.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Models.DataProviders.ServicesDataProvider;

import baseapp.whitetigersoft.ru.baseapplication.Model.Api.CategoryApiListener.CategoryApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.DataProviders.BaseDataProvider.BaseDataProvider;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Service;

import java.util.ArrayList;
import java.util.List;

public class ServicesDataProvider extends BaseDataProvider {

    /**
     * Boxed from the int constructor argument, so it is never null here.
     */
    private Integer categoryId;

    public ServicesDataProvider(int categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public void reloadData() {
        getItemList().clear();
        this.isAllLoaded = false;
        this.isLoading = false;
    }

    @Override
    protected void loadData(int offset) {
        super.loadData(offset);
        // After a reload the list is empty, so this sends offset 0; with 10 services loaded it
        // sends 10.
        App.getInstance().getApi().getCategoryApi().loadServicesList(getItemList().size(),
                categoryId, getCategoryApiListener());
    }

    private CategoryApiListener getCategoryApiListener() {
        return new CategoryApiListener() {
            @Override
            public void onServicesLoaded(List<Service> serviceList) {
                super.onServicesLoaded(serviceList);
                onDataLoaded(serviceList);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                // A success with no list is passed on as an empty page.
                onDataLoaded(new ArrayList<>());
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                onDataFailure(message);
            }
        };
    }
}
