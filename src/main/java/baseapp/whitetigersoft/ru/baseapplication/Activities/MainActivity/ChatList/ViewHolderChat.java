/*
 * Caches the views of one chat row so ChatListAdapter can bind a chat without repeated lookups.
 * The constructor finds every view once by id, and the getters hand them out. The class is
 * package-private, so only code in the chat list package can create or use it.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.ChatList;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomTextView;
import baseapp.whitetigersoft.ru.baseapplication.R;

class ViewHolderChat extends RecyclerView.ViewHolder {

    private ImageView imageViewChat;
    private ImageView imageViewIncomingMessage;
    private CustomTextView textViewChatTitle;
    private CustomTextView textViewLastMessage;
    private CustomTextView textViewUnreadMessages;
    private CustomTextView textViewDate;
    private Button undoRemoveButton;
    /**
     * Main row content, which the adapter makes visible on each bind.
     */
    private LinearLayout viewChat;
    /**
     * Undo layout of the row, which the adapter sets to gone on each bind.
     */
    private LinearLayout viewUndoDelete;

    /**
     * Any id missing from the inflated layout leaves its field null, and the matching getter then
     * returns null.
     */
    public ViewHolderChat(View itemView) {
        super(itemView);
        imageViewChat = itemView.findViewById(R.id.image_view_chat);
        textViewChatTitle = itemView.findViewById(R.id.text_view_chat_title);
        textViewLastMessage = itemView.findViewById(R.id.text_view_last_message);
        textViewUnreadMessages = itemView.findViewById(R.id.text_view_unread_message_count);
        imageViewIncomingMessage = itemView.findViewById(R.id.image_view_incoming);
        textViewDate = itemView.findViewById(R.id.text_view_date);
        undoRemoveButton = itemView.findViewById(R.id.button_undo_remove_request);
        viewChat = itemView.findViewById(R.id.view_chat);
        viewUndoDelete = itemView.findViewById(R.id.layout_chat_item_undo);
    }

    public Button getUndoRemoveButton() {
        return undoRemoveButton;
    }

    public LinearLayout getViewUndoDelete() {
        return viewUndoDelete;
    }

    public ImageView getImageViewIncomingMessage() {
        return imageViewIncomingMessage;
    }

    public CustomTextView getTextViewChatTitle() {
        return textViewChatTitle;
    }

    public CustomTextView getTextViewLastMessage() {
        return textViewLastMessage;
    }

    public CustomTextView getTextViewUnreadMessages() {
        return textViewUnreadMessages;
    }

    public ImageView getImageViewChat() {
        return imageViewChat;
    }

    public CustomTextView getTextViewDate() {
        return textViewDate;
    }

    /**
     * Returns the LinearLayout typed as a plain View, which is enough for the visibility changes
     * the adapter makes.
     */
    public View getViewChat() {
        return viewChat;
    }
}
