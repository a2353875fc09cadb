/*
 * Wraps one photo row of the list, looking up its image view and delete button once when the
 * holder is created so each rebind reuses them; the adapter loads the picture into the image and
 * wires both clicks through the getters.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.SpecProfile.Photos;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import baseapp.whitetigersoft.ru.baseapplication.R;

/**
 * Элемент списка с фотографией и кнопкой удаления
 */

public class PhotoViewHolder extends RecyclerView.ViewHolder {

    private ImageView imageViewAvatar;
    private Button deletePhotoBtn;

    public PhotoViewHolder(View itemView) {
        super(itemView);
        imageViewAvatar = itemView.findViewById(R.id.image_view_small_avatar);
        deletePhotoBtn = itemView.findViewById(R.id.button_delete_photo);
    }

    public ImageView getImageView() { return imageViewAvatar; }

    public Button getDeletePhotoBtn() { return deletePhotoBtn; }
}
