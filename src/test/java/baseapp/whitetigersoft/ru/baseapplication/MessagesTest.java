/*
 * Drives the app's chat screens under Robolectric against an HTTP API whose base URL comes from
 * the api.url system property. Each test signs in one or more Peer users over plain OkHttp to
 * create chats and send messages, signs the app user in, and starts MainActivity. It then clicks,
 * swipes and polls views until the expected rows, dialogs, toasts or snackbars appear. Server-side
 * effects are checked again through the same post helper using either token. The chatList field
 * links openChatList, provider and closeSocket, so the socket can be stopped after each test.
 */
package baseapp.whitetigersoft.ru.baseapplication;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Chat.ChatFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.ChatList.ChatListFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.MainActivity;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Profile.ProfileFragment.ClientProfileFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.SpecProfile.SpecialistProfileFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.SplashActivity;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.DataProviders.BaseDataProvider.BaseDataProvider;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.DataProviders.ChatListsDataProvider.ChatListDataProvider;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesTest extends AppTestCase {

    /**
     * Phone number the app user signs in with, in signedIn and in pushOpensChat.
     */
    private static final String ME = "+15550100001";
    /**
     * A single client serves every Peer and post call; execute is synchronous, so each request
     * blocks the test thread until the reply is read.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    /**
     * Set only by openChatList; it stays null in tests that never open the list, which makes
     * closeSocket skip.
     */
    private ChatListFragment chatList;

    /** The other participant, signed in over plain HTTP against the stand-in. */
    private class Peer {
        final String token;

        /**
         * Two requests in a fixed order: send-sms has the server issue a code for the phone, then
         * login-by-phone trades the phone plus server.lastCode(phone) for data.accessToken. The
         * token is null-free for Peers because post passes null only for these calls.
         */
        Peer(String phone) throws Exception {
            post(null, "common/auth/send-sms", "phone", phone);
            token = post(null, "common/auth/login-by-phone", "phone", phone, "code", server.lastCode(phone)).getString("accessToken");
        }

        /**
         * Returns data.chat.chatId; the id is sent as a string because every form field is a
         * name/value string pair.
         */
        int chatWith(int userId) throws Exception {
            return post(token, "common/chat/chat-with-user", "anotherUserId", "" + userId).getJSONObject("chat").getInt("chatId");
        }

        /**
         * Returns data.message.messageId so a test can later delete exactly that message.
         */
        int send(int chatId, String text) throws Exception {
            return post(token, "common/chat/send-message", "chatId", "" + chatId, "text", text).getJSONObject("message").getInt("messageId");
        }

        /**
         * The chat's messages as this peer sees them; tests compare this count with the app user's
         * view to tell delete-for-me from delete-everywhere.
         */
        JSONArray messages(int chatId) throws Exception {
            return post(token, "common/chat/messages", "chatId", "" + chatId).getJSONArray("messages");
        }
    }

    /**
     * Posts a url-encoded form to api.url + method and returns the reply's data object. params are
     * read as name/value pairs, so {"chatId","7","text","hi"} adds chatId=7 and text=hi; an odd
     * count makes the last name's value lookup throw. A null token leaves accessToken out.
     */
    private JSONObject post(String token, String method, String... params) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        if (token != null) {
            form.add("accessToken", token);
        }
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        Request request = new Request.Builder().url(System.getProperty("api.url") + method).post(form.build()).build();
        JSONObject body = new JSONObject(HTTP.newCall(request).execute().body().string());
        // Fails with the whole reply as its message whenever meta.success is not true, so a
        // refused call stops the test here instead of surfacing later as a missing data key.
        assertEquals(body.toString(), true, body.getJSONObject("meta").getBoolean("success"));
        return body.getJSONObject("data");
    }

    /**
     * Lets post act as the app user, for checks of what the server holds on its side.
     */
    private String myToken() {
        return App.getInstance().getAppUser().getAccessToken();
    }

    /**
     * Waits until the user profile is loaded and the menu row at adapter position 6 is bound,
     * since menuRow returns null before that and openChatList clicks it unchecked.
     */
    private MainActivity signedIn() throws Exception {
        signIn(ME);
        MainActivity main = start(MainActivity.class, new Intent());
        waitFor(() -> App.getInstance().getAppUser().getUser() != null && menuRow(main) != null);
        return main;
    }

    /**
     * Throws if called before the app user's profile is loaded, since getUser is null then.
     */
    private static int myId() {
        return App.getInstance().getAppUser().getUser().getUserId();
    }

    /**
     * Adapter position 6 of the catalog list is the entry that opens the chat list and carries its
     * unread badge; null until that holder is bound.
     */
    private static View menuRow(MainActivity main) {
        RecyclerView.ViewHolder holder = ((RecyclerView) main.findViewById(R.id.catalogRecyclerView)).findViewHolderForAdapterPosition(6);
        return holder == null ? null : holder.itemView;
    }

    private ChatListFragment openChatList(MainActivity main) throws Exception {
        // Clicking the menu row swaps the fragment asynchronously, hence the wait before casting.
        menuRow(main).performClick();
        waitFor(() -> currentFragment(main) instanceof ChatListFragment);
        chatList = (ChatListFragment) currentFragment(main);
        // The list asks for a further page once it is laid out; a reply landing mid-swipe rebinds the rows.
        waitFor(() -> {
            // Reads the private isAllLoaded flag by reflection, so renaming that field in
            // BaseDataProvider makes this wait fail.
            Field allLoaded = BaseDataProvider.class.getDeclaredField("isAllLoaded");
            allLoaded.setAccessible(true);
            return allLoaded.getBoolean(provider());
        });
        return chatList;
    }

    private ChatListDataProvider provider() throws Exception {
        // The provider comes from the fragment stored in chatList, so this only works after
        // openChatList.
        Field provider = ChatListFragment.class.getDeclaredField("chatListDataProvider");
        provider.setAccessible(true);
        return (ChatListDataProvider) provider.get(chatList);
    }

    /** Closes the chat socket as the list's onDestroy would, so no reconnect outlives the test's server. */
    @After
    public void closeSocket() throws Exception {
        // No provider exists to stop when this test never opened the chat list.
        if (chatList != null) {
            provider().stopSocket();
        }
    }

    private static RecyclerView list(Activity activity, int id) {
        // The generic findViewById infers RecyclerView; null when the activity has no view with
        // that id.
        return activity.findViewById(id);
    }

    /** The laid-out row of the list that shows this text, or null. */
    private static View row(Activity activity, int listId, String text) {
        // Only laid-out children are checked, so a null result means the item is either gone or
        // currently scrolled out of view.
        RecyclerView list = list(activity, listId);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (showsText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private ChatFragment openChat(MainActivity main, String lastMessage) throws Exception {
        // Clicks the chat-list row showing lastMessage, then waits for both the ChatFragment and a
        // message row with the same text, so the returned fragment has its first page bound.
        waitFor(() -> row(main, R.id.recycler_view_chat_list, lastMessage) != null);
        row(main, R.id.recycler_view_chat_list, lastMessage).performClick();
        waitFor(() -> currentFragment(main) instanceof ChatFragment && row(main, R.id.recycler_view_chats, lastMessage) != null);
        return (ChatFragment) currentFragment(main);
    }

    /** Like waitFor, but lets the main looper's clock run on (delayed posts, animations, snackbar timeouts). */
    private void waitAdvancing(Callable<Boolean> condition) throws Exception {
        // Each poll first moves the main looper's clock 100 ms, so a delay of, say, 3 seconds is
        // passed after about thirty polls.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    private static AlertDialog latestDialog() {
        // The cast throws if the most recent dialog is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void pick(AlertDialog dialog, int item) {
        // Clicks list item index item with a null view and the same value as id; index 0 is the
        // first option.
        dialog.getListView().performItemClick(null, item, item);
    }

    /** Drags the row halfway to the left as a finger would; returns what the list paints in colorDelete meanwhile. */
    private static List<RectF> swipeLeft(RecyclerView list, View row) {
        // The touch starts 5 px inside the right edge at mid-height; ten moves 10 ms apart each
        // step width/20 further left, ending half a width away. For a 400 px row that is 20 px per
        // step, 200 px total.
        long t = SystemClock.uptimeMillis();
        float x = row.getRight() - 5, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - i * row.getWidth() / 20f, y, 0));
        }
        List<RectF> red = new ArrayList<>();
        int color = list.getContext().getColor(R.color.colorDelete);
        // A bitmap-less Canvas records only drawRect(RectF, Paint) calls whose paint colour equals
        // colorDelete; each RectF is copied so later changes to the passed object can't alter the
        // recorded one.
        list.draw(new Canvas() {
            @Override
            public void drawRect(RectF rect, Paint paint) {
                if (paint.getColor() == color) {
                    red.add(new RectF(rect));
                }
            }
        });
        // Released a full width left of the start, after the paint was captured, ending the
        // gesture as a completed swipe.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - row.getWidth(), y, 0));
        return red;
    }

    @Test
    public void chatListShowsChatsAndOpensChat() throws Exception {
        Peer peter = new Peer("+15550100002");
        MainActivity main = signedIn();
        // The message is sent after the app user is signed in but before the chat list opens, so
        // the list's first load carries it as unread.
        peter.send(peter.chatWith(myId()), "Hello there");

        openChatList(main);
        waitFor(() -> row(main, R.id.recycler_view_chat_list, "Hello there") != null);
        View row = row(main, R.id.recycler_view_chat_list, "Hello there");
        // The row must show the peer's name and an unread count of 1, plus the incoming-message
        // icon below.
        assertTrue(showsText(row, "Peter Brown") && showsText(row, "1"));
        assertEquals(R.drawable.ic_incoming_message,
                shadowOf(((ImageView) row.findViewById(R.id.image_view_incoming)).getDrawable()).getCreatedFromResId());

        openChat(main, "Hello there");
        // Polls the server's unread count rather than the UI; reaching 0 proves opening the chat
        // marked the message read.
        waitFor(() -> post(myToken(), "common/chat/get-unreaded-messages").getInt("unreadMessagesCount") == 0);
        main.onBackPressed();
        waitFor(() -> currentFragment(main) instanceof ChatListFragment
                && !showsText(row(main, R.id.recycler_view_chat_list, "Hello there"), "1"));
    }

    @Test
    public void emptyChatListShowsPlaceholder() throws Exception {
        // A freshly signed-in user with no Peer has no chats, so the placeholder string must
        // appear.
        MainActivity main = signedIn();
        openChatList(main);
        waitFor(() -> showsText(main, R.string.string_placeholder_empty_chats));
    }

    @Test
    public void swipeDeletesChatUnlessUndone() throws Exception {
        Peer peter = new Peer("+15550100002");
        MainActivity main = signedIn();
        int chatId = peter.chatWith(myId());
        peter.send(chatId, "Delete me");
        openChatList(main);
        waitFor(() -> row(main, R.id.recycler_view_chat_list, "Delete me") != null);

        View row = row(main, R.id.recycler_view_chat_list, "Delete me");
        // The swipe moved half a row width, so exactly one delete-coloured rect is expected from
        // mid-width to the right edge at full row height; for a row 400 wide at top 0 and 80 tall
        // that is (200, 0, 400, 80).
        assertEquals(Collections.singletonList(new RectF(row.getWidth() / 2f, row.getTop(), row.getRight(), row.getBottom())),
                swipeLeft(list(main, R.id.recycler_view_chat_list), row));
        // Advancing the clock lets the snackbar animation run while the row is taken out of the
        // list.
        waitAdvancing(() -> showsText(main, R.string.string_action_delete) && row(main, R.id.recycler_view_chat_list, "Delete me") == null);
        View undo = main.findViewById(android.support.design.R.id.snackbar_action);
        // The snackbar's action must read cancel_text; clicking it must bring the row back.
        assertEquals(main.getString(R.string.cancel_text), ((TextView) undo).getText().toString());
        undo.performClick();
        waitAdvancing(() -> row(main, R.id.recycler_view_chat_list, "Delete me") != null && !showsText(main, R.string.string_action_delete));
        // Undo must also leave the chat on the server: chat-list still holds one chat.
        assertEquals(1, post(myToken(), "common/chat/chat-list").getJSONArray("chats").length());

        swipeLeft(list(main, R.id.recycler_view_chat_list), row(main, R.id.recycler_view_chat_list, "Delete me"));
        // No undo this time; with the clock running on, the chat-deleted toast must appear.
        waitAdvancing(() -> main.getString(R.string.string_alert_chat_deleted).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(showsText(main, R.string.string_placeholder_empty_chats));
        assertEquals(0, post(myToken(), "common/chat/chat-list").getJSONArray("chats").length());
        // Deleting the chat on the app user's side leaves the peer's one message untouched.
        assertEquals(1, peter.messages(chatId).length());
    }

    @Test
    public void chatSendsTextAndFile() throws Exception {
        Peer peter = new Peer("+15550100002");
        MainActivity main = signedIn();
        int chatId = peter.chatWith(myId());
        peter.send(chatId, "Send me a photo");
        openChatList(main);
        openChat(main, "Send me a photo");

        ((EditText) main.findViewById(R.id.edit_text_message)).setText("Here it comes");
        main.findViewById(R.id.button_send_message).performClick();
        waitFor(() -> row(main, R.id.recycler_view_chats, "Here it comes") != null);
        // Index 0 of the peer's list holds the text just sent, so the reply is expected newest
        // first.
        assertEquals("Here it comes", peter.messages(chatId).getJSONObject(0).getString("text"));

        // An 8x8 PNG in a temp file gives the picker result a real, decodable image.
        File photo = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", photo);
        main.findViewById(R.id.button_attach_file).performClick();
        // Item index 2 of the attach dialog starts an activity for result; the test answers it
        // with the file's URI.
        pick(latestDialog(), 2);
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> latestDialog().isShowing());
        // Sending the picked file waits on a confirmation dialog; its positive button sends it,
        // and the peer must then see a file on the newest message.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> peter.messages(chatId).getJSONObject(0).optJSONObject("file") != null);

        waitFor(() -> imageRow(main) != null);
        // A long press on the image message must be handled (returns true); a plain click must
        // then show a dialog that is not an AlertDialog.
        assertTrue(imageRow(main).findViewById(R.id.view_message_content).performLongClick());
        imageRow(main).findViewById(R.id.view_message_content).performClick();
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof AlertDialog) && ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * First laid-out message row containing an image view, or null.
     */
    private static View imageRow(MainActivity main) {
        RecyclerView list = list(main, R.id.recycler_view_chats);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.image_view_image) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void sendRejectsBlankAndZero() throws Exception {
        Peer peter = new Peer("+15550100002");
        MainActivity main = signedIn();
        int chatId = peter.chatWith(myId());
        peter.send(chatId, "Anything?");
        openChatList(main);
        openChat(main, "Anything?");

        // Whitespace-only text and "0" must both be refused with the your-message prompt, leaving
        // the peer's single message as the only one on the server.
        for (String text : new String[]{"   ", "0"}) {
            ((EditText) main.findViewById(R.id.edit_text_message)).setText(text);
            main.findViewById(R.id.button_send_message).performClick();
            waitFor(() -> showsText(main, R.string.string_your_message));
        }
        assertEquals(1, peter.messages(chatId).length());
    }

    @Test
    public void longPressOffersDeleteForMeOrEverywhere() throws Exception {
        Peer peter = new Peer("+15550100002");
        MainActivity main = signedIn();
        int chatId = peter.chatWith(myId());
        peter.send(chatId, "Incoming");
        // The app user's own message goes over HTTP, giving the chat one incoming and one outgoing
        // message.
        post(myToken(), "common/chat/send-message", "chatId", "" + chatId, "text", "Mine");
        openChatList(main);
        openChat(main, "Mine");

        row(main, R.id.recycler_view_chats, "Incoming").findViewById(R.id.view_message_content).performLongClick();
        // An incoming message offers two options and an own message three; option 0 on the
        // incoming one and option 1 on the own one are checked below.
        assertEquals(2, latestDialog().getListView().getAdapter().getCount());
        pick(latestDialog(), 0);
        waitFor(() -> row(main, R.id.recycler_view_chats, "Incoming") == null);

        row(main, R.id.recycler_view_chats, "Mine").findViewById(R.id.view_message_content).performLongClick();
        assertEquals(3, latestDialog().getListView().getAdapter().getCount());
        pick(latestDialog(), 1);
        waitFor(() -> row(main, R.id.recycler_view_chats, "Mine") == null);
        // The peer still sees one message (the incoming one, removed only for the app user), while
        // the app user's list is empty.
        assertEquals(1, peter.messages(chatId).length());
        assertEquals(0, post(myToken(), "common/chat/messages", "chatId", "" + chatId).getJSONArray("messages").length());
    }

    @Test
    public void chatPagesTowardOlderMessages() throws Exception {
        Peer peter = new Peer("+15550100002");
        MainActivity main = signedIn();
        int chatId = peter.chatWith(myId());
        // Twenty-five messages, so the open chat needs more than one page to show them all.
        for (int i = 1; i <= 25; i++) {
            peter.send(chatId, "Message " + i);
        }
        openChatList(main);
        openChat(main, "Message 25");

        RecyclerView messages = list(main, R.id.recycler_view_chats);
        // At least 20 items are expected at first; scrolling to index 19 must load the rest,
        // giving 25.
        waitFor(() -> messages.getAdapter().getItemCount() >= 20);
        messages.scrollToPosition(19);
        waitFor(() -> messages.getAdapter().getItemCount() == 25);
        messages.scrollToPosition(24);
        // Message 1 is the oldest, at adapter index 24; reaching it must leave no unread messages
        // on the server.
        waitFor(() -> row(main, R.id.recycler_view_chats, "Message 1") != null);
        waitFor(() -> post(myToken(), "common/chat/get-unreaded-messages").getInt("unreadMessagesCount") == 0);
    }

    @Test
    public void toolbarSpinnerOpensClientOrSpecialistProfile() throws Exception {
        Peer peter = new Peer("+15550100002");
        MainActivity main = signedIn();
        peter.send(peter.chatWith(myId()), "Who am I?");
        openChatList(main);
        openChat(main, "Who am I?");

        ChatFragment chat = (ChatFragment) currentFragment(main);
        Field provider = ChatFragment.class.getDeclaredField("messageListDataProvider");
        provider.setAccessible(true);
        // Keeps the first provider so it can be checked after the chat view is built again.
        Object shownFirst = provider.get(chat);
        ((Spinner) main.findViewById(R.id.spinner_open_profile)).setSelection(2, false);
        waitFor(() -> currentFragment(main) instanceof SpecialistProfileFragment && showsText(main.getWindow().getDecorView(), "Peter Brown"));
        main.onBackPressed();
        waitFor(() -> currentFragment(main) instanceof ChatFragment && main.findViewById(R.id.spinner_open_profile) != null);
        // The view built again has its own provider; the first one no longer takes events
        assertFalse(EventBus.getDefault().isRegistered(shownFirst));
        ((Spinner) main.findViewById(R.id.spinner_open_profile)).setSelection(0, false);
        waitFor(() -> currentFragment(main) instanceof ClientProfileFragment && showsText(main.getWindow().getDecorView(), "Peter Brown"));
    }

    @Test
    public void liveMessagesReachChatListAndOpenChat() throws Exception {
        Peer peter = new Peer("+15550100002");
        Peer maria = new Peer("+15550100003");
        MainActivity main = signedIn();
        // The second peer writes last, so its chat starts on top and the first peer's chat below
        // it.
        int peterChat = peter.chatWith(myId());
        peter.send(peterChat, "Older");
        maria.send(maria.chatWith(myId()), "Newer");
        openChatList(main);
        waitFor(() -> showsText(firstChat(main), "Newer") && provider().isSocketConnected());
        // The stand-in files the socket under its user just after the client sees it open.
        Thread.sleep(200);

        // A message sent over the socket while the list is shown must move the first peer's chat
        // to the top with the new text.
        peter.send(peterChat, "Live one");
        waitAdvancing(() -> showsText(firstChat(main), "Peter Brown") && showsText(firstChat(main), "Live one"));

        openChat(main, "Live one");
        int live = peter.send(peterChat, "While open");
        waitFor(() -> row(main, R.id.recycler_view_chats, "While open") != null);
        // Deleting everywhere from the peer's side must remove the row from the open chat without
        // reopening it.
        post(peter.token, "common/message/delete-everywhere", "messageId", "" + live);
        waitFor(() -> row(main, R.id.recycler_view_chats, "While open") == null);

        // After the server's setBinaryFrames(true), a new message must still reach the open chat.
        server.setBinaryFrames(true);
        peter.send(peterChat, "As bytes");
        waitFor(() -> row(main, R.id.recycler_view_chats, "As bytes") != null);
    }

    private static View firstChat(MainActivity main) {
        // Adapter position 0 is the top chat; null until that holder is bound.
        RecyclerView.ViewHolder holder = list(main, R.id.recycler_view_chat_list).findViewHolderForAdapterPosition(0);
        return holder == null ? null : holder.itemView;
    }

    @Test
    public void openingDrawerShowsUnreadBadge() throws Exception {
        Peer peter = new Peer("+15550100002");
        MainActivity main = signedIn();
        int chatId = peter.chatWith(myId());
        peter.send(chatId, "One");
        peter.send(chatId, "Two");

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Clicks every ImageButton in the toolbar rather than looking one up, which includes the
        // button that opens the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // The host draws no frames, so the drawer's slide is stepped here as drawing would.
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        waitAdvancing(() -> {
            drawer.computeScroll();
            // The badge must read 2, one for each message the peer sent.
            return drawer.isDrawerOpen(GravityCompat.START) && showsText(menuRow(main), "2");
        });
    }

    @Test
    public void pushOpensChat() throws Exception {
        Peer peter = new Peer("+15550100002");
        signIn(ME);
        // No MainActivity has loaded the profile yet, so the app user's id is fetched over HTTP.
        int chatId = peter.chatWith(post(myToken(), "common/user/profile").getJSONObject("user").getInt("userId"));
        peter.send(chatId, "About the boiler");

        // The "chat" extra carries JSON with the chatId; the splash screen must finish and the
        // MainActivity it starts must open that chat directly.
        SplashActivity splash = start(SplashActivity.class, new Intent().putExtra("chat", "{\"chatId\": " + chatId + "}"));
        waitFor(() -> splash.isFinishing());
        MainActivity main = next(splash, MainActivity.class);
        waitFor(() -> currentFragment(main) instanceof ChatFragment && row(main, R.id.recycler_view_chats, "About the boiler") != null);
    }
}
