/*
 * Holds the title and count text views of one service row, found once by id when the holder is
 * created, so binding can reuse them without new lookups.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.Service;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomTextView;
import baseapp.whitetigersoft.ru.baseapplication.R;

public class ViewHolderService extends RecyclerView.ViewHolder {

    private CustomTextView textViewTitle;

    private CustomTextView textViewCount;

    public ViewHolderService(View itemView) {
        super(itemView);

        // The inflated row must contain views with these two ids, otherwise the getters return
        // null.
        textViewTitle = itemView.findViewById(R.id.text_view_catalog_title);

        textViewCount = itemView.findViewById(R.id.text_view_subcatalog_count);
    }

    public CustomTextView getTextViewTitle() {
        return textViewTitle;
    }

    public CustomTextView getTextViewCount() {
        return textViewCount;
    }
}
