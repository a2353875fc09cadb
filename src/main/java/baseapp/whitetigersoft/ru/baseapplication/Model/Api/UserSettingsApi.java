/*
 * Fetches the app configuration with a GET that sends no parameters, and parses the appConfig part
 * of the reply into an AppConfig model. It reports the result through the ProfileApiListener it is
 * given, which receives either the parsed config or a failure message.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Api;

import android.content.Context;

import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ApiListener.BaseApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.BaseApi.BaseApi;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ProfileApi.ProfileApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.AppConfig;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingsApi extends BaseApi {

    public UserSettingsApi(Context context) {
        super(context);
    }

    /**
     * The result arrives on the ProfileApiListener passed in, through onAppConfigLoad on success
     * or onFailure otherwise.
     */
    public void loadAppConfig(final ProfileApiListener profileApiListener) {
        // An empty RequestParams is passed, so the request carries no arguments.
        sendRequest(REQUEST_TYPE_GET, "project/open/app-settings/app-settings", new RequestParams(), new BaseApiListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                try {
                    // getJSONObject throws when appConfig is missing or is not an object, and the
                    // catch below then reports that as a failure; only that nested object is
                    // handed to JsonParser.
                    AppConfig appConfig = JsonParser.parseEntityFromJson(jsonObject.getJSONObject("appConfig"), AppConfig.class);
                    profileApiListener.onAppConfigLoad(appConfig);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error reaches the caller as the exception text through the String
                    // onFailure.
                    profileApiListener.onFailure(e.toString());
                }
            }

            @Override
            public void onFailure(String message) {
                // Transport or server failures are passed through with their message unchanged.
                profileApiListener.onFailure(message);
            }
        });
    }
}
