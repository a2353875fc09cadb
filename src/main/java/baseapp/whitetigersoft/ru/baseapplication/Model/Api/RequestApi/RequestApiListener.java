/*
 * Base for RequestApi callbacks: subclasses override only the hooks they need, and any hook left
 * alone does nothing.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Api.RequestApi;

import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ApiListener.BaseApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Request;

import java.util.List;

public class RequestApiListener extends BaseApiListener{

    public void onRequestListLoaded(List<Request> requests) {

    }

    public void onRequestLoaded(Request request) {

    }
}
