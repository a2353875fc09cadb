/*
 * Loads news pages from the news API, using the current item count as the offset, and hands each
 * result to the base provider.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Models.DataProviders.NewsDataProvider;

import baseapp.whitetigersoft.ru.baseapplication.Model.Api.NewsApi.NewsApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.DataProviders.BaseDataProvider.BaseDataProvider;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.News;

import java.util.ArrayList;

public class NewsDataProvider extends BaseDataProvider {


    @Override
    public void reloadData() {
        getItemList().clear();
        isAllLoaded = false;
        isLoading = false;
    }

    @Override
    protected void loadData(int offset) {
        super.loadData(offset);

        App.getInstance().getApi().getNewsApi().loadNewsList(getItemList().size(), new NewsApiListener() {
            @Override
            public void onNewsListLoaded(ArrayList<News> news) {
                onDataLoaded(news);
            }

            @Override
            public void onNewsDetailLoaded() {
                onDataLoaded(new ArrayList<>());
            }

            @Override
            public void onError(String msg) {
                onDataFailure(msg);
            }
        });
    }

}
