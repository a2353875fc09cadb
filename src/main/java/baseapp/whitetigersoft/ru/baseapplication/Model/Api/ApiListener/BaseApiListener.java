/*
 * Base callback for server responses, with empty default handlers so a subclass overrides only the
 * cases it cares about.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Api.ApiListener;

import baseapp.whitetigersoft.ru.baseapplication.Model.BaseListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseApiListener extends BaseListener {
    /**
     * A JSON object and a JSON array result each get their own overload.
     */
    public void onSuccess(JSONObject jsonObject) {

    }

    public void onSuccess(JSONArray jsonArray) {

    }

    public void onFailure(String message) {

    }
}
