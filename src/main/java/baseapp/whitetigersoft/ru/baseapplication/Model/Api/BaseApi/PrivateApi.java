package baseapp.whitetigersoft.ru.baseapplication.Model.Api.BaseApi;

import android.content.Context;

import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ApiListener.BaseApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.RequestParams;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.AppUser;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.StringHelper;

/**
 * Base for the endpoints that need a signed-in user: every request carries the stored access token
 * as the "accessToken" parameter.
 */
public class PrivateApi extends BaseApi {

    public PrivateApi(Context context) {
        super(context);
    }

    @Override
    public void sendRequest(int request_type, String method_name, RequestParams params,
                            BaseApiListener baseApiListener) {
        if (params == null) {
            params = new RequestParams();
        }
        // Read at send time, so a token stored after this object was built is used.
        String accessToken = new AppUser(getContext()).getAccessToken();
        if (!StringHelper.isEmpty(accessToken)) {
            params.put("accessToken", accessToken);
        }
        super.sendRequest(request_type, method_name, params, baseApiListener);
    }
}
