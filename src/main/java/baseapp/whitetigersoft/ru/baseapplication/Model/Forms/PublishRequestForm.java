/*
 * Collects a new request: title, service, optional description and a map location. validate checks
 * these in a fixed order and stops at the first problem, adding one error. submit then sends the
 * title, service id, description and coordinates to the request API. The listener hears success
 * only after the server returns the created request.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Forms;

import baseapp.whitetigersoft.ru.baseapplication.Model.Api.RequestApi.RequestApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Request;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Service;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.StringHelper;
import baseapp.whitetigersoft.ru.baseapplication.R;

public class PublishRequestForm extends BaseForm{
    private String description;

    private String requestTitle;

    private Service service;

    /**
     * Zero is the default and counts as no location chosen.
     */
    private double latitude = 0;

    private double longitude = 0;

    @Override
    public Boolean validate() {
        super.validate();
        // Checks run in order, so with several fields missing only the first error appears.
        if (StringHelper.isEmpty(requestTitle)){
            addError(App.getInstance().getString(R.string.string_alert_enter_title));
            return false;
        }
        if (service == null){
            addError(App.getInstance().getString(R.string.string_alert_choose_service));
            return false;
        }
        // Either coordinate being exactly 0 fails the check. For example, latitude 55.75 with
        // longitude 0 is rejected as if no location had been picked.
        if (latitude == 0 || longitude == 0){
            addError(App.getInstance().getString(R.string.string_alert_choose_location));
            return false;
        }
        return true;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRequestTitle(String requestTitle) {
        this.requestTitle = requestTitle;
    }

    public void setService(Service service) {
        this.service = service;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Description is not validated, so it is sent as it is, possibly null.
     */
    public void submit (final FormListener formListener){
        if (!validate()){
            formListener.onFailure();
            return;
        }
        final PublishRequestForm form = this;
        App.getInstance().getApi().getRequestApi().publishRequest(
                requestTitle,
                service.getServiceId(),
                description,
                latitude,
                longitude,
                new RequestApiListener(){
                    @Override
                    public void onRequestLoaded(Request request) {
                        super.onRequestLoaded(request);
                        formListener.onSuccess();
                    }

                    @Override
                    public void onFailure(String msg) {
                        // The server message joins the form's errors before the listener is told
                        // of the failure.
                        form.addError(msg);

                        formListener.onFailure();
                    }
                });
    }
}
