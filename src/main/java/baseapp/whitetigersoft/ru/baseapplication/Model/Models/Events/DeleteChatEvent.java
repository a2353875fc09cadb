/*
 * Event object carrying the id of the chat to delete.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Models.Events;

public class DeleteChatEvent {

    public int chatId;

    public DeleteChatEvent(int chatId) {
        this.chatId = chatId;
    }
}
