/*
 * Sends a pro-version purchase id to the server and reduces the reply to a plain success or
 * failure on the caller's BaseApiListener.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Api.PaymentApi;

import android.content.Context;

import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ApiListener.BaseApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.BaseApi.PrivateApi;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentApi extends PrivateApi{

    public PaymentApi(Context context) {
        super(context);
    }

    public void purchaseProVersion(String purchaseId, final BaseApiListener baseApiListener) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("os", "Android");
        requestParams.put("purchaseId", purchaseId);

        sendRequest(1, "project/user-subscription/buy-premium", requestParams, new BaseApiListener() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    // A missing or non-boolean "success" field throws. The catch routes that
                    // through this anonymous listener's own onFailure, so the caller still
                    // receives it, after super.onFailure runs.
                    if(response.getBoolean("success")) {
                        baseApiListener.onSuccess();
                    } else {
                        // A false flag gives the caller the fixed message "error" rather than
                        // anything taken from the reply.
                        baseApiListener.onFailure("error");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(e.toString());
                }
            }

            @Override
            public void onFailure(String s) {
                super.onFailure(s);
                baseApiListener.onFailure(s);
            }
        });
    }
}
