/*
 * Sends the login, SMS-code and password-restore requests and turns each raw JSON reply into a
 * typed callback. Each method puts its arguments into a RequestParams, passes an anonymous
 * BaseApiListener to sendRequest, and inside it reads the one field it needs before calling the
 * caller's listener. A callback either succeeds with the parsed value or falls through to the
 * caller's onFailure.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Api.AuthApi;

import android.content.Context;

import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ApiListener.BaseApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.BaseApi.BaseApi;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every call here is a POST (REQUEST_TYPE_POST). Every call reports failures,
 * including a missing response field, through listener.onFailure(String).
 */
public class AuthApi extends BaseApi {

    public AuthApi(Context context) {
        super(context);
    }

    /**
     * Success hands the caller only the accessToken string; the rest of the reply is dropped.
     */
    public void authByLoginAndPassword(String login, String password, final onAuthListener listener) {
        RequestParams params = new RequestParams();
        params.put("login", login);
        params.put("password", password);
        sendRequest(REQUEST_TYPE_POST, "common/auth/login-by-login-password", params, new BaseApiListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                try {
                    // org.json getString throws JSONException when the key is absent, which turns
                    // a reply that has no token into a failure rather than a null token.
                    String token = jsonObject.getString("accessToken");
                    listener.onAuthSuccess(token);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The exception text becomes the failure message, so callers see a JSON error
                    // string instead of a server message.
                    listener.onFailure(e.toString());
                }
            }

            @Override
            public void onFailure(String message) {
                // Server or transport failures pass through with their message unchanged.
                listener.onFailure(message);
            }
        });
    }

    /**
     * Same token flow as the login method, with the phone number and SMS code as credentials.
     */
    public void authByPhone(String phone, String code, final onAuthListener listener) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("code", code);
        sendRequest(REQUEST_TYPE_POST, "common/auth/login-by-phone", params, new BaseApiListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                try {
                    String token = jsonObject.getString("accessToken");
                    listener.onAuthSuccess(token);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(e.toString());
                }
            }

            @Override
            public void onFailure(String message) {
                listener.onFailure(message);
            }
        });
    }

    /**
     * Requests an SMS code for the phone; the reply body is ignored.
     */
    public void getCode(String phone, final OnCodeAuthListener listener) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        sendRequest(REQUEST_TYPE_POST, "common/auth/send-sms", params, new BaseApiListener() {
            // Both reply shapes are handled, so a server answering with either an array or an
            // object still reaches the caller's no-argument onSuccess.
            @Override
            public void onSuccess(JSONArray jsonArray) {
                super.onSuccess(jsonArray);
                listener.onSuccess();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                listener.onSuccess();
            }

            @Override
            public void onFailure(String message) {
                listener.onFailure(message);
            }
        });
    }

    /**
     * Same token extraction as the other login methods, but with email credentials.
     */
    public void authByEmailAndPassword(String email, String password, final onAuthListener listener) {
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("password", password);
        sendRequest(REQUEST_TYPE_POST, "common/auth/login-by-email", params, new BaseApiListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                try {
                    String token = jsonObject.getString("accessToken");
                    listener.onAuthSuccess(token);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(e.toString());
                }
            }

            @Override
            public void onFailure(String message) {
                listener.onFailure(message);
            }
        });
    }

    /**
     * The caller gets the server's success flag, which can be false even though the request itself
     * succeeded.
     */
    public void recoveryPassword(String email, final OnRecoveryPasswordListener listener) {
        RequestParams params = new RequestParams();
        params.put("email", email);
        sendRequest(REQUEST_TYPE_POST, "common/auth/password-restore", params, new BaseApiListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                try {
                    // getBoolean also accepts the strings "true" and "false"; any other value
                    // throws and is reported through onFailure.
                    Boolean isSentEmail = jsonObject.getBoolean("success");
                    listener.onRecoveryPasswordSuccess(isSentEmail);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(e.toString());
                }
            }

            @Override
            public void onFailure(String message) {
                listener.onFailure(message);
            }
        });
    }
}
