/*
 * Pages requests from the request API into the inherited item list, asking for the next page at an
 * offset equal to the current list size. loadData runs the base step first, then picks an endpoint
 * by the mode fixed at construction. A listener hands each list to onDataLoaded and each error to
 * onDataFailure. reloadData empties the list and clears isAllLoaded and isLoading.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Models.DataProviders.RequestsDataProvider;

import baseapp.whitetigersoft.ru.baseapplication.Model.Api.RequestApi.RequestApi;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.RequestApi.RequestApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.DataProviders.BaseDataProvider.BaseDataProvider;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Request;

import java.util.List;

public class RequestsDataProvider extends BaseDataProvider {

    /**
     * Set once in the constructor and read only by the switch in loadData.
     */
    private int requestMode;

    public RequestsDataProvider(int requestMode) {
        this.requestMode = requestMode;
    }

    @Override
    public void reloadData() {
        // Emptying the list makes the next request ask from offset 0, since the offset is taken
        // from the list size.
        getItemList().clear();
        this.isAllLoaded = false;
        this.isLoading = false;
    }

    @Override
    protected void loadData(int offset) {
        super.loadData(offset);
        RequestApi requestApi = App.getInstance().getApi().getRequestApi();
        // requestMode picks the endpoint: one of Request's *_REQUESTS_MODE values. Any other
        // value sends no request, so no callback ever reaches onDataLoaded or onDataFailure.
        switch (requestMode){
            case Request.MY_REQUESTS_MODE:
                // The current list size is sent, not the offset parameter: with 20 items loaded,
                // the next page is asked for from 20.
                requestApi.loadMyRequestList(getItemList().size(), getRequestsApiListener());
                break;
            case Request.AVAILABLE_REQUESTS_MODE:
                requestApi.loadAvailableRequestList(getItemList().size(), getRequestsApiListener());
                break;
            case Request.SPECIALIST_REQUESTS_MODE:
                requestApi.loadSpecialistRequestList(getItemList().size(), getRequestsApiListener());
                break;
        }
    }

    /**
     * Each call builds a new listener; its overrides run the base handler before passing the
     * result on.
     */
    private RequestApiListener getRequestsApiListener() {
        return new RequestApiListener() {
            @Override
            public void onRequestListLoaded(List<Request> requestList) {
                super.onRequestListLoaded(requestList);
                onDataLoaded(requestList);
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                onDataFailure(message);
            }
        };
    }
}
