/*
 * Callback base for NewsApi; every method has an empty body, so a caller overrides only what it
 * needs, such as onError, onNewsListLoaded and onNewsDetailLoaded(News).
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Api.NewsApi;

import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ApiListener.BaseApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.News;

import java.util.ArrayList;

public class NewsApiListener extends BaseApiListener {
    public void onError(String errorMsg){};
    public void onNewsDetailLoaded(){};

    public void onNewsDetailLoaded(News news) {
    }

    public void onNewsListLoaded(ArrayList<News> result) {
    }
}
