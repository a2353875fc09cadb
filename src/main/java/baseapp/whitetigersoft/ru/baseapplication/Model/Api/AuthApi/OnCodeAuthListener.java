/*
 * Callback for the SMS-code request; it uses only the inherited handlers.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Api.AuthApi;

import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ApiListener.BaseApiListener;

public class OnCodeAuthListener extends BaseApiListener {
}
