/*
 * Shows one news post (image, title, creation date and description), fetched by the id passed in
 * the fragment arguments under "postId". onCreateView inflates the layout only once and keeps it
 * in rootView, so returning to the fragment reuses the filled views instead of fetching again.
 * loadNewsDetails shows a progress bar and asks the news API. Its listener either fills the views
 * through updatePost and sets isDataLoaded, or shows the error in a snackbar. load() repeats the
 * request only while no successful response has arrived.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.News.DetailNewsFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import baseapp.whitetigersoft.ru.baseapplication.Model.Api.NewsApi.NewsApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.BaseFragment.BaseFragment;
import baseapp.whitetigersoft.ru.baseapplication.Model.Helper.GlideHelper;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.News;
import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomTextView;
import baseapp.whitetigersoft.ru.baseapplication.R;

public class DetailNewsFragment extends BaseFragment {
    private CustomTextView
            textViewPostTitle,
            textViewPostCreationDate,
            textViewPostDescription;
    private ImageView imageViewPost;
    /**
     * Set only by a successful detail response; load() checks it so that a failed fetch can be
     * tried again.
     */
    private boolean isDataLoaded = false;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setTitle(App.getInstance().getString(R.string.title_news_detail));
        if (rootView == null){
            rootView = inflater.inflate(R.layout.fragment_detail_news, container, false);
            initComponents(rootView);
            loadNewsDetails();
        }
        return rootView;
    }

    private void initComponents(View v) {
        imageViewPost = v.findViewById(R.id.detail_news_image);
        textViewPostTitle = v.findViewById(R.id.detail_news_title);
        textViewPostCreationDate = v.findViewById(R.id.detail_news_creation_date);
        textViewPostDescription = v.findViewById(R.id.detail_news_description);
    }

    private void loadNewsDetails() {
        showProgressBar();
        Bundle extras = getArguments();
        if (extras != null) {
            // Bundle.getInt returns 0 when the key is absent, so a bundle without "postId"
            // requests post 0.
            int postId = extras.getInt("postId");
            App.getInstance().getApi().getNewsApi().loadNewsDetails(postId, new NewsApiListener() {
                @Override
                public void onNewsDetailLoaded(News news) {
                    super.onNewsDetailLoaded(news);
                    isDataLoaded = true;
                    updatePost(news);
                    hideProgressBar();
                }

                @Override
                public void onError(String error) {
                    hideProgressBar();
                    showSnackbar(error);
                }
            });
        }
    }

    private void updatePost(News news) {
        // A null news object leaves the views showing whatever they held before.
        if (news != null) {
            GlideHelper.setImage(news.getImageUrl(), imageViewPost, getContext(), R.drawable.ic_news_placeholder);
            textViewPostTitle.setText(news.getTitle());
            textViewPostCreationDate.setText(news.getCreationDate());
            textViewPostDescription.setText(news.getDescription());
        }
    }

    @Override
    public void load() {
        if (!isDataLoaded){
            loadNewsDetails();
        }
    }

    private void shareNews() {

    }

}
