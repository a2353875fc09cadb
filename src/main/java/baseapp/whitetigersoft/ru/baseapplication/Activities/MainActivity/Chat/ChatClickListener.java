package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Chat;

import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Chat.Message;

/**
 * Taps on chat messages. Every callback is an empty no-op, so subclasses override only the ones
 * they use.
 */
public class ChatClickListener {
    /**
     * An image message was tapped; url is the image's address.
     */
    public void onImageClick(String url) {
    }

    /**
     * A message was long-pressed. message may be null.
     */
    public void onItemLongClicked(Message message) {
    }

    /**
     * A text message was tapped.
     */
    public void onItemClicked() {
    }
}
