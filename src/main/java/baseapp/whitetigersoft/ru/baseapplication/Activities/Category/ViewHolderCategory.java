/*
 * Holds one category row's icon, title and count views. Each is found by id once in the
 * constructor, so the adapter's binding reuses them without further lookups.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.Category;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomTextView;
import baseapp.whitetigersoft.ru.baseapplication.R;

public class ViewHolderCategory extends RecyclerView.ViewHolder {

    private ImageView imageViewService;

    private CustomTextView textViewTitle;

    private CustomTextView textViewCount;

    public ViewHolderCategory(View itemView) {
        super(itemView);

        // The field named imageViewService holds the view with id image_view_catalog; the adapter
        // loads the category icon into it.
        imageViewService = itemView.findViewById(R.id.image_view_catalog);
        textViewTitle = itemView.findViewById(R.id.text_view_catalog_title);
        textViewCount = itemView.findViewById(R.id.text_view_subcatalog_count);
    }

    public CustomTextView getTextViewTitle() {
        return textViewTitle;
    }

    public CustomTextView getTextViewCount() {
        return textViewCount;
    }


    public ImageView getImageViewService() {
        return imageViewService;
    }

}
