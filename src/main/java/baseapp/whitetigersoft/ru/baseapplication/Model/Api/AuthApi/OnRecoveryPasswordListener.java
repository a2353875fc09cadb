/*
 * Callback for password restore, adding one handler for the server's success flag.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Api.AuthApi;

import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ApiListener.BaseApiListener;

public class OnRecoveryPasswordListener extends BaseApiListener {

    /**
     * Receives the boxed success value read from the reply.
     */
    public void onRecoveryPasswordSuccess(Boolean isSentEmail) {

    }
}
