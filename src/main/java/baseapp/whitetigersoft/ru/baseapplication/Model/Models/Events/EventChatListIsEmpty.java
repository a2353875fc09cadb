/*
 * Event with no data, signalling that the chat list is empty.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Models.Events;

public class EventChatListIsEmpty {

    public EventChatListIsEmpty() {
    }
}
