/*
 * Wraps one deleted Message in a public field that receivers read directly.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Models.Events;

import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Chat.Message;

/**
 * A message deleted on the server.
 */
public class EventMessageDeleted {

    public Message message;

    public EventMessageDeleted(Message message) {
        this.message = message;
    }
}
