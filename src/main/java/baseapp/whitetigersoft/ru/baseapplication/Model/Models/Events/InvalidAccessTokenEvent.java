package baseapp.whitetigersoft.ru.baseapplication.Model.Models.Events;

/**
 * Posted when the server rejects the access token. The message is the server's error text.
 */
public class InvalidAccessTokenEvent {

    private String message;

    public InvalidAccessTokenEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
