/*
 * Holds one specialist request row for a RecyclerView. The constructor finds five text views and
 * the row's container layout once, and the getters return those references for binding code to
 * fill and wire. A recycled holder keeps the same references across positions, and any id missing
 * from the layout makes the matching getter return null.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Request.Specialist;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomTextView;
import baseapp.whitetigersoft.ru.baseapplication.R;

public class ViewHolderSpecialistRequest extends RecyclerView.ViewHolder {

    private CustomTextView textViewRequestTitle;
    private CustomTextView textViewServiceTitle;
    private CustomTextView textViewDescription;
    private CustomTextView textViewStatus;
    private CustomTextView textViewDate;

    /**
     * The container found by item_view, as opposed to the separate text fields, so a caller can
     * act on the whole row, for example with one click handler for the entire item.
     */
    private LinearLayout fullView;

    public ViewHolderSpecialistRequest(View v) {
        super(v);
        textViewRequestTitle = v.findViewById(R.id.text_view_request_title);
        textViewServiceTitle = v.findViewById(R.id.text_view_service_title);
        textViewDescription  = v.findViewById(R.id.text_view_description);
        textViewStatus       = v.findViewById(R.id.text_view_request_status);
        textViewDate         = v.findViewById(R.id.text_view_date);
        fullView = v.findViewById(R.id.item_view);
    }

    public CustomTextView getTextViewStatus() {
        return textViewStatus;
    }

    public CustomTextView getTextViewDate() {
        return textViewDate;
    }

    public LinearLayout getFullView() {
        return fullView;
    }

    public CustomTextView getTextViewDescription() {
        return textViewDescription;
    }

    public CustomTextView getTextViewRequestTitle() {
        return textViewRequestTitle;
    }

    public CustomTextView getTextViewServiceTitle() {
        return textViewServiceTitle;
    }
}
