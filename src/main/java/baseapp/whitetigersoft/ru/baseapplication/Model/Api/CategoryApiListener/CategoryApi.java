/*
 * Fetches category and service lists from the API and turns them into model lists for a
 * CategoryApiListener. Each method sends a GET through the inherited sendRequest with an anonymous
 * BaseApiListener. When "data" is an object, its named array is handed to JsonParserAsync, and the
 * parsed items reach onCategoriesLoaded or onServicesLoaded. When "data" is an empty array, plain
 * onSuccess is called. Failures from the request or from a missing array key are passed on to
 * onFailure.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Api.CategoryApiListener;

import android.content.Context;

import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ApiListener.BaseApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.BaseApi.PrivateApi;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.RequestParams;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Category;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Service;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.JsonParserAsync;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryApi extends PrivateApi {

    public CategoryApi(Context context) {

        super(context);
    }

    /**
     * Sends no parameters of its own, so only the language that sendRequest adds is in the query.
     */
    public void loadCategoryList(final CategoryApiListener categoryApiListener) {
        sendRequest(REQUEST_TYPE_GET, "common/category/list", null, new BaseApiListener() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // The parser builds Category objects from the JSON array and returns them through
                // done; the cast assumes the list it passes is an ArrayList.
                JsonParserAsync parser = new JsonParserAsync(Category.class, new JsonParserAsync.JsonAsyncParserListener() {
                    @Override
                    public void updateProgress(Integer progress) {
                    }

                    @Override
                    public void done(List<?> loadedItems) {
                        categoryApiListener.onCategoriesLoaded((ArrayList<Category>) loadedItems);
                    }
                });
                try {
                    // A missing "categories" key throws before the parser starts, and the caller
                    // gets the exception text through onFailure.
                    parser.execute(response.getJSONArray("categories"));

                } catch (JSONException e) {
                    e.printStackTrace();
                    categoryApiListener.onFailure(e.toString());
                }
            }

            @Override
            public void onSuccess(JSONArray response) {
                super.onSuccess(response);
                // Only an empty array is reported; a non-empty array as data produces no callback
                // at all.
                if (response.length() == 0)
                    categoryApiListener.onSuccess();
            }

            @Override
            public void onFailure(String errorMessage) {
                categoryApiListener.onFailure(errorMessage);
            }
        });
    }

    /**
     * Same handling as the overload without arguments, with parentId added to the query to ask for
     * that category's children.
     */
    public void loadCategoryList(int parentId,final CategoryApiListener categoryApiListener) {
        RequestParams params = new RequestParams();
        params.put("parentId",parentId);
        sendRequest(REQUEST_TYPE_GET, "common/category/list", params, new BaseApiListener() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                JsonParserAsync parser = new JsonParserAsync(Category.class, new JsonParserAsync.JsonAsyncParserListener() {
                    @Override
                    public void updateProgress(Integer progress) {
                    }

                    @Override
                    public void done(List<?> loadedItems) {
                        categoryApiListener.onCategoriesLoaded((ArrayList<Category>) loadedItems);
                    }
                });
                try {
                    parser.execute(response.getJSONArray("categories"));

                } catch (JSONException e) {
                    e.printStackTrace();
                    categoryApiListener.onFailure(e.toString());
                }
            }

            @Override
            public void onSuccess(JSONArray response) {
                super.onSuccess(response);
                if (response.length() == 0)
                    categoryApiListener.onSuccess();
            }

            @Override
            public void onFailure(String errorMessage) {
                categoryApiListener.onFailure(errorMessage);
            }
        });
    }

    /**
     * Sends categoryId and offset as query parameters, so pages of services are fetched by
     * advancing offset; the "services" array is parsed into Service objects.
     */
    public void loadServicesList(int offset, int categoryId, final CategoryApiListener categoryApiListener) {
        RequestParams params = new RequestParams();
        params.put("categoryId", categoryId);
        params.put("offset", offset);
        sendRequest(REQUEST_TYPE_GET, "project/service/list", params, new BaseApiListener() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                JsonParserAsync parser = new JsonParserAsync(Service.class, new JsonParserAsync.JsonAsyncParserListener() {
                    @Override
                    public void updateProgress(Integer progress) {
                    }

                    @Override
                    public void done(List<?> loadedItems) {
                        categoryApiListener.onServicesLoaded((ArrayList<Service>) loadedItems);
                    }
                });
                try {
                    // Without a "services" key the parser never runs and onFailure receives the
                    // JSONException text.
                    parser.execute(response.getJSONArray("services"));

                } catch (JSONException e) {
                    e.printStackTrace();
                    categoryApiListener.onFailure(e.toString());
                }
            }

            @Override
            public void onSuccess(JSONArray response) {
                super.onSuccess(response);
                // As with categories, a non-empty array as data is ignored.
                if (response.length() == 0)
                    categoryApiListener.onSuccess();
            }

            @Override
            public void onFailure(String errorMessage) {
                categoryApiListener.onFailure(errorMessage);
            }
        });
    }
}
