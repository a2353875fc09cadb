/*
 * Holds the widgets of one request detail row, looked up by id once when the holder is built and
 * handed out through getters. These cover the date, photo, name, title, service, description,
 * action buttons, respond count and the section containers with their dividers. The holder stores
 * no request data and sets no listeners. The code that binds a request to the row fills and wires
 * these widgets each time.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Request.Details;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomButton;
import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomTextView;
import baseapp.whitetigersoft.ru.baseapplication.R;

public class ViewHolderRequestDetail extends RecyclerView.ViewHolder {
    private CustomTextView textViewDate;
    private ImageView imageViewUserPhoto;
    private CustomTextView textViewName;
    private CustomButton buttonOpenProfile;
    private CustomTextView textViewRequestTitle;
    private CustomTextView textViewRequestService;
    private CustomTextView textViewDescription;
    private CustomButton buttonShowLocation;
    private CustomButton buttonStartRequest;
    private CustomButton buttonFinishRequest;
    private CustomButton buttonCancelRequest;
    /**
     * Declared as an ImageView, unlike the other action buttons, which are CustomButton, so
     * callers get only the ImageView API for it.
     */
    private ImageView buttonOpenChat;
    private CustomButton buttonRespond;
    private CustomTextView textViewRespondCount;
    /**
     * Section containers and dividers are looked up beside the single widgets, giving access to
     * whole blocks as single views.
     */
    private LinearLayout viewUser;
    private View dividerUser;
    private LinearLayout viewRequestActions;
    private LinearLayout viewRespondCount;
    private View dividerRespond;
    private LinearLayout viewDescription;


    /**
     * Every lookup runs here, once per holder, so rebinding a recycled row reuses these
     * references. An id missing from the inflated layout leaves its field null, and its getter
     * then returns null.
     */
    public ViewHolderRequestDetail(View itemView) {
        super(itemView);
        textViewDate = itemView.findViewById(R.id.text_view_request_date);
        imageViewUserPhoto = itemView.findViewById(R.id.image_view_specialist_avatar);
        buttonOpenProfile = itemView.findViewById(R.id.button_open_profile);
        textViewName = itemView.findViewById(R.id.text_view_specialist_name);
        textViewRequestTitle = itemView.findViewById(R.id.text_view_request_title);
        textViewRequestService = itemView.findViewById(R.id.text_view_request_service);
        textViewDescription = itemView.findViewById(R.id.text_view_request_description);
        buttonShowLocation = itemView.findViewById(R.id.button_show_location);
        buttonStartRequest = itemView.findViewById(R.id.button_start_request);
        buttonFinishRequest = itemView.findViewById(R.id.button_finish_request);
        buttonOpenChat = itemView.findViewById(R.id.image_view_open_chat);
        buttonCancelRequest = itemView.findViewById(R.id.button_cancel_request);
        textViewRespondCount = itemView.findViewById(R.id.text_view_respond_count);
        buttonRespond = itemView.findViewById(R.id.button_respond_request);
        viewUser = itemView.findViewById(R.id.view_user);
        dividerUser = itemView.findViewById(R.id.divider_user);
        viewRequestActions = itemView.findViewById(R.id.view_request_actions);
        viewRespondCount = itemView.findViewById(R.id.view_respond_count);
        dividerRespond = itemView.findViewById(R.id.separator_respond);
        viewDescription = itemView.findViewById(R.id.view_description);
    }


    /**
     * Each getter only returns the stored reference; none of them rebinds or creates a view.
     */
    public LinearLayout getViewDescription() {
        return viewDescription;
    }

    public View getDividerRespond() {
        return dividerRespond;
    }

    public LinearLayout getViewRespondCount() {
        return viewRespondCount;
    }

    public LinearLayout getViewRequestActions() {
        return viewRequestActions;
    }

    public CustomTextView getTextViewName() {
        return textViewName;
    }

    public CustomTextView getTextViewRequestTitle() {
        return textViewRequestTitle;
    }

    public CustomTextView getTextViewDate() {
        return textViewDate;
    }

    public CustomTextView getTextViewDescription() {
        return textViewDescription;
    }

    public CustomTextView getTextViewRespondCount() {
        return textViewRespondCount;
    }

    public LinearLayout getViewUser() {
        return viewUser;
    }

    public View getDividerUser() {
        return dividerUser;
    }

    public CustomTextView getTextViewRequestService() {
        return textViewRequestService;
    }

    public ImageView getImageViewUserPhoto() {
        return imageViewUserPhoto;
    }

    public CustomButton getButtonOpenProfile() {
        return buttonOpenProfile;
    }

    public ImageView getButtonOpenChat() {
        return buttonOpenChat;
    }

    public CustomButton getButtonShowLocation() {
        return buttonShowLocation;
    }

    public CustomButton getButtonStartRequest() {
        return buttonStartRequest;
    }

    public CustomButton getButtonFinishRequest() {
        return buttonFinishRequest;
    }

    public CustomButton getButtonCancelRequest() {
        return buttonCancelRequest;
    }

    public CustomButton getButtonRespond() {
        return buttonRespond;
    }
}
