/*
 * Pages specialists of one category from the specialist API into the inherited item list, sending
 * the current list size as the offset and passing results to onDataLoaded or errors to
 * onDataFailure; reloadData clears the list and both loading flags.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Models.DataProviders.SpecialistDataProvider;

import baseapp.whitetigersoft.ru.baseapplication.Model.Api.SpecialistApi.SpecialistApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.DataProviders.BaseDataProvider.BaseDataProvider;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Specialist;

import java.util.List;

public class SpecialistDataProvider extends BaseDataProvider {

    private int categoryId;

    public SpecialistDataProvider(int categoryId) {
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

        // The offset is the list size, not the parameter, so 15 loaded items give offset 15; a new
        // listener is made for each load.
        App.getInstance().getApi().getSpecialistApi().loadSpecialists(getItemList().size(), categoryId, new SpecialistApiListener() {
            @Override
            public void onSpecialistsLoaded(List<Specialist> specialistList) {
                super.onSpecialistsLoaded(specialistList);
                onDataLoaded(specialistList);
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                onDataFailure(message);
            }
        });
    }
}
