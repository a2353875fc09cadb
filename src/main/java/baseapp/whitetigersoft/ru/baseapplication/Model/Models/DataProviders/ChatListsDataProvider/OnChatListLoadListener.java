/*
 * Base callback for chat list loading with empty methods, so a subclass overrides only what it
 * needs.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Models.DataProviders.ChatListsDataProvider;

import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Chat.Chat;

import java.util.ArrayList;

public class OnChatListLoadListener {
    public void onChatListLoaded(ArrayList<Chat> chats){

    }

    public void onChatListLoaded(){

    }

    public void onError(String msg){

    }

    public void onUnreadMessagesGot(int unreadMessagesCount){

    }
}
