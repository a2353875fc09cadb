/*
 * Shows the user's chats and keeps them current through a data provider whose listener pushes
 * whole lists, and single inserts, changes and removals, into the adapter. The view is built once
 * and reused, and setup runs in a fixed order: recycler and adapter, then provider, then the first
 * load, then an optional jump into a chat named in the arguments. Tapping a row opens that chat.
 * Swiping left removes the row at once and asks the server to delete the chat only when the undo
 * snackbar closes without its action being used. EventBus events for clearing, deleting or an
 * empty list act on the same views.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.ChatList;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Chat.ChatFragment;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ChatApi.ChatApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.BaseFragment.BaseFragment;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Chat.Chat;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.DataProviders.BaseDataProvider.BaseDataProviderListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.DataProviders.ChatListsDataProvider.ChatListDataProvider;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Events.ClearChatEvent;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Events.DeleteChatEvent;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Events.EventChatListIsEmpty;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.RecyclerView.EndlessScroll;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.RecyclerView.ItemClickSupport;
import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomTextView;
import baseapp.whitetigersoft.ru.baseapplication.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatListFragment extends BaseFragment {

    /**
     * Duration of the undo snackbar after a swipe, in milliseconds.
     */
    private static final int PENDING_REMOVAL_TIMEOUT = 3000;

    private RecyclerView chatListRecyclerView;
    private CustomTextView textViewCap;
    private View rootView;
    private ChatListAdapter chatListAdapter;
    /**
     * Reused for every swipe background and delete icon drawn in onChildDraw.
     */
    private Paint p = new Paint();

    private ChatListDataProvider chatListDataProvider;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setTitle(App.getInstance().getString(R.string.string_title_my_chats));
        // The inflated root is cached, so a later onCreateView call returns the same view without
        // reloading or repeating setup.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_chat_list, container, false);
            textViewCap = rootView.findViewById(R.id.text_view_cap);
            prepareRecyclerView(rootView);
            // The adapter must exist before the provider, and the provider before loadChats,
            // because the provider listener writes straight into the adapter.
            prepareDataProvider();
            loadChats();
            tryOpenChat();
        }
        return rootView;
    }

    private void prepareRecyclerView(View rootView) {
        chatListRecyclerView = rootView.findViewById(R.id.recycler_view_chat_list);
        // With no item animator, inserts and removals show at once without animation.
        chatListRecyclerView.setItemAnimator(null);
        chatListAdapter = new ChatListAdapter(getContext());
        chatListRecyclerView.setAdapter(chatListAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        chatListRecyclerView.addOnScrollListener(new EndlessScroll(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Each time scrolling nears the end, the provider is asked for its next part; the
                // page and count arguments are not used.
                chatListDataProvider.loadNextDataPart();
            }
        });

        ItemClickSupport.addTo(chatListRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                Chat chat = chatListAdapter.getItem(position);
                if (chat != null) {
                    // The unread count is set to zero on the local chat before the chat opens, and
                    // notifyItemChanged then redraws the row with the badge hidden.
                    chat.setUnreadMessageCount(0);
                    Bundle args = new Bundle();
                    ChatFragment fragment = new ChatFragment();
                    args.putInt("chatId", chat.getChatId());
                    args.putParcelable("user", chat.getInterlocutor());
                    fragment.setArguments(args);
                    loadFragment(fragment, true);
                    chatListAdapter.notifyItemChanged(position);
                }
            }
        });

        chatListRecyclerView.setLayoutManager(linearLayoutManager);
        setupRemoveToSwipe();

    }

    private void setupRemoveToSwipe() {
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(createSimpleItemTouchCallback());
        itemTouchHelper.attachToRecyclerView(chatListRecyclerView);
    }

    private ItemTouchHelper.SimpleCallback createSimpleItemTouchCallback() {
        // Drag is disabled and only left swipes are handled.
        return new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                // Returning false refuses every move, so rows cannot be reordered.
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // The position is checked against the item count before use, since a stale layout
                // position could point past the end of the list.
                int swipedPosition = viewHolder.getLayoutPosition();
                if (chatListAdapter.getItemCount() > swipedPosition) {
                    final Chat swipedChat = chatListAdapter.getItem(swipedPosition);
                    // The row leaves the list now, while the server delete waits for the snackbar
                    // result.
                    chatListAdapter.removeItem(swipedChat, swipedPosition);
                    showSnackBarUndo(swipedChat, swipedPosition);
                }
            }

            @Override
            public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // A holder with no position (-1) gets neither the custom drawing nor the default
                // translation.
                if (viewHolder.getLayoutPosition() < 0) return;
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;
                    float height = (float) itemView.getBottom() - (float) itemView.getTop();
                    // The icon size is a third of the row height. For a row 90 px tall, width is
                    // 30, so the icon fills the square from right-60 to right-30 and from top+30
                    // to bottom-30. That centres it vertically, one icon width in from the right
                    // edge.
                    float width = height / 3;

                    if (dX < 0) {
                        // Red background with a delete icon behind the item swiped to the left
                        p.setColor(App.getInstance().getColor(R.color.colorDelete));
                        // The red strip grows with the swipe: at dX = -120 it covers the rightmost
                        // 120 px of the row.
                        RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                        c.drawRect(background, p);
                        Bitmap bitmapDelete = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete_white);
                        RectF icon_dest = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
                        c.drawBitmap(bitmapDelete, null, icon_dest, p);
                    }
                }
                // Called after the custom drawing, so the item itself is moved over the background
                // that was just drawn.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

        };
    }

    private void showSnackBarUndo(final Chat swipedChat, final int swipedPosition) {
        final Snackbar snackBar = Snackbar.make(rootView, R.string.string_action_delete, PENDING_REMOVAL_TIMEOUT);
        // Undo puts the chat back at its old index and dismisses the snackbar. That dismissal
        // counts as an action event, so no delete follows.
        snackBar.setAction(R.string.cancel_text, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chatListAdapter.insertItem(swipedChat, swipedPosition);
                snackBar.dismiss();
            }
        });
        snackBar.setActionTextColor(App.getInstance().getColor(R.color.colorAccent));
        snackBar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                // Timeout, swiping the snackbar away, or replacement by a newer snackbar all send
                // the server delete. A second swipe therefore commits the first one.
                if (event == DISMISS_EVENT_TIMEOUT || event == DISMISS_EVENT_SWIPE || event == DISMISS_EVENT_CONSECUTIVE) {
                    deleteChat(swipedChat.getChatId());
                }
            }
        });
        snackBar.show();
    }

    /**
     * On success a toast confirms the delete and, if no rows remain, the empty placeholder shows.
     * On failure the server error is shown, and the row stays removed locally.
     */
    private void deleteChat(final int chatId) {
        App.getInstance().getApi().getChatApi().deleteChat(chatId, new ChatApiListener() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                showToast(App.getInstance().getString(R.string.string_alert_chat_deleted));
                if (chatListAdapter.getItemCount() == 0)
                    showPlaceholderEmptyChats();
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                showToast(error);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guards against a provider not yet created, and restarts the socket only when the
        // provider reports it is not connected.
        if (chatListDataProvider != null)
            if (!chatListDataProvider.isSocketConnected())
                chatListDataProvider.startSocket();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the provider's socket when the fragment is destroyed, pairing with the reconnect
        // in onResume.
        chatListDataProvider.stopSocket();
    }

    @Override
    public void load() {
        super.load();
        showProgressBar();
        chatListDataProvider.reloadData();

    }

    /**
     * The first load resets the provider and then asks for the first part. The progress bar is
     * hidden by the listener when items arrive, when all items are loaded, or on error.
     */
    private void loadChats() {
        showProgressBar();
        chatListDataProvider.reloadData();
        chatListDataProvider.loadNextDataPart();
    }


    /**
     * Builds a new list of only the chats that have a last message, in their original order.
     */
    private ArrayList<Chat> removeEmptyChats(ArrayList<Chat> loadedChats) {
        ArrayList<Chat> loadedChatsWithoutEmpty = new ArrayList<>();
        for (Chat chat : loadedChats)
            if (chat.getLastMessage() != null) loadedChatsWithoutEmpty.add(chat);
        return loadedChatsWithoutEmpty;
    }


    private void showPlaceholderEmptyChats() {
        // Acts only when the adapter is empty; it never shows the list again when rows exist.
        if (chatListAdapter.getItemCount() == 0) {
            textViewCap.setVisibility(View.VISIBLE);
            textViewCap.setText(R.string.string_placeholder_empty_chats);
            chatListRecyclerView.setVisibility(View.GONE);
        }
    }

    private void prepareDataProvider() {
        chatListDataProvider = new ChatListDataProvider();
        chatListDataProvider.addListener(new BaseDataProviderListener() {

            @Override
            public void onItemsLoaded(List<?> items) {
                super.onItemsLoaded(items);
                hideProgressBar();
                textViewCap.setVisibility(View.GONE);
                chatListRecyclerView.setVisibility(View.VISIBLE);
                chatListAdapter.setChatList((List<Chat>) items);
                showPlaceholderEmptyChats();
            }

            @Override
            public void onAllItemsLoaded() {
                super.onAllItemsLoaded();
                hideProgressBar();
                showPlaceholderEmptyChats();
            }

            @Override
            public void onError(String errorMessage) {
                super.onError(errorMessage);
                hideProgressBar();
                showSnackbar(errorMessage);
            }

            @Override
            public void onItemRemoved(Object item, int position) {
                chatListAdapter.removeItem((Chat) item, position);
            }

            @Override
            public void onItemInserted(Object item) {
                chatListAdapter.insertItem((Chat) item);
            }

            @Override
            public void onItemChanged(Object item, int position) {
                chatListAdapter.changeItem((Chat) item, position);
            }
        });
    }

    @Subscribe
    public void onEventChatListEmpty(EventChatListIsEmpty eventChatListIsEmpty) {
        chatListRecyclerView.setVisibility(View.GONE);
        textViewCap.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void onClearChatEvent(final ClearChatEvent event) {
        // The list refreshes only when onMyMessagesClear is called. A failure leaves the list
        // unchanged and is shown.
        App.getInstance().getApi().getChatApi().deleteMessagesFromMyChat(event.chatId, new ChatApiListener() {
            @Override
            public void onMyMessagesClear() {
                chatListDataProvider.refreshData();
            }

            @Override
            public void onFailure(String error) {
                showToast(error);
            }
        });
    }

    @Subscribe
    public void onDeleteChatEvent(final DeleteChatEvent event) {
        App.getInstance().getApi().getChatApi().deleteChat(event.chatId, new ChatApiListener() {
            @Override
            public void onSuccess() {
                chatListDataProvider.refreshData();
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
            }
        });
    }

    private void tryOpenChat() {
        // Arguments are cleared before use, so the chat opens at most once per fragment instance.
        Bundle args = getArguments();
        setArguments(null);
        if (args != null) {
            // The value must be a String holding JSON with an integer chatId. A parse error or a
            // missing chatId is caught and only printed, and no chat opens.
            Object serializableChat = args.get("chat");
            JSONObject jsonChat;
            if (serializableChat != null) {
                try {
                    jsonChat = new JSONObject((String) serializableChat);
                    App.getInstance().getApi().getChatApi().loadChat(jsonChat.getInt("chatId"), new ChatApiListener() {
                        @Override
                        public void onChatLoaded(Chat chat) {
                            // Unlike a tap on a row, this path also passes the chat title to
                            // ChatFragment.
                            Bundle args = new Bundle();
                            ChatFragment fragment = new ChatFragment();
                            args.putInt("chatId", chat.getChatId());
                            args.putString("chatTitle", chat.getTitle());
                            args.putParcelable("user", chat.getInterlocutor());
                            fragment.setArguments(args);
                            loadFragment(fragment, true);
                        }

                        @Override
                        public void onFailure(String error) {

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
