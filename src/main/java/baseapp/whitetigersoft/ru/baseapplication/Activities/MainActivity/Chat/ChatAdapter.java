/*
 * Shows chat messages in a RecyclerView as one of four row kinds, chosen by two facts about each
 * message: whether it is incoming and whether it carries a file. getItemViewType chooses the kind,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder sends the
 * holder to the text or image binder. The binders fill in the date and the text or image, and pass
 * clicks and long clicks to the ChatClickListener given at construction. The message list is
 * replaced as a whole through setMessageList, and single messages are removed through
 * deleteMessage; each change redraws the full list.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Chat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Chat.MessageViewHolder.ViewHolderImage;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Chat.MessageViewHolder.ViewHolderText;
import baseapp.whitetigersoft.ru.baseapplication.Model.Helper.GlideHelper;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Chat.Message;
import baseapp.whitetigersoft.ru.baseapplication.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChatAdapter extends RecyclerView.Adapter {
    private static final int OUT_MESSAGE_TEXT_VIEW_TYPE = 0;
    private static final int OUT_MESSAGE_IMAGE_VIEW_TYPE = 1;
    private static final int IN_MESSAGE_TEXT_VIEW_TYPE = 2;
    private static final int IN_MESSAGE_IMAGE_VIEW_TYPE = 3;
    private Context context;
    /**
     * Starts as an empty list, so getItemCount returns 0 before any data arrives. After that it is
     * whatever list the caller last handed to setMessageList.
     */
    private List<Message> messageList;
    private ChatClickListener chatClickListener;


    public ChatAdapter(Context context, ChatClickListener chatClickListener) {
        this.context = context;
        this.chatClickListener = chatClickListener;
        messageList = new ArrayList<>();
    }

    /**
     * The adapter keeps the caller's list object rather than copying it. notifyDataSetChanged
     * redraws every row, because the adapter cannot tell which rows changed.
     */
    public void setMessageList(List<Message> messageList) {
        this.messageList = messageList;
        notifyDataSetChanged();

    }

    /**
     * An incoming message maps to an IN_ constant and any other message to an OUT_ constant;
     * onCreateViewHolder inflates the matching in or out layout. Change both methods together, or
     * rows get the wrong layout or a holder that fails the cast in onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        Message message = messageList.get(position);
        if (!message.isInComing()) {
            if (message.getFile() == null) {
                return OUT_MESSAGE_TEXT_VIEW_TYPE;
            } else {
                return OUT_MESSAGE_IMAGE_VIEW_TYPE;
            }
        }else
        if (message.getFile() == null) {
            return IN_MESSAGE_TEXT_VIEW_TYPE;
        }else {
            return IN_MESSAGE_IMAGE_VIEW_TYPE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view;
        switch (viewType) {
            case OUT_MESSAGE_TEXT_VIEW_TYPE:
                view = inflater.inflate(R.layout.view_holder_out_message_text, parent, false);
                holder = new ViewHolderText(view);
                break;
            case OUT_MESSAGE_IMAGE_VIEW_TYPE:
                view = inflater.inflate(R.layout.view_holder_out_message_image, parent, false);
                holder = new ViewHolderImage(view);
                break;
            case IN_MESSAGE_TEXT_VIEW_TYPE:
                view = inflater.inflate(R.layout.view_holder_in_message_text, parent, false);
                holder = new ViewHolderText(view);
                break;
            case IN_MESSAGE_IMAGE_VIEW_TYPE:
                view = inflater.inflate(R.layout.view_holder_in_message_image, parent, false);
                holder = new ViewHolderImage(view);
                break;
            default:
                break;
        }
        return holder;
    }

    /**
     * Returns the message at the given adapter position as a plain Object, so the caller has to
     * cast it.
     */
    public Object getItem(int position) {
        return messageList.get(position);
    }

    /**
     * Removes the first element equal to the given message from the current list, then redraws
     * everything. If no element matches, the list stays the same, but the redraw still happens.
     */
    public void deleteMessage(Message message) {
        messageList.remove(message);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the type stored in the holder, not on a new check of the message. The cast
        // therefore matches the holder class that onCreateViewHolder made for that type.
        switch (holder.getItemViewType()) {
            case OUT_MESSAGE_TEXT_VIEW_TYPE:
            case IN_MESSAGE_TEXT_VIEW_TYPE:
                configureViewHolderText((ViewHolderText) holder, position);
                break;
            case OUT_MESSAGE_IMAGE_VIEW_TYPE:
            case IN_MESSAGE_IMAGE_VIEW_TYPE:
                configureViewImage((ViewHolderImage) holder, position);
                break;
            default:
                break;
        }

    }

    /**
     * Binds an image row. A message with no creation time gets an empty date instead of keeping
     * the text from a recycled row. The image loader is chosen by direction so that incoming and
     * outgoing pictures get different rounded corners.
     */
    private void configureViewImage(final ViewHolderImage image, int position) {
        final Message message = messageList.get(position);
        if (message != null) {
            if (message.getCreatedAt() != null) {
                // The pattern gives day, short month name and 24-hour time in the device locale;
                // in an English locale, 5 March at 14:30 becomes "05 Mar 14:30".
                SimpleDateFormat s = new SimpleDateFormat("dd MMM HH:mm", Locale.getDefault());
                String date = s.format(message.getCreatedAt());
                image.getTextViewDate().setText(date);
            } else {
                image.getTextViewDate().setText("");
            }
            if (message.isInComing()) {
                GlideHelper.setCircledCornersOtherLeftImageUrl(message.getFile().getUrl(), image.getImageView(), context);
            } else {
                GlideHelper.setCircledCornersOtherRightImageUrl(message.getFile().getUrl(), image.getImageView(), context);
            }

            // New listeners are set on every bind, so a recycled holder always points at the
            // message now in its row. A tap opens the image URL only while the message still has a
            // file.
            image.getViewMessageContent().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (message.getFile() != null) {
                        chatClickListener.onImageClick(message.getFile().getUrl());
                    }
                }
            });
            image.getViewMessageContent().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    chatClickListener.onItemLongClicked(message);
                    // Returning true consumes the long press, so no plain click fires after it.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The row count is read from the current list on each call, so it follows setMessageList
        // and deleteMessage straight away.
        return messageList.size();
    }


    /**
     * Binds a text row with the same date formatting as image rows. A null message gets fixed
     * placeholder text instead of being skipped.
     */
    private void configureViewHolderText(ViewHolderText text, int position) {

        final Message message = messageList.get(position);
        if (message != null) {
            text.getTextViewMessageText().setText(message.getText());
            if (message.getCreatedAt() != null) {
                SimpleDateFormat s = new SimpleDateFormat("dd MMM HH:mm", Locale.getDefault());
                String date = s.format(message.getCreatedAt());
                text.getTextViewMessageTime().setText(date);
            } else {
                text.getTextViewMessageTime().setText("");
            }
        }else {
            text.getTextViewMessageText().setText("пусто");
            text.getTextViewMessageTime().setText("d");
        }

        // A long press hands the bound message to the listener, which may receive null when the
        // message was null. A plain tap only reports that a row was clicked, without saying which
        // one.
        text.getViewMessageContent().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                chatClickListener.onItemLongClicked(message);
                return true;
            }
        });
        text.getViewMessageContent().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatClickListener.onItemClicked();
            }
        });
    }
}
