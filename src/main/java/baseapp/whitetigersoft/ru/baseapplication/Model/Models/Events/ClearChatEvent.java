/*
 * Event object carrying the id of the chat to clear.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Models.Events;

public class ClearChatEvent {

    public int chatId;

    public ClearChatEvent(int chatId) {
        this.chatId = chatId;
    }
}
