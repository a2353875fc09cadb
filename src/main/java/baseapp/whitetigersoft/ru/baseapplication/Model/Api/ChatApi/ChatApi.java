package baseapp.whitetigersoft.ru.baseapplication.Model.Api.ChatApi;

import android.content.Context;

import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ApiListener.BaseApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.BaseApi.PrivateApi;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.RequestParams;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Chat.Chat;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Chat.Message;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.DataProviders.ChatListsDataProvider.OnChatListLoadListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.JsonParser;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.JsonParserAsync;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the chat endpoints. Every call reports back only through the listener passed in. Most
 * calls turn a JSON error in the response into onFailure with the exception text instead of
 * throwing it.
 */
public class ChatApi extends PrivateApi {
    /**
     * Работа с сообщениями в чате
     */
    private final String API_CONTROLLER_CHAT = "common/chat/";
    private final String API_ACTION_GET_CHAT_LIST = "chat-list";
    private final String API_ACTION_MARK_MESSAGES = "mark-messages-viewed";
    private final String API_ACTION_GET_UNREAD_MESSAGES = "get-unreaded-messages";
    private static final String API_ACTION_GET_MESSAGES = "messages";
    private static final String API_ACTION_SEND_MESSAGE_MESSAGES = "send-message";


    public ChatApi(Context context) {
        super(context);
    }

    /**
     * Получаем список чатов
     * @param offset текущие оффсет
     */
    public void getChatList(int offset, final ChatApiListener chatApiListener) {
        RequestParams params = new RequestParams();
        params.put("offset", offset);
        sendRequest(REQUEST_TYPE_GET, API_CONTROLLER_CHAT + API_ACTION_GET_CHAT_LIST,  params, new BaseApiListener() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // The chat list is parsed through JsonParserAsync, so onChatListLoaded fires later
                // from done(), after this onSuccess has already returned.
                JsonParserAsync jsonParserAsync = new JsonParserAsync(Chat.class, new JsonParserAsync.JsonAsyncParserListener() {
                    @Override
                    public void updateProgress(Integer param) {

                    }

                    @Override
                    public void done(List<?> response) {
                        // The cast to ArrayList<Chat> relies on the parser having been built with
                        // Chat.class above; both must change together.
                        chatApiListener.onChatListLoaded((ArrayList<Chat>) response);
                    }
                });
                try {
                    // A response without a "chats" array becomes onFailure, and the parser is
                    // never started, so onChatListLoaded does not fire.
                    jsonParserAsync.execute(response.getJSONArray("chats"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    chatApiListener.onFailure(e.toString());
                }
            }

            @Override
            public void onSuccess(JSONArray response) {
                super.onSuccess(response);
                // A bare empty array means no chats and is reported through onSuccess with no
                // list. A non-empty array gets no callback here.
                if (response.length() == 0){
                    chatApiListener.onSuccess();
                }
            }

            @Override
            public void onFailure(String message) {
                chatApiListener.onFailure(message);
            }
        });
    }

    public void refreshChatList(int limit, final ChatApiListener chatApiListener) {
        RequestParams params = new RequestParams();
        // The offset is fixed at 0, so the list reloads from the top up to limit; passing 40
        // fetches the first 40 chats in one request.
        params.put("offset", 0);
        params.put("limit", limit);
        sendRequest(REQUEST_TYPE_GET, API_CONTROLLER_CHAT + API_ACTION_GET_CHAT_LIST,  params, new BaseApiListener() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                JsonParserAsync jsonParserAsync = new JsonParserAsync(Chat.class, new JsonParserAsync.JsonAsyncParserListener() {
                    @Override
                    public void updateProgress(Integer param) {

                    }

                    @Override
                    public void done(List<?> response) {
                        chatApiListener.onChatListLoaded((ArrayList<Chat>) response);
                    }
                });
                try {
                    jsonParserAsync.execute(response.getJSONArray("chats"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    chatApiListener.onFailure(e.toString());
                }
            }

            @Override
            public void onSuccess(JSONArray response) {
                super.onSuccess(response);
                // Same handling as getChatList: an empty bare array is reported through
                // onSuccess, and nothing else is reported from this branch.
                if (response.length() == 0){
                    chatApiListener.onSuccess();
                }
            }

            @Override
            public void onFailure(String message) {
                chatApiListener.onFailure(message);
            }
        });
    }

    /**
     * Загружаем список сообщений
     * @param chatId id чата
     * @param offset оффсет сообщения
     * @param chatApiListener листенер
     */
    public void loadMessages(int chatId, int offset, final ChatApiListener chatApiListener){
        RequestParams params = new RequestParams();
        params.put("offset", offset);
        params.put("chatId", chatId);
        // Unlike the chat list calls, there is no bare-array handler here. Only an object with a
        // "messages" array produces a result.
        sendRequest(REQUEST_TYPE_GET, API_CONTROLLER_CHAT + API_ACTION_GET_MESSAGES, params, new BaseApiListener() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                JsonParserAsync jsonParserAsync = new JsonParserAsync(Message.class, new JsonParserAsync.JsonAsyncParserListener() {
                    @Override
                    public void updateProgress(Integer param) {

                    }

                    @Override
                    public void done(List<?> response) {
                        // The cast matches the Message.class given to the parser; the callback
                        // name is used as declared in ChatApiListener.
                        chatApiListener.onMesssagesListLoaded((ArrayList<Message>) response);
                    }
                });
                try {
                    jsonParserAsync.execute(response.getJSONArray("messages"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    chatApiListener.onFailure(e.toString());
                }
            }

            @Override
            public void onFailure(String message) {
                chatApiListener.onFailure(message);
            }
        });
    }

    /**
     * Отправляем сообщение текстовое
     * @param chatId id чата
     * @param text текст сообщения
     * @param chatApiListener листенер
     */
    public void sendMessage(int chatId, String text, final ChatApiListener chatApiListener){
        RequestParams params = new RequestParams();
        params.put("text", text);
        params.put("chatId", chatId);
        // Text and file messages share the send-message action and the same response handling.
        // Only the "text" or "file" parameter differs.
        sendRequest(REQUEST_TYPE_POST, API_CONTROLLER_CHAT + API_ACTION_SEND_MESSAGE_MESSAGES, params, new BaseApiListener() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    // The sent message is read back from the "message" object. A missing or
                    // malformed object goes to onFailure, and onMessageSent is not called.
                    Message message = JsonParser.parseEntityFromJson(response.getJSONObject("message"), Message.class);
                    chatApiListener.onMessageSent(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    chatApiListener.onFailure(e.toString());
                }
            }

            @Override
            public void onFailure(String message) {
                chatApiListener.onFailure(message);
            }
        });
    }

    /**
     * Отправка файла
     * @param chatId id чата
     * @param file файл
     * @param chatApiListener листенер
     */
    public void sendMessage(int chatId, File file, final ChatApiListener chatApiListener){
        RequestParams params = new RequestParams();
        try {
            params.put("file", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        params.put("chatId", chatId);
        // Same action and reply handling as the text overload, so a listener cannot tell from the
        // callback which overload was used.
        sendRequest(REQUEST_TYPE_POST, API_CONTROLLER_CHAT + API_ACTION_SEND_MESSAGE_MESSAGES, params, new BaseApiListener() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    Message message = JsonParser.parseEntityFromJson(response.getJSONObject("message"), Message.class);
                    chatApiListener.onMessageSent(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    chatApiListener.onFailure(e.toString());
                }
            }

            @Override
            public void onFailure(String message) {
                chatApiListener.onFailure(message);
            }
        });
    }

    /**
     * Открыываем чат с другим пользователем по его id
     * @param anotherUserId id пользователя
     * @param chatApiListener листенер
     */
    public void getChatWithUser(int anotherUserId, final ChatApiListener chatApiListener){
        RequestParams params = new RequestParams();
        params.put("anotherUserId", anotherUserId);
        sendRequest(REQUEST_TYPE_POST, API_CONTROLLER_CHAT + "chat-with-user", params, new BaseApiListener() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    // The chat comes back under "chat" and is delivered through onChatLoaded, the
                    // same callback loadChat uses.
                    Chat chat = JsonParser.parseEntityFromJson(response.getJSONObject("chat"), Chat.class);
                    chatApiListener.onChatLoaded(chat);
                } catch (JSONException e) {
                    e.printStackTrace();
                    chatApiListener.onFailure(e.toString());
                }
            }

            @Override
            public void onFailure(String message) {
                chatApiListener.onFailure(message);
            }
        });
    }

    /**
     * Отмечаем сообщения прочитаными
     * @param ids список id
     * @param chatApiListener листенер
     */
    public void markMessages(ArrayList<String> ids, final ChatApiListener chatApiListener){
        RequestParams params = new RequestParams();
        // The ids are wrapped in a JSONArray so "messageIds" goes as a single array value. An
        // empty list sends an empty array.
        String[] array = ids.toArray(new String[ids.size()]);
        params.put("messageIds", new JSONArray(Arrays.asList(array)));
        sendRequest(REQUEST_TYPE_POST, API_CONTROLLER_CHAT + API_ACTION_MARK_MESSAGES, params, new BaseApiListener() {

            // Whether the reply is a JSON object or empty, the caller receives the same onSuccess;
            // nothing from the body is read.
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                chatApiListener.onSuccess();
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                chatApiListener.onSuccess();
            }

            @Override
            public void onFailure(String message) {
                chatApiListener.onFailure(message);
            }
        });
    }

    /**
     * Число непрочитаных сообщений в чате
     * @param chatId id чата
     * @param onChatListLoadListener листенер
     */
    public void getChatUnreadMessagesCount(int chatId, final OnChatListLoadListener onChatListLoadListener){
        // Results go to OnChatListLoadListener, not ChatApiListener, so failures arrive through
        // onError instead of onFailure.
        RequestParams params = new RequestParams();
        params.put("chatId", chatId);
        sendRequest(REQUEST_TYPE_POST, API_CONTROLLER_CHAT + API_ACTION_GET_UNREAD_MESSAGES, params, new BaseApiListener() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                int count;
                try {
                    // The per-chat count is read from "count", while the all-chats call reads
                    // "unreadMessagesCount". A missing key goes to onError with the exception
                    // text.
                    count = (int) response.get("count");
                    onChatListLoadListener.onUnreadMessagesGot(count);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onChatListLoadListener.onError(e.toString());
                }
            }

            @Override
            public void onFailure(String message) {
                onChatListLoadListener.onError(message);
            }
        });
    }

    /**
     * Все непрочитаные сообщения
     * @param onChatListLoadListener листенер
     */
    public void getUnreadMessagesCount(final OnChatListLoadListener onChatListLoadListener) {

        // Same action as the per-chat count but with no chatId. The reply key differs, so the two
        // parsers must not be merged blindly.
        sendRequest(REQUEST_TYPE_GET, API_CONTROLLER_CHAT + API_ACTION_GET_UNREAD_MESSAGES, new RequestParams(), new BaseApiListener() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                int count;
                try {
                    count = (int) response.get("unreadMessagesCount");
                    onChatListLoadListener.onUnreadMessagesGot(count);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onChatListLoadListener.onError(e.toString());
                }
            }

            @Override
            public void onFailure(String message) {
                onChatListLoadListener.onError(message);
            }
        });
    }

    /**
     * Удаление пользователем (только свое СООБЩЕНИЕ) из чата конкретного
     * @param messageId id сообщения
     * @param listener листенер
     */
    public void deleteMessageFromMyChat(int messageId, final ChatApiListener listener) {
        RequestParams params = new RequestParams();
        params.put("messageId", messageId);
        // Message deletion uses its own controller path, not API_CONTROLLER_CHAT.
        sendRequest(REQUEST_TYPE_POST,  "common/message/delete-my-message", params, new BaseApiListener() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    // Only "success": true counts as deleted. False and a missing field both give
                    // the same fixed failure text, so the caller cannot tell them apart.
                    boolean success = (boolean) response.get("success");
                    if (success) {
                        listener.onMessageDeleted();
                    } else {
                        listener.onFailure("Не удалось удалить сообщение");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure("Не удалось удалить сообщение");
                }
            }

            @Override
            public void onFailure(String message) {
                listener.onFailure(message);
            }
        });
    }

    /**
     * Удаление у всех участников чата
     * @param messageId id сообщения
     * @param listener листенер
     */
    public void deleteMessageEveryWhere(int messageId, final ChatApiListener listener) {
        RequestParams params = new RequestParams();
        params.put("messageId", messageId);
        // Same reply contract as deleteMessageFromMyChat; only the endpoint differs.
        sendRequest(REQUEST_TYPE_POST,  "common/message/delete-everywhere", params, new BaseApiListener() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    boolean success = (boolean) response.get("success");
                    if (success) {
                        listener.onMessageDeleted();
                    } else {
                        listener.onFailure("Не удалось удалить сообщение");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure("Не удалось удалить сообщение");
                }
            }

            @Override
            public void onFailure(String message) {
                listener.onFailure(message);
            }
        });
    }

    /**
     * Удаление чата
     * @param chatId id чата
     * @param listener листенер
     */
    public void deleteChat(int chatId, final ChatApiListener listener) {

        RequestParams params = new RequestParams();
        params.put("chatId",chatId);
        sendRequest(REQUEST_TYPE_POST, API_CONTROLLER_CHAT + "delete", params, new BaseApiListener() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // Deletion is judged only by the presence of a "chat" key; its contents are never
                // read. Success goes to the generic onSuccess, not onMessageDeleted.
                if (response.has("chat")) {
                    listener.onSuccess();
                } else {
                    listener.onFailure("Не удалось удалить чат");
                }
            }

            @Override
            public void onFailure(String message) {
                listener.onFailure(message);
            }
        });
    }

    /**
     * Удаление всех сообщений пользователя(только пользователя) в чате
     * @param chatId id чата
     * @param listener листенер
     */
    public void deleteMessagesFromMyChat(int chatId, final ChatApiListener listener) {
        RequestParams params = new RequestParams();
        params.put("chatId",chatId);
        sendRequest(REQUEST_TYPE_POST, API_CONTROLLER_CHAT + "clear-chat", params, new BaseApiListener() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    // Same "success" flag rule as the message deletions, but a true result is
                    // reported through onMyMessagesClear.
                    boolean success = (boolean) response.get("success");
                    if (success) {
                        listener.onMyMessagesClear();
                    } else {
                        listener.onFailure("Не удалось очистить историю чата");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure("Не удалось очистить историю чата");
                }
            }

            @Override
            public void onFailure(String message) {
                listener.onFailure(message);
            }
        });
    }

    /**
     * Получаем чат по id
     * @param chatId id чата
     * @param listener листенер
     */
    public void loadChat (int chatId, final ChatApiListener listener) {

        RequestParams params = new RequestParams();
        params.put("chatId", chatId);
        sendRequest(REQUEST_TYPE_GET, API_CONTROLLER_CHAT + "chat-details", params, new BaseApiListener() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    // Delivered through onChatLoaded like getChatWithUser, so a listener shared by
                    // both calls receives chats from either.
                    Chat chat = JsonParser.parseEntityFromJson(response.getJSONObject("chat"), Chat.class);
                    listener.onChatLoaded(chat);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(e.toString());
                }
            }

            @Override
            public void onFailure(String message) {
                listener.onFailure(message);
            }
        });
    }
}
