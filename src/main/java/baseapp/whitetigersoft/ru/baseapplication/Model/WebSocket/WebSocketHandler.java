/*
 * Keeps a single WebSocket connection to the chat server, opened with the current user's access
 * token. Incoming JSON messages become EventBus events that are posted on the main thread.
 * startConnection and stopConnection are synchronized and share the client and socket fields with
 * the listener, whose callbacks run on OkHttp threads. Closing tears both fields down, while a
 * failure other than a closed socket schedules a reconnect one second later.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.WebSocket;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Chat.Message;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Events.EventMessageDeleted;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Events.EventNewMessage;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.JsonParser;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketHandler {
    /**
     * The base URI can be overridden with the ws.url system property. It ends with '?' so the
     * accessToken query parameter can be appended directly.
     */
    private static final String WSURI = System.getProperty("ws.url", "wss://chat.example:8308?");
    private OkHttpClient client;
    private WebSocket ws;
    private static final Integer RESTART_TIME = 1000;
    /**
     * This flag is volatile because it is written on OkHttp's listener thread and read from any
     * caller, and it becomes true only once the server accepts the handshake.
     */
    private volatile boolean isConnected = false;
    private static final String WEB_SOCKET_TAG = "WebSocket";
    private static final int NORMAL_CLOSURE_STATUS = 1000;

    public synchronized void startConnection() {
        if (client == null)
            client = new OkHttpClient();

        // Only one socket exists at a time, so a call made while ws is set does nothing, even if
        // that socket has not opened yet.
        if (ws == null) {
            String web_socket_uri = WSURI + "accessToken=" + App.getInstance().getAppUser().getAccessToken();
            Request request = new Request.Builder().url(web_socket_uri).build();
            ws = client.newWebSocket(request, new EchoWebSocketListener());
            client.dispatcher().executorService().shutdown();
        }

    }

    public boolean isConnected() {
        return isConnected;
    }

    public synchronized void stopConnection() {
        if (ws != null) {
            ws.close(NORMAL_CLOSURE_STATUS, null);
            ws = null;
        }
        // Setting the client to null makes the next startConnection build a fresh client.
        if (client != null) {
            client.dispatcher().cancelAll();
            client = null;
        }

        isConnected = false;
    }

    private final class EchoWebSocketListener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            Log.d(WEB_SOCKET_TAG, "connection established: ");
            isConnected = true;
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            parseString(text);
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            parseString(bytes.utf8());
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            Log.d(WEB_SOCKET_TAG, "onClosing: ");
            // When the server begins closing, the socket is torn down locally, which also clears
            // isConnected.
            stopConnection();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            // A failure whose message is "Socket closed" is only logged. Any other failure resets
            // state and calls startConnection again on the main looper after RESTART_TIME (1000
            // ms), so repeated failures keep retrying about once a second.
            if (t.getMessage() != null && t.getMessage().equals("Socket closed")) {
                Log.d(WEB_SOCKET_TAG, "onClosed ");
            } else {
                Log.d(WEB_SOCKET_TAG, "onFailure: ");
                stopConnection();
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startConnection();
                    }
                }, RESTART_TIME);
            }
        }
    }

    private void parseString(String text) {
        try {
            JSONObject data = new JSONObject(text);
            final Message message;
            // A missing type field throws JSONException, which is caught below, and types other
            // than the two handled ones are ignored.
            String type = data.getString("type");
            switch (type) {

                case "messageCreated": {
                    message = JsonParser.parseEntityFromJson(data, Message.class);
                    // Posting through a main-looper Handler starts EventBus delivery on the main
                    // thread rather than on the socket thread. The message variable is final
                    // because the Runnable captures it.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new EventNewMessage(message));
                        }
                    });
                    break;
                }
                case "messageDeleted": {
                    message = JsonParser.parseEntityFromJson(data, Message.class);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new EventMessageDeleted(message));
                        }
                    });
                    break;
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
