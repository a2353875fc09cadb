package baseapp.whitetigersoft.ru.baseapplication.Model.Models.Events;

import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Chat.Message;

/**
 * A message that arrived or was sent.
 */
public class EventNewMessage {

    public Message message;

    public EventNewMessage(Message message) {
        this.message = message;
    }
}
