/*
 * Event marking an updated request, with a flag that asks to select the my-requests menu item.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Models.Events;

public class EventRequestUpdated {

    public boolean selectMyRequestsMenuItem;

    public EventRequestUpdated(boolean selectMyRequestsMenuItem) {
        this.selectMyRequestsMenuItem = selectMyRequestsMenuItem;
    }
}
