/*
 * Shows a dialog where the user rates another person on a request and sends that rating to the
 * server. newInstance stores the person and the request id in the fragment arguments.
 * onCreateDialog inflates the layout, and prepareViews reads those arguments back, fills the name
 * and avatar, and wires the send button. A successful send shows a toast, posts an
 * UpdateRequestDetailEvent on the default EventBus and closes the dialog. A failed send re-enables
 * the button, hides the progress bar and shows the error in a Snackbar.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Request.Details;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Toast;

import baseapp.whitetigersoft.ru.baseapplication.Model.Api.RequestApi.RequestApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Helper.GlideHelper;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Events.UpdateRequestDetailEvent;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.User;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.UserReview;
import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomButton;
import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomTextView;
import baseapp.whitetigersoft.ru.baseapplication.R;

import org.greenrobot.eventbus.EventBus;

public class DialogRating extends DialogFragment {

    /**
     * Fragments are recreated through this public no-argument constructor, so all state travels in
     * the arguments Bundle and not in fields.
     */
    public DialogRating() {
    }

    /**
     * The keys "user" and "requestId" must match the ones read back in prepareViews. A Bundle
     * survives recreation of the fragment, while constructor parameters would not.
     */
    public static DialogRating newInstance(User user,int requestId) {
        DialogRating dialogRating = new DialogRating();
        Bundle arguments = new Bundle();
        arguments.putParcelable("user",user);
        arguments.putInt("requestId",requestId);
        dialogRating.setArguments(arguments);
        return dialogRating;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The root is null because the AlertDialog supplies the parent once the view is set on the
        // builder.
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_send_rating,null);

        prepareViews(contentView);

        builder.setView(contentView);
        return  builder.create();
    }


    private void prepareViews(View rootView){

        // This assumes the fragment was built through newInstance; without arguments getArguments
        // returns null and the next line throws.
        Bundle arguments = getArguments();
        final User user = arguments.getParcelable("user");
        final int requestId = arguments.getInt("requestId");

        CustomTextView textViewSpecialistName = rootView.findViewById(R.id.text_view_specialist_name);
        textViewSpecialistName.setText(user.getName());

        final ImageView imageViewAvatar = rootView.findViewById(R.id.image_view_avatar);
        GlideHelper.setCircleImageUrl(user.getImageUrl(),imageViewAvatar,getActivity());

        final RatingBar ratingBar = rootView.findViewById(R.id.rating_bar);
        // The bar starts at 1, so the zero check below only fires if the user clears the rating
        // back to 0.
        ratingBar.setRating(1);

        final ProgressBar progressBar  = rootView.findViewById(R.id.progress_bar_loading);

        final CustomButton buttonSendValue = rootView.findViewById(R.id.button_send_value);
        buttonSendValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                if(ratingBar.getRating()==0){
                    showToast(App.getInstance().getString(R.string.string_alert_fill_rating));
                    return;
                }

                // Disabling the button stops duplicate sends while a request is in flight. Only
                // the failure path turns it back on, because the success path closes the dialog.
                buttonSendValue.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                // bringToFront draws the spinner above any sibling views that overlap it in the
                // layout.
                progressBar.bringToFront();
                // The cast drops any fraction: a rating of 3.5 is sent as 3. The comment is empty.
                App.getInstance().getApi().getRequestApi().sendCommentRequest(requestId, (int) ratingBar.getRating(), "", UserReview.TYPE_ASSESSMENT, user.getUserId(), new RequestApiListener(){
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        showToast(App.getInstance().getString(R.string.string_alert_review_sent));
                        EventBus.getDefault().post(new UpdateRequestDetailEvent());
                        dismiss();
                    }

                    @Override
                    public void onFailure(String error) {
                        super.onFailure(error);
                        buttonSendValue.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                        // The Snackbar is anchored to the clicked button, which is still attached
                        // because the dialog stays open on failure.
                        Snackbar.make(view,error,Snackbar.LENGTH_LONG).show();
                    }
                });

            }
        });

    }

    /**
     * The send callback can arrive after the fragment has detached, when getActivity returns null;
     * in that case the toast is skipped.
     */
    private void showToast(String message){
        FragmentActivity activity = getActivity();
        if(activity!=null){
            Toast.makeText(activity,message,Toast.LENGTH_SHORT).show();
        }
    }


}
