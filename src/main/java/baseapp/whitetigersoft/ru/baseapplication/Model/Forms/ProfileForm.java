/*
 * Edits the user's name and avatar. validate accepts either a newly picked image file or an
 * existing image URL, and the name must be non-empty. submit sends the name and file to the
 * profile API and, on success, replaces the app's current user with the one returned.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Forms;

import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ProfileApi.ProfileApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.User;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.StringHelper;

import java.io.File;

public class ProfileForm extends BaseForm {
    private String personName;
    private File personImage;
    private String personImageUrl;

    public String getPersonImageUrl() {
        return personImageUrl;
    }

    public void setPersonImageUrl(String personImageUrl) {
        this.personImageUrl = personImageUrl;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public File getPersonImage() {
        return personImage;
    }

    public void setPersonImage(File personImage) {
        this.personImage = personImage;
    }

    @Override
    public Boolean validate(){
        super.validate();
        // The avatar check runs first, so when both fields are missing only the avatar error is
        // added.
        if(personImage == null && StringHelper.isEmpty(personImageUrl)) {
            addError("Выберите аватар пользователя");
            return false;
        }
        if(personName.length()==0) {
            addError("Заполните имя пользователя");
            return false;
        }
        return true;
    }

    public void submit(final FormListener formListener){
        if (!validate()){
            formListener.onFailure();
            return;
        }
        final ProfileForm form = this;
        // Only the image file is sent. When just an existing URL is set, personImage is null here.
        App.getInstance().getApi().getProfileApi().saveProfile(personName,personImage,new ProfileApiListener(){
            @Override
            public void onProfileSave(User user) {
                // The app user is updated before success is reported, so the listener sees the
                // saved profile.
                App.getInstance().getAppUser().setUser(user);
                formListener.onSuccess();
            }

            @Override
            public void onFailure(String msg) {
                form.addError(msg);
                formListener.onFailure();
            }
        });
    }
}
