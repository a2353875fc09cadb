package baseapp.whitetigersoft.ru.baseapplication.Model.Api.TokenApi;

import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ApiListener.BaseApiListener;

/**
 * Adds nothing of its own. pushToken and deleteToken call only onSuccess() and onFailure(String)
 * on it.
 */
public class OnPushTokenListener extends BaseApiListener {
}
