/*
 * Binds a list of News items to RecyclerView rows, each built from the view_holder_post layout and
 * held by a NewsViewHolder. addList replaces the whole list and notifies the view, so callers must
 * pass the complete list to show each time, not just new items. Binding sets the date, title and
 * description text and loads the image with rounded corners, using a placeholder drawable.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.News.NewsFragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import baseapp.whitetigersoft.ru.baseapplication.Model.Helper.GlideHelper;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.News;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.UnitConverter;
import baseapp.whitetigersoft.ru.baseapplication.R;

import java.util.ArrayList;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<News> newsList;
    private Context context;
    public NewsAdapter(Context context) {
        this.context = context;
        this.newsList = new ArrayList<>();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_holder_post, parent, false);
        return new NewsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NewsViewHolder newsViewHolder = (NewsViewHolder) holder;

        // the first item gets a smaller top padding
        if (position == 0) {
            // The top padding is 10dp here against 16dp for other rows, and the bottom stays 16dp.
            // Padding is set in both branches because a recycled view keeps whatever padding its
            // last binding gave it.
            holder.itemView.setPadding(0,
                    UnitConverter.dpToPx(context, 10),
                    0, UnitConverter.dpToPx(context, 16));
        } else {
            holder.itemView.setPadding(0,
                    UnitConverter.dpToPx(context, 16),
                    0, UnitConverter.dpToPx(context, 16));
        }
        configureNewsItem(newsViewHolder, newsList.get(position));
    }

    public News getPost(int position){
        // Returns null instead of throwing for an out-of-range position. For example, position 5
        // of a 5-item list (valid positions 0 to 4) gives null.
        if (position >= 0 && position <= newsList.size()-1){
            return newsList.get(position);
        }
        return null;
    }


    @Override
    public int getItemCount() {
        return newsList.size();
    }

    public void addList(ArrayList<News> list) {
        this.newsList.clear();
        this.newsList.addAll(list);
        notifyDataSetChanged();
    }


    private void configureNewsItem(NewsViewHolder newsViewHolder, News news) {
        newsViewHolder.getTextViewCreationDate().setText(news.getCreationDate());
        newsViewHolder.getTextViewNewsTitle().setText(news.getTitle());
        newsViewHolder.getTextViewText().setText(news.getDescription());
        GlideHelper.setCircledCornersImageUrl(news.getImageUrl(), newsViewHolder.getImageViewNews(),
                context, R.drawable.ic_news_circled_placeholder);

    }
}
