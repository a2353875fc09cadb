/*
 * Caches the title, status and date text views of one request row so the list's binding code can
 * fill them without calling findViewById for each position. The three lookups run once in the
 * constructor, and the getters return those same references, or null where the layout lacks an id.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Request.MyRequests;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomTextView;
import baseapp.whitetigersoft.ru.baseapplication.R;

public class ViewHolderRequest extends RecyclerView.ViewHolder {

    private CustomTextView textViewTitle;
    private CustomTextView textViewStatus;
    private CustomTextView textViewDate;

    public ViewHolderRequest(View v) {
        super(v);
        textViewTitle   = v.findViewById(R.id.text_view_service_title);
        textViewStatus  = v.findViewById(R.id.text_view_request_status);
        textViewDate    = v.findViewById(R.id.text_view_date);
    }

    public CustomTextView getTextViewTitle() {
        return textViewTitle;
    }

    public CustomTextView getTextViewDate() {
        return textViewDate;
    }

    public CustomTextView getTextViewStatus() {
        return textViewStatus;
    }
}
