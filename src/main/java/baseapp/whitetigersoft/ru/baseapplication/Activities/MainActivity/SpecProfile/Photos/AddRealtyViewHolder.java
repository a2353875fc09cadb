/*
 * Holds the add-photo tile of the photo list: it looks up the frame with id view_add_photo once,
 * when the holder is created, so the adapter can attach its click handler through the getter.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.SpecProfile.Photos;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import baseapp.whitetigersoft.ru.baseapplication.R;

/**
 * View holder used when users add pictures.
 */
public class AddRealtyViewHolder extends RecyclerView.ViewHolder {

    private FrameLayout imageViewAddPhoto;

    public AddRealtyViewHolder(View itemView) {
        super(itemView);

        imageViewAddPhoto = itemView.findViewById(R.id.view_add_photo);
    }

    public FrameLayout getImageViewAddPhoto() {
        return imageViewAddPhoto;
    }
}
