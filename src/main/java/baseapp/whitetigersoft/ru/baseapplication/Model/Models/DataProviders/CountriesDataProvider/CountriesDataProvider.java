/*
 * Loads countries page by page from the profile API, filtered by a name query. The query is read
 * at each load, so setQueryCountryName must be called before the next load for it to apply.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Models.DataProviders.CountriesDataProvider;

import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ProfileApi.ProfileApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Country;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.DataProviders.BaseDataProvider.BaseDataProvider;

import java.util.ArrayList;

public class CountriesDataProvider extends BaseDataProvider {

    private String queryCountryName = "";

    public void setQueryCountryName(String queryCountryName) {
        this.queryCountryName = queryCountryName;
    }


    @Override
    protected void loadData(int offset) {
        super.loadData(offset);
        // The offset is the number of countries already held; onSuccess without a list is treated
        // as an empty page.
        App.getInstance().getApi().getProfileApi().loadCountries(getItemList().size(), queryCountryName, new ProfileApiListener() {
            @Override
            public void onCountriesLoad(ArrayList<Country> countries) {
                onDataLoaded(countries);
            }

            @Override
            public void onSuccess() {
                onDataLoaded(new ArrayList<>());
            }

            @Override
            public void onFailure(String msg) {
                onDataFailure(msg);
            }
        });
    }
}
