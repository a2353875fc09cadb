/*
 * Feeds a RecyclerView with chat rows, each showing the chat image, title, unread badge, last
 * message text, its time and an incoming or outgoing icon. The adapter draws the list passed to
 * setChatList and keeps that list by reference. The insert, change and remove methods edit that
 * same list and send the matching RecyclerView notification so the affected rows redraw. Rows
 * whose chat has no last message, or whose last message has empty text, still count as items but
 * are hidden.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.ChatList;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import baseapp.whitetigersoft.ru.baseapplication.Model.Helper.GlideHelper;
import baseapp.whitetigersoft.ru.baseapplication.Model.Helper.ListHelper;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Chat.Chat;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Chat.Message;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.StringHelper;
import baseapp.whitetigersoft.ru.baseapplication.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Chat rows keep their order in the list: new and changed chats go to index 0.
 */
public class ChatListAdapter extends RecyclerView.Adapter {

    private static final String FILE_TYPE_PHOTO = "image";
    private static final int PENDING_REMOVAL_TIMEOUT = 3000;

    private List<Chat> chatList = new ArrayList<>();

    private Context context;

    public ChatListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the caller's list itself, so later edits made through this adapter also change the
     * caller's list. The full refresh then redraws every row.
     */
    public void setChatList(List<Chat> chatList) {
        this.chatList = chatList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.view_holder_chat, parent, false);
        return new ViewHolderChat(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolderChat viewHolderChat = (ViewHolderChat) holder;
        Chat chat = chatList.get(position);
        viewHolderChat.getViewChat().setVisibility(View.VISIBLE);
        viewHolderChat.getViewUndoDelete().setVisibility(View.GONE);
        viewHolderChat.getImageViewChat().setVisibility(View.VISIBLE);
        GlideHelper.setCircleImageUrl(chat.getImage(), viewHolderChat.getImageViewChat(), context);
        // A count of zero or below hides the badge. The number is still written, so the text is
        // already right when the badge shows again.
        if (chat.getUnreadMessageCount() <= 0) {
            viewHolderChat.getTextViewUnreadMessages().setVisibility(View.GONE);
        } else {
            viewHolderChat.getTextViewUnreadMessages().setVisibility(View.VISIBLE);
        }
        viewHolderChat.getTextViewUnreadMessages().setText(String.valueOf(chat.getUnreadMessageCount()));
        Message message = chat.getLastMessage();

        // A null last message or empty text hides the whole row, but the chat keeps its position
        // in the adapter.
        if (message != null && !StringHelper.isEmpty(message.getText())) {
            viewHolderChat.itemView.setVisibility(View.VISIBLE);
            viewHolderChat.getTextViewLastMessage().setText(message.getText());

            if (message.getCreatedAt() != null) {
                // The pattern gives the day, the short month name and 24-hour time in the device
                // locale. A null creation time hides the date view instead.
                String dateString = new SimpleDateFormat("dd MMM HH:mm",
                        Locale.getDefault()).format(message.getCreatedAt());
                viewHolderChat.getTextViewDate().setText(dateString);
                viewHolderChat.getTextViewDate().setVisibility(View.VISIBLE);
            } else
                viewHolderChat.getTextViewDate().setVisibility(View.GONE);

            viewHolderChat.getImageViewIncomingMessage().setVisibility(View.VISIBLE);
            if (message.isInComing())
                viewHolderChat.getImageViewIncomingMessage().setImageResource(R.drawable.ic_incoming_message);
            else
                viewHolderChat.getImageViewIncomingMessage().setImageResource(R.drawable.ic_outcoming_message);

        } else {
            viewHolderChat.itemView.setVisibility(View.GONE);
        }

        viewHolderChat.getTextViewChatTitle().setText(chat.getTitle());

    }

    public void insertItem(Chat item) {
        chatList.add(0, item);
        notifyItemInserted(0);
    }

    /**
     * Restores a row at a given index. The position must lie between 0 and the list size or
     * List.add throws, and the whole list is redrawn.
     */
    public void insertItem(Chat item, int position) {
        chatList.add(position, item);
        notifyDataSetChanged();
    }

    /**
     * Removes the first element equal to item, reports that removal at the caller's position, then
     * puts item at index 0. With an empty list nothing happens.
     */
    public void changeItem(Chat item, int position) {
        if (!ListHelper.isEmpty(chatList)) {
            chatList.remove(item);
            notifyItemRemoved(position);
            chatList.add(0, item);
            notifyItemInserted(0);
        }
    }

    /**
     * The position only drives the notification and the element is found by equality, so both must
     * refer to the same row for the view to stay in step with the data.
     */
    public void removeItem(Chat item, int position) {
        chatList.remove(item);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return chatList.size();
    }

    public Chat getItem(int position) {
        return chatList.get(position);
    }

}
