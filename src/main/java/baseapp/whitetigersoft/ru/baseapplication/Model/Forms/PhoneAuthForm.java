/*
 * Two-step phone login. getAuthCode asks the server to send a code to the cleaned-up phone number.
 * submit sends that number with the entered code and, on success, stores the returned access token
 * on the app user. Server errors are added to the form's errors before the listener's onFailure is
 * called.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Forms;

import baseapp.whitetigersoft.ru.baseapplication.Model.Api.AuthApi.OnCodeAuthListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.AuthApi.onAuthListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhoneAuthForm extends BaseForm {
    private String phone;
    private String code;

    public String getPhone() {
        return phone;
    }

    // Keeps only '+' and digits
    public void setPhone(String phone) {
        // Each character is kept only if it appears in allowedSigns. For example, "+7 (912)
        // 345-67-89" becomes "+79123456789".
        String phoneFormat = "";
        List<Character> allowedSigns = new ArrayList<Character>(Arrays.asList('+','0','1','2','3','4','5','6','7','8','9'));

        for(int i=0; i<phone.length(); i++) {
            char symbol = phone.charAt(i);
            Integer ifExist = allowedSigns.indexOf(symbol);
            phoneFormat += ifExist != -1 ? String.valueOf(symbol) : "";
        }
        this.phone = phoneFormat;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    private Boolean validatePhone(){
        super.validate();
        return true;
    }

    @Override
    public Boolean validate(){
        super.validate();
        return true;

    }

    /**
     * Call setPhone first; the request uses the stored, filtered number.
     */
    public void getAuthCode(final FormListener formListener){
        if (!validatePhone()){
            formListener.onFailure();
            return;
        }
        App.getInstance().getApi().getAuthApi().getCode(phone, new OnCodeAuthListener(){

            @Override
            public void onSuccess() {
                formListener.onSuccess();
            }

            @Override
            public void onFailure(String msg) {
                addError(msg);
                formListener.onFailure();
            }

        });
    }

    /**
     * Relies on getAuthCode having been called and setCode holding the code the user received.
     */
    public void submit(final FormListener formListener){
        if (!validate()){
            formListener.onFailure();
            return;
        }

        App.getInstance().getApi().getAuthApi().authByPhone(phone, code, new onAuthListener(){
            @Override
            public void onAuthSuccess(String token) {
                // The token is stored before onSuccess, so the listener already sees an
                // authenticated user.
                App.getInstance().getAppUser().setAccessToken(token);
                formListener.onSuccess();
            }

            @Override
            public void onFailure(String msg) {
                addError(msg);
                formListener.onFailure();
            }
        });
    }
}
