/*
 * Holds the title text view and the remove icon of one list row, looked up once when the holder is
 * created. Both the price-list and service-list adapters use it, so both row layouts must define
 * text_view_title and image_view_remove. A missing id leaves the matching field null.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.SpecProfile.PriceList;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomTextView;
import baseapp.whitetigersoft.ru.baseapplication.R;

public class ViewHolderTitle extends RecyclerView.ViewHolder {

    private CustomTextView textViewTitle;
    private ImageView imageViewRemove;

    public ViewHolderTitle(View itemView) {
        super(itemView);
        textViewTitle = itemView.findViewById(R.id.text_view_title);
        imageViewRemove = itemView.findViewById(R.id.image_view_remove);
    }

    public CustomTextView getTextViewTitle() {
        return textViewTitle;
    }

    public ImageView getImageViewRemove() {
        return imageViewRemove;
    }
}
