/*
 * Click callbacks with empty bodies; subclasses override only what they handle.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity;

public class MainMenuClickListener {

    public void onEditProfileClicked() {
    }
    public void onBuyProStatusClicked(){}
    public void onMenuItemClicked(int position) {
    }

}
