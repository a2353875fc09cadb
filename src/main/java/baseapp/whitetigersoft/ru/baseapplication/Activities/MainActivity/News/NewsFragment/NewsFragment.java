/*
 * Shows a paged list of news and opens a tapped post in a WebBrowserFragment. On first creation it
 * builds the data provider, RecyclerView and adapter, starts loading, and checks the arguments for
 * a post passed as JSON under "post" to open at once. Items arrive through the provider listener,
 * which copies them into the adapter and swaps it into the RecyclerView, while the endless-scroll
 * listener asks for further parts as the user scrolls. The inflated view is kept across
 * onCreateView calls, and an empty adapter triggers a fresh load there or in load().
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.News.NewsFragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import baseapp.whitetigersoft.ru.baseapplication.Model.BaseFragment.BaseFragment;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.DataProviders.BaseDataProvider.BaseDataProviderListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.DataProviders.NewsDataProvider.NewsDataProvider;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.News;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.RecyclerView.EndlessScroll;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.RecyclerView.ItemClickSupport;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.RecyclerView.ItemDecoration;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.JsonParser;
import baseapp.whitetigersoft.ru.baseapplication.Model.WebBrowser.WebBrowserFragment;
import baseapp.whitetigersoft.ru.baseapplication.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends BaseFragment {
    public static final int SNACKBAR_SHOW_TIME = 15000; // 15 sec

    private RecyclerView recyclerViewNews;
    private View view;
    private NewsDataProvider newsDataProvider;
    private NewsAdapter newsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setTitle(App.getInstance().getString(R.string.string_title_news));
        // The provider is created first because loadNews and the scroll listener call it, and the
        // adapter must exist before loadNews because the listener hands its results to
        // newsAdapter.
        if (view == null){
            view = inflater.inflate(R.layout.fragment_news,container, false);
            prepareDataProvider();
            prepareRecyclerView(view);
            prepareAdapter();
            loadNews();
            tryOpenPost();
        } else if (newsAdapter.getItemCount() == 0){
            loadNews();
        }
        return view;
    }


    @Override
    public void load() {
        if (newsAdapter.getItemCount() == 0){
            loadNews();
        }
    }

    private void tryOpenPost() {
        Bundle bundle = getArguments();
        // The arguments are cleared at once, so a later pass through tryOpenPost (after view is
        // reset on error) does not open the same post again.
        setArguments(null);

        if (bundle != null
                && bundle.containsKey("post")){
            News postFromExtras = getNewsFromBundle(
                    bundle.getString("post"));
            if (postFromExtras != null){
                openPostItem(postFromExtras);
            }
        }
    }

    /**
     * Returns null when the string is not valid JSON; the exception is only printed, and the
     * caller then opens nothing.
     */
    private News getNewsFromBundle(String postParse) {
        News news = null;
        try {
            JSONObject jsonObject = new JSONObject(postParse);
            news = JsonParser.parseEntityFromJson(jsonObject,
                    News.class);
        } catch (JSONException e){
            e.printStackTrace();
        }
        return news;
    }

    private void prepareRecyclerView(View v) {
        recyclerViewNews = v.findViewById(R.id.news_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerViewNews.addOnScrollListener(new EndlessScroll(linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {
                newsDataProvider.loadNextDataPart();
            }
        });

        ItemClickSupport.addTo(recyclerViewNews).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // getPost returns null for an out-of-range position, and openPostItem then does
                // nothing.
                News post = newsAdapter.getPost(position);
                openPostItem(post);
            }
        });


        recyclerViewNews.setLayoutManager(linearLayoutManager);
        ItemDecoration itemDecoration = new ItemDecoration(v.getContext(), R.drawable.divider_drawable);
        recyclerViewNews.addItemDecoration(itemDecoration);
    }

    private void openPostItem(News post) {
        if (post != null) {
            WebBrowserFragment webBrowserFragment = new WebBrowserFragment();
            final Bundle bundle = new Bundle();
            bundle.putString("url", post.getUrl());
            bundle.putString("webTitle", "");
            webBrowserFragment.setArguments(bundle);
            loadFragment(webBrowserFragment, true);
        }
    }

    private void prepareAdapter() {
        newsAdapter = new NewsAdapter(getContext());
    }

    private void prepareDataProvider() {
        newsDataProvider = new NewsDataProvider();
        newsDataProvider.reloadData();
        newsDataProvider.addListener(new BaseDataProviderListener() {
            @Override
            public void onItemsLoaded(List<?> items) {
                super.onItemsLoaded(items);
                hideProgressBar();
                // The unchecked cast assumes the provider delivers an ArrayList of News, and the
                // adapter replaces its contents with these items.
                newsAdapter.addList((ArrayList<News>) items);
                // The adapter is attached to the RecyclerView only here, when items first arrive,
                // because prepareRecyclerView sets none.
                recyclerViewNews.swapAdapter(newsAdapter, false);
            }

            @Override
            public void onAllItemsLoaded() {
                super.onAllItemsLoaded();
                hideProgressBar();
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                hideProgressBar();
                // If the list is not on screen, the cached view is dropped so the next
                // onCreateView inflates the layout and loads from scratch.
                if (!recyclerViewNews.isShown()) {
                    view = null;
                }
                showSnackbar(error);
            }
        });
    }

    private void loadNews() {
        showProgressBar();
        // Each call resets the provider with reloadData and then requests a part, so loadNews
        // serves full reloads while scrolling calls only loadNextDataPart.
        newsDataProvider.reloadData();
        newsDataProvider.loadNextDataPart();
    }
}
