package baseapp.whitetigersoft.ru.baseapplication.Model.Forms;

import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ApiListener.BaseApiListener;

/**
 * Forms only call its argument-less onSuccess() and onFailure().
 */
public class FormListener extends BaseApiListener {
}
