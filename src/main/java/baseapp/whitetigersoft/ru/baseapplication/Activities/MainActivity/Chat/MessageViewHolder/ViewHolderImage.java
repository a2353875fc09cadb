/*
 * Holds the views of one image message row, found once by id when the holder is created, so that
 * binding code can reach the image, the date text and the content frame through getters instead of
 * calling findViewById again.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Chat.MessageViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomTextView;
import baseapp.whitetigersoft.ru.baseapplication.R;

public class ViewHolderImage extends RecyclerView.ViewHolder {

    private ImageView imageView;
    private CustomTextView textViewDate;
    private FrameLayout viewMessageContent;

    /**
     * Each lookup returns null if the inflated layout has no view with that id, and the matching
     * getter then returns null.
     */
    public ViewHolderImage(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.image_view_image);
        textViewDate = itemView.findViewById(R.id.text_view_message_date);
        viewMessageContent = itemView.findViewById(R.id.view_message_content);
    }

    public CustomTextView getTextViewDate() {
        return textViewDate;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public FrameLayout getViewMessageContent() {
        return viewMessageContent;
    }
}
