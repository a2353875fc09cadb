/*
 * Holds the views of one response row in a RecyclerView list. The constructor looks up three
 * controls, three text fields and an avatar image once from the inflated row, and the getters hand
 * them to whatever code binds data or click handlers. Because the lookups run only at
 * construction, a recycled holder reuses the same view references for each new position. If the
 * row layout lacks one of these ids, findViewById returns null and the matching getter returns
 * null.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Request.Details;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomButton;
import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomTextView;
import baseapp.whitetigersoft.ru.baseapplication.R;

public class ViewHolderRespond extends RecyclerView.ViewHolder {

    /**
     * The chat control is a plain ImageView rather than a CustomButton, so callers attach its
     * click handling to an image view.
     */
    private ImageView buttonOpenChat;
    private ImageView imageViewUserAvatar;

    private CustomButton buttonChoose;
    private CustomButton buttonProfile;

    private CustomTextView textViewUSerName;
    private CustomTextView textViewDate;
    private CustomTextView textViewDescription;

    public ViewHolderRespond(View v) {
        super(v);
        buttonOpenChat  = v.findViewById(R.id.button_chat);
        buttonChoose    = v.findViewById(R.id.button_choose);
        buttonProfile   = v.findViewById(R.id.button_profile);

        textViewDescription = v.findViewById(R.id.text_view_respond_description);
        textViewDate        = v.findViewById(R.id.text_view_respond_date);
        textViewUSerName    = v.findViewById(R.id.text_view_specialist_name);

        imageViewUserAvatar = v.findViewById(R.id.image_view_specialist_avatar);
    }

    public ImageView getButtonOpenChat() {
        return buttonOpenChat;
    }

    public ImageView getImageViewUserAvatar() {
        return imageViewUserAvatar;
    }

    public CustomButton getButtonChoose() {
        return buttonChoose;
    }

    public CustomButton getButtonProfile() {
        return buttonProfile;
    }

    public CustomTextView getTextViewUSerName() {
        return textViewUSerName;
    }

    public CustomTextView getTextViewDate() {
        return textViewDate;
    }

    public CustomTextView getTextViewDescription() {
        return textViewDescription;
    }
}
