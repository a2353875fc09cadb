/*
 * Root callback with empty no-argument success and failure handlers that subclasses override.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model;

public class BaseListener {
    public void onSuccess() {

    }

    public void onFailure() {

    }
}
