/*
 * Loads one page of specialists for a service and returns them to the caller as parsed Specialist
 * objects. loadSpecialists sends a GET with offset and serviceId through PrivateApi.sendRequest.
 * On success the "specialists" array is handed to a JsonParserAsync, whose done callback passes
 * the result to the caller's listener. Request errors go to the same listener's onFailure.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Api.SpecialistApi;

import android.content.Context;

import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ApiListener.BaseApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.BaseApi.PrivateApi;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.RequestParams;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Specialist;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.JsonParserAsync;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialistApi extends PrivateApi{
    public SpecialistApi(Context context) {
        super(context);
    }

    public void loadSpecialists(int offset, int serviceId, final SpecialistApiListener listener){
        RequestParams params = new RequestParams();
        params.put("offset", offset);
        params.put("serviceId", serviceId);

        sendRequest(REQUEST_TYPE_GET, "project/service/get-service-specialists", params, new BaseApiListener() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                JsonParserAsync jsonParserAsync = new JsonParserAsync(Specialist.class, new JsonParserAsync.JsonAsyncParserListener() {
                    @Override
                    public void done(List<?> list) {
                        // The parser hands back List<?>; this cast relies on the parser having
                        // been built for Specialist.class just above.
                        listener.onSpecialistsLoaded((List<Specialist>) list);
                    }

                    @Override
                    public void updateProgress(Integer progress) {
                    }
                });

                try {
                    // getJSONArray throws JSONException when the key is absent or not an array, so
                    // such a response reaches listener.onFailure and done never runs.
                    jsonParserAsync.execute(new JSONArray[]{response.getJSONArray("specialists")});
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(e.toString());
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                listener.onFailure(errorMessage);
            }
        });
    }
}
