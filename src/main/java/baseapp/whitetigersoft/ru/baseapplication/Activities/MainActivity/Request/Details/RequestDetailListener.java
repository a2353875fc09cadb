/*
 * Lists the actions a request detail row can report. Every method has an empty body, so a caller
 * overrides only the ones it handles and the rest do nothing.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Request.Details;

import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Specialist;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.User;

public class RequestDetailListener {
    public void onRequestRespondClicked() {
    }

    public void onRequestBeginClicked() {
    }

    public void onRequestFinishClicked() {
    }

    public void showLocation() {
    }

    public void onRequestCancelClicked() {
    }

    public void openSpecialistProfile(int specialistId){}

    public void openSpecialistProfile(Specialist specialist){}

    public void openClientProfile(User user) {
    }

    public void onSpecialistChosen(Integer specialistId) {
    }

    public void openChat(int specialistId) {
    }
}
