/*
 * Registers and removes a device push token on the server, each with one POST that sends the token
 * under "pushToken". Both methods turn every success form they override into a single no-argument
 * listener.onSuccess and pass error messages through unchanged, so callers never see the response
 * body.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Api.TokenApi;

import android.content.Context;

import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ApiListener.BaseApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.BaseApi.PrivateApi;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class TokenApi extends PrivateApi {

    public TokenApi(Context context) {
        super(context);
    }

    /**
     * A JSON-object response or an empty one reaches listener.onSuccess. The JSON-array overload
     * is not overridden here, so that case gets only BaseApiListener's default and not the
     * caller's callback.
     */
    public void pushToken(String firebaseToken, final OnPushTokenListener listener) {
        RequestParams params = new RequestParams();
        params.put("pushToken", firebaseToken);
        sendRequest(REQUEST_TYPE_POST, "common/push/set-token", params, new BaseApiListener() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                listener.onSuccess();
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                listener.onSuccess();
            }

            @Override
            public void onFailure(String errorMessage) {
                listener.onFailure(errorMessage);
            }
        });
    }

    /**
     * All three onSuccess forms are overridden here, so a response delivered as an object, an
     * array or nothing each produces one listener.onSuccess call.
     */
    public void deleteToken(String firebaseToken, final OnPushTokenListener listener) {
        RequestParams params = new RequestParams();
        params.put("pushToken", firebaseToken);
        sendRequest(REQUEST_TYPE_POST, "common/open/push/remove-token", params, new BaseApiListener() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                listener.onSuccess();
            }


            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                listener.onSuccess();
            }

            @Override
            public void onSuccess(JSONArray response) {
                super.onSuccess(response);
                listener.onSuccess();
            }

            @Override
            public void onFailure(String errorMessage) {
                listener.onFailure(errorMessage);
            }
        });
    }
}
