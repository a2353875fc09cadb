package baseapp.whitetigersoft.ru.baseapplication.Model.Api.ChatApi;

import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ApiListener.BaseApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Chat.Chat;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Chat.Message;

import java.util.List;

/**
 * Every callback is an empty default, so a caller overrides only the ones its request can fire and
 * the rest are silently ignored.
 */
public class ChatApiListener extends BaseApiListener {
    public void onMessageDeleted(){}

    public void onMyMessagesClear(){}

    public void onChatLoaded(Chat chat) {}

    public void onChatListLoaded(List<Chat> chatList){}

    public void onMesssagesListLoaded(List<Message> messageList){}

    public void onMessageSent(Message message){}
}
