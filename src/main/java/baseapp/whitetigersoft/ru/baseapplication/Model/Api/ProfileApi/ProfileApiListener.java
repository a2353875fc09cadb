/*
 * Callback base handed to the ProfileApi methods; every method has an empty body, so a caller
 * overrides only what it expects. The two onProfileLoad overloads separate a user profile with its
 * topic from a specialist profile, and the success and failure callbacks come from
 * BaseApiListener.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Api.ProfileApi;

import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ApiListener.BaseApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.AppConfig;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Country;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.CustomFile;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Specialist;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.User;

import java.util.ArrayList;

public class ProfileApiListener extends BaseApiListener {
    public void onPhoneChange(boolean success) {}
    public void onProfileLoad(User user, String topic) {}
    public void onProfileLoad(Specialist specialist) {}

    public void onCountriesLoad(ArrayList<Country> result) {}
    public void onProfileSave(User result) {}
    public void onPhotoFileLoaded(CustomFile file) {};
    public void onAppConfigLoad(AppConfig appConfig) {};
    public void onAllPhotosLoaded() {}
}
