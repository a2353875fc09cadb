/*
 * Callback whose default onRequestUpdate ignores the value it receives.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Utils;

public class OnMakeRequestListener {
    public void onRequestUpdate(String initData) {
    }
}
