/*
 * Carries no data; only the class itself tells receivers what happened.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Models.Events;

public class ConnectionLostEvent {

    public ConnectionLostEvent() {
    }
}
