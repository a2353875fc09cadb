/*
 * Keeps a paged list of chats and keeps it current as new messages arrive. Pages come from the
 * chat API through loadData and refreshData, and the results go to the base provider's
 * onDataLoaded or onDataFailure. The constructor registers on the default EventBus. Each
 * EventNewMessage makes the provider fetch that chat after a short delay, then either replace the
 * chat's entry in place or insert it. The socket is optional: startSocket opens it only for an
 * authorized user, and stopSocket closes it and also unregisters from the bus, after which new
 * messages are no longer handled.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Models.DataProviders.ChatListsDataProvider;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ChatApi.ChatApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Chat.Chat;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.DataProviders.BaseDataProvider.BaseDataProvider;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Events.EventNewMessage;
import baseapp.whitetigersoft.ru.baseapplication.Model.WebSocket.WebSocketHandler;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChatListDataProvider extends BaseDataProvider {

    /**
     * Created lazily by startSocket and dropped by stopSocket, so null means no socket is open.
     */
    private WebSocketHandler webSocketHandler;

    /**
     * Ids are stored boxed, so removal below uses Integer.valueOf to reach remove(Object) rather
     * than remove(int index), which would treat the id as a position.
     */
    private List<Integer> loadingChatIds;

    public ChatListDataProvider() {
        super();
        EventBus.getDefault().register(this);
        loadingChatIds = new ArrayList<>();
    }


    public boolean isSocketConnected() {
        return webSocketHandler != null && webSocketHandler.isConnected();
    }

    /**
     * Reuses an existing handler, so a second call restarts the same connection object; for an
     * unauthorized user nothing happens.
     */
    public void startSocket() {
        if (App.getInstance().getAppUser().isAuthorized()) {
            if (webSocketHandler == null) {
                webSocketHandler = new WebSocketHandler();
            }
            webSocketHandler.startConnection();
        }
    }

    public void stopSocket() {
        if (webSocketHandler != null) {
            webSocketHandler.stopConnection();
            webSocketHandler = null;
        }
        EventBus.getDefault().unregister(this);
    }


    /**
     * On success the current items are cleared before the new ones are passed on, so the result
     * replaces the list rather than extending it; the offset sent is the size taken before that
     * clearing.
     */
    public void refreshData() {
        App.getInstance().getApi().getChatApi().refreshChatList(getItemList().size(), new ChatApiListener() {
            @Override
            public void onChatListLoaded(List<Chat> chat) {
                super.onChatListLoaded(chat);
                getItemList().clear();
                onDataLoaded(chat);
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                onDataFailure(msg);
            }
        });
    }

    @Override
    protected void loadData(int offset) {
        super.loadData(offset);

        // The request offset is the current item count, e.g. with 40 chats held the next page
        // starts at 40; the offset argument itself is not used in the request.
        App.getInstance().getApi().getChatApi().getChatList(getItemList().size(), new ChatApiListener() {
            @Override
            public void onChatListLoaded(List<Chat> chat) {
                super.onChatListLoaded(chat);
                onDataLoaded(chat);
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                onDataFailure(msg);
            }
        });
    }


    /**
     * Callback for containsInList; both methods are no-ops, so a caller overrides only the case it
     * needs.
     */
    private static class Listener {
        public void onChatFound(Chat chat, int newItemPos) {

        }

        public void onChatNotFound() {

        }
    }


    @Subscribe
    public void onNewMessageEvent(final EventNewMessage eventNewMessage) {

        // A chat id stays in loadingChatIds from its first event until the loaded chat is applied
        // or the load fails. Events for that chat in the meantime are dropped.
        if (loadingChatIds.contains(eventNewMessage.message.getChatId())) {
            return;
        }

        loadingChatIds.add(eventNewMessage.message.getChatId());
        // The fetch starts 300 ms later, posted to the main looper.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                App.getInstance().getApi().getChatApi().loadChat(eventNewMessage.message.getChatId(), new ChatApiListener() {
                    @Override
                    public void onChatLoaded(final Chat newChat) {
                        final List<Object> itemList = getItemList();
                        // A found chat is replaced at its existing position and a missing one is
                        // inserted; in both cases the id is freed only after the list has been
                        // updated.
                        containsInList(itemList, eventNewMessage.message.getChatId(), new Listener() {
                            @Override
                            public void onChatFound(Chat chat, int newItemPos) {
                                onItemChanged(newChat, newItemPos);
                                loadingChatIds.remove(Integer.valueOf(eventNewMessage.message.getChatId()));
                                Log.d("Itemchange", "datProvPos" + getItemList().indexOf(chat));
                            }

                            @Override
                            public void onChatNotFound() {
                                onItemInserted(newChat);
                                loadingChatIds.remove(Integer.valueOf(eventNewMessage.message.getChatId()));
                            }
                        });
                    }

                    @Override
                    public void onFailure(String msg) {
                        // A failed load frees the chat id, so the next event for it loads again.
                        loadingChatIds.remove(Integer.valueOf(eventNewMessage.message.getChatId()));
                    }
                });
            }
        }, 300);

    }

    /**
     * Linear scan by chat id that stops at the first match, so with duplicates only the earliest
     * index is reported; every item must be a Chat, or the cast throws ClassCastException.
     */
    private void containsInList(List<Object> itemList, int happenedChatId, Listener listener) {
        for (int i = 0; i < itemList.size(); i++) {
            if (((Chat) itemList.get(i)).getChatId() == happenedChatId) {
                listener.onChatFound((Chat) itemList.get(i), i);
                return;
            }
        }

        listener.onChatNotFound();
    }


}
