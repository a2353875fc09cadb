/*
 * Holds the views of one text message row, found once in the constructor, so that the binder can
 * set the message text, its time and the content layout through getters.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Chat.MessageViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomTextView;
import baseapp.whitetigersoft.ru.baseapplication.R;

public class ViewHolderText extends RecyclerView.ViewHolder {

    private CustomTextView textViewMessageText;
    private CustomTextView textViewMessageTime;
    private LinearLayout viewMessageContent;

    public ViewHolderText(View itemView) {
        super(itemView);
        textViewMessageText = itemView.findViewById(R.id.text_view_message_text);
        // The time view is found by the same id that the image holder uses for its date, so both
        // row layouts must define that id.
        textViewMessageTime = itemView.findViewById(R.id.text_view_message_date);
        viewMessageContent = itemView.findViewById(R.id.view_message_content);
    }

    public LinearLayout getViewMessageContent() {
        return viewMessageContent;
    }

    /**
     * Both text getters widen the field type to TextView, so callers see only TextView methods.
     */
    public TextView getTextViewMessageText() {
        return textViewMessageText;
    }

    public TextView getTextViewMessageTime() {
        return textViewMessageTime;
    }
}
