/*
 * Caches the four views of a specialist row: avatar, rating, name and completed-requests count.
 * They are found by id once, when the holder is created, so SpecialistCatalogAdapter can fill them
 * on every bind without further lookups. The class is package-private and is used only within this
 * package. The row layout must contain all four ids, or the matching getter returns null.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.SpecialistCatalog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomTextView;
import baseapp.whitetigersoft.ru.baseapplication.R;

class ViewHolderSpecialist extends RecyclerView.ViewHolder {

    private ImageView imageViewSpecialist;
    private CustomTextView textViewRating;
    private CustomTextView textViewSpecialistName;
    private CustomTextView textViewRequestsCount;

    public ViewHolderSpecialist(View itemView) {
        super(itemView);
        imageViewSpecialist     = itemView.findViewById(R.id.image_view_specialist);
        textViewRating          = itemView.findViewById(R.id.text_view_specialist_rating);
        textViewSpecialistName  = itemView.findViewById(R.id.text_view_specialist_name);
        textViewRequestsCount   = itemView.findViewById(R.id.text_view_requests_count);
    }

    public CustomTextView getTextViewRequestsCount() {
        return textViewRequestsCount;
    }

    public ImageView getImageViewSpecialist() {
        return imageViewSpecialist;
    }

    public CustomTextView getTextViewRating() {
        return textViewRating;
    }

    public CustomTextView getTextViewSpecialistName() {
        return textViewSpecialistName;
    }
}
