/*
 * Caches the image, title, creation-date and text views of one news row so NewsAdapter can fill
 * them on each bind without repeated lookups. All four are resolved once in the constructor and
 * then only read through getters.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.News.NewsFragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import baseapp.whitetigersoft.ru.baseapplication.R;

public class NewsViewHolder extends RecyclerView.ViewHolder {

    private ImageView imageViewNews;
    private TextView
            textViewNewsTitle,
            textViewCreationDate,
            textViewText;

    public NewsViewHolder(View itemView) {
        super(itemView);
        imageViewNews = itemView.findViewById(R.id.news_item_image);
        textViewNewsTitle = itemView.findViewById(R.id.news_item_title);
        textViewCreationDate = itemView.findViewById(R.id.news_item_creation_date);
        // NewsAdapter fills this text view with the post's description.
        textViewText = itemView.findViewById(R.id.text_view_text);
    }

    public TextView getTextViewText() {
        return textViewText;
    }

    public ImageView getImageViewNews() {
        return imageViewNews;
    }

    public TextView getTextViewCreationDate() {
        return textViewCreationDate;
    }

    public TextView getTextViewNewsTitle() {
        return textViewNewsTitle;
    }
}
