/*
 * Event that carries a chat id and how many of its messages were read, for updating the unread
 * count.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Models.Events;

public class EventUpdateUnreadMessagesCount {

    public int chatId;
    public int readMessagesQuantity;

    public EventUpdateUnreadMessagesCount(int chatId, int readMessagesQuantity) {
        this.chatId = chatId;
        this.readMessagesQuantity = readMessagesQuantity;
    }
}
