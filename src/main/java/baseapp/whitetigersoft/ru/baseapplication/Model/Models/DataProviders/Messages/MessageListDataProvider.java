/*
 * Holds the paged message list of one chat and keeps it in step with sends, deletions and bus
 * events. Pages are loaded with the current item count as offset, the newest message sits at index
 * 0, and each loaded page or newly received message is reported to the server as read. The
 * constructor registers on the default EventBus, so unregisterEventBus must be called when the
 * provider is discarded, or it keeps receiving EventNewMessage and EventMessageDeleted. Shared
 * listener factories make text and file sends, and both delete modes, update the list the same
 * way.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Models.DataProviders.Messages;

import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ChatApi.ChatApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Chat.Message;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.DataProviders.BaseDataProvider.BaseDataProvider;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Events.EventMessageDeleted;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Events.EventNewMessage;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Events.EventUpdateUnreadMessagesCount;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MessageListDataProvider extends BaseDataProvider {

    /**
     * Fixed at construction; it decides which bus events this provider acts on.
     */
    private int chatId;

    public MessageListDataProvider(int chatId) {
        this.chatId = chatId;
        EventBus.getDefault().register(this);
    }


    public void unregisterEventBus(){
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only incoming messages not yet STATUS_WATCHED are sent, so three incoming messages with one
     * already watched send two ids; an empty id list is still sent.
     */
    public void sendUnreadMessages(List<Message> messages) {
        // collect incoming messages that are not yet marked as read
        ArrayList<String> unReadedMessagesIds = new ArrayList<>();
        for (Message message : messages) {
            if (message.isInComing() && message.getStatus() != Message.STATUS_WATCHED) {
                unReadedMessagesIds.add(String.valueOf(message.getMessageId()));
            }
        }
        sendUnreadedMessagesIds(unReadedMessagesIds);
    }

    /**
     * On success this posts the chat id with the number of ids marked, e.g. (chatId, 2), for
     * unread counters elsewhere; a failure only reaches the base listener.
     */
    private void sendUnreadedMessagesIds(final ArrayList<String> unReadedMessagesIds) {
        App.getInstance().getApi().getChatApi().markMessages(unReadedMessagesIds, new ChatApiListener(){
            @Override
            public void onSuccess() {
                super.onSuccess();
                EventBus.getDefault().post(new EventUpdateUnreadMessagesCount(chatId, unReadedMessagesIds.size()));
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
            }
        });
    }

    @Override
    protected void loadData(int offset) {
        super.loadData(offset);
        // A received page is appended through onDataLoaded and then marked as read; onSuccess
        // without a list counts as an empty page.
        App.getInstance().getApi().getChatApi().loadMessages(chatId, getItemList().size(), new ChatApiListener() {
            @Override
            public void onMesssagesListLoaded(List<Message> messages) {
                super.onMesssagesListLoaded(messages);
                onDataLoaded(messages);
                sendUnreadMessages(messages);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                onDataLoaded(new ArrayList<>());
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                onDataFailure(msg);
            }
        });
    }

    public void sendMessage(File file) {
        App.getInstance().getApi().getChatApi().sendMessage(chatId, file, prepareSendMessageListener());
    }

    public void sendMessage(String text) {
        App.getInstance().getApi().getChatApi().sendMessage(chatId, text, prepareSendMessageListener());
    }

    public void deleteFromMyChat(final Message message) {
        App.getInstance().getApi().getChatApi().deleteMessageFromMyChat(message.messageId, prepareDeleteMessageListener(message));
    }

    public void deleteEveryWhere(Message message) {
        App.getInstance().getApi().getChatApi().deleteMessageEveryWhere(message.messageId, prepareDeleteMessageListener(message));
    }

    /**
     * On success the given message is removed from the shown list; delete-from-my-chat and
     * delete-everywhere share this listener.
     */
    private ChatApiListener prepareDeleteMessageListener(final Message message) {
        return new ChatApiListener() {
            @Override
            public void onMessageDeleted() {
                super.onMessageDeleted();
                onItemRemoved(message);
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                onDataFailure(msg);
            }
        };
    }

    /**
     * The sent message goes to index 0 before EventNewMessage is posted, so when this provider's
     * own onNewMessageEvent receives that event, its containsInList check finds the message
     * already listed and skips a second insert.
     */
    private ChatApiListener prepareSendMessageListener() {
        return new ChatApiListener() {
            @Override
            public void onMessageSent(Message message) {
                super.onMessageSent(message);
                List<Object> itemList = getItemList();
                itemList.add(0, message);
                EventBus.getDefault().post(new EventNewMessage(message));
                onDataLoaded(itemList);
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                onDataFailure(msg);
            }
        };
    }


    @Subscribe
    public void onNewMessageEvent(EventNewMessage newMessageEvent) {
        if (newMessageEvent.message.getChatId() == chatId && !newMessageEvent.message.containsInList(getItemList())) {
            getItemList().add(0, newMessageEvent.message);
            onDataLoaded(getItemList());
            sendUnreadMessages(new ArrayList<Message>() {{
                add(newMessageEvent.message);
            }});
        }
    }

    @Subscribe
    public void onMessageDeletedEvent(EventMessageDeleted eventMessageDeleted) {
        if (eventMessageDeleted.message.getChatId() == chatId && eventMessageDeleted.message.containsInList(getItemList())) {
            getItemList().remove(eventMessageDeleted.message);
            onItemRemoved(eventMessageDeleted.message);
        }
    }

}
