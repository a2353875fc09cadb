/*
 * Callback for login requests, adding one handler that receives the access token.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Api.AuthApi;

import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ApiListener.BaseApiListener;

public class onAuthListener extends BaseApiListener {

    public void onAuthSuccess(String token) {

    }
}
