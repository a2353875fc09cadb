/*
 * Wraps two GET endpoints of the news service: a paged list and one post's details. Each method
 * builds RequestParams, hands them to sendRequest inherited from PrivateApi, and turns the JSON
 * reply into calls on a NewsApiListener. List replies are parsed through JsonParserAsync, so the
 * list arrives later through its done callback rather than inside onSuccess. Detail replies are
 * parsed in place with JsonParser. Transport failures and JSON errors both reach the caller
 * through onError as a message string.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Api.NewsApi;

import android.content.Context;

import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ApiListener.BaseApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.BaseApi.PrivateApi;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.RequestParams;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.News;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.JsonParser;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.JsonParserAsync;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsApi extends PrivateApi {
    public NewsApi(Context context) {
        super(context);
    }

    /**
     * Loads one page of news starting at offset. A failed request and a reply without a "posts"
     * array both reach onError.
     */
    public void loadNewsList(int offset, final NewsApiListener listener) {
        RequestParams requestParams = new RequestParams();
        // The offset is the only paging input; no page size is sent.
        requestParams.put("offset", offset);
        sendRequest(REQUEST_TYPE_GET, "common/news/list", requestParams, new BaseApiListener() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

                // The parser is created first but only started once getJSONArray succeeds, so a
                // reply without "posts" never reaches done.
                JsonParserAsync jsonParserAsync = new JsonParserAsync(News.class, new JsonParserAsync.JsonAsyncParserListener() {
                    @Override
                    public void updateProgress(Integer progress) {
                    }

                    @Override
                    public void done(List<?> result) {
                        // The cast is unchecked: it relies on JsonParserAsync, built with
                        // News.class, producing an ArrayList of News.
                        listener.onNewsListLoaded((ArrayList<News>)result);
                    }
                });
                try {
                    JSONArray jsonArray = response.getJSONArray("posts");
                    jsonParserAsync.execute(jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError(e.toString());
                }
            }

            @Override
            public void onFailure(String s) {
                listener.onError(s);
            }
        });
    }

    public void loadNewsDetails(int newsId, final NewsApiListener listener) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("postId", newsId);
        sendRequest(REQUEST_TYPE_GET, "common/news/details", requestParams, new BaseApiListener() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // Starts as null so the call after the catch compiles. After a parse error the
                // listener gets onError alone.
                News news = null;
                try {
                    news = JsonParser.parseEntityFromJson(response.getJSONObject("news"), News.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError(e.toString());
                    return;
                }
                listener.onNewsDetailLoaded(news);
            }

            @Override
            public void onSuccess(JSONArray response) {
                super.onSuccess(response);
                News news = null;
                try {
                    news = JsonParser.parseEntityFromJson(response.getJSONObject(0), News.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError(e.toString());
                    return;
                }
                listener.onNewsDetailLoaded(news);
            }

            @Override
            public void onFailure(String s) {
                listener.onError(s);
            }
        });
    }

}
