/*
 * Runs phone sign-in in two steps that share one PhoneAuthForm. sendCode fills the form's phone
 * from the chosen country's code plus the typed number and asks for an SMS code. Only after that
 * succeeds are the code field and the sign-in button shown. signIn then puts the typed code into
 * the same form and submits it. The country comes back from ChooseCountryActivity through
 * onActivityResult and stays in a field that later sendCode calls read. After a code is sent, the
 * send button is disabled until resendTimer's listener turns it back on; onDestroy cancels the
 * timer.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.AuthActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import baseapp.whitetigersoft.ru.baseapplication.Activities.ChooseCountryActivity.ChooseCountryActivity;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.MainActivity;
import baseapp.whitetigersoft.ru.baseapplication.Model.Analytics.Analytics;
import baseapp.whitetigersoft.ru.baseapplication.Model.BaseActivity.BaseActivity;
import baseapp.whitetigersoft.ru.baseapplication.Model.Forms.FormListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Forms.PhoneAuthForm;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Country;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.CountDownTimer;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.OnMakeRequestListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomButton;
import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomEditText;
import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomTextView;
import baseapp.whitetigersoft.ru.baseapplication.R;

/**
 * Phone sign-in: country (phone code), phone number, SMS code. On success the token is stored by
 * PhoneAuthForm and MainActivity opens in a new task.
 */
public class AuthActivity extends BaseActivity {

    /**
     * Matched in onActivityResult to tell the country picker's result apart from any other.
     */
    private static final int CHOOSE_COUNTRY_REQUEST_CODE = 1;
    /**
     * How long "send code" stays disabled after a code was sent.
     */
    private static final long RESEND_LOCK_TIME = 60000;

    /**
     * One form serves both steps, so the phone set by sendCode is still in it when signIn submits
     * the code, and its errors are read after each failure.
     */
    private PhoneAuthForm form = new PhoneAuthForm();
    /**
     * Null until the picker returns a country; while null, getPhoneCode yields "" and no country
     * extra is sent to the picker.
     */
    private Country country;
    private CountDownTimer resendTimer;

    private CustomTextView textViewCountry;
    private CustomEditText editTextPhone;
    private CustomButton buttonSendCode;
    private CustomEditText editTextCode;
    private CustomButton buttonSignIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        setTitle(getString(R.string.auth_title));
        Analytics.getInstance().logByEvent(Analytics.OPEN_AUTH_SCREEN);

        textViewCountry = findViewById(R.id.auth_country);
        editTextPhone = findViewById(R.id.auth_phone);
        buttonSendCode = findViewById(R.id.auth_send_code);
        editTextCode = findViewById(R.id.auth_code);
        buttonSignIn = findViewById(R.id.auth_sign_in);

        textViewCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AuthActivity.this, ChooseCountryActivity.class);
                if (country != null) {
                    // Only added once a country has been chosen; the first open of the picker
                    // carries no extra.
                    intent.putExtra("country", country);
                }
                startActivityForResult(intent, CHOOSE_COUNTRY_REQUEST_CODE);
            }
        });
        buttonSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCode();
            }
        });
        buttonSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });

        // The listener only re-enables the send button; sendCode's success starts the lock with
        // restart() and onDestroy cancels it.
        resendTimer = new CountDownTimer(RESEND_LOCK_TIME, RESEND_LOCK_TIME, new OnMakeRequestListener() {
            @Override
            public void onRequestUpdate(String value) {
                buttonSendCode.setEnabled(true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHOOSE_COUNTRY_REQUEST_CODE && resultCode == RESULT_OK) {
            // The picker hands the Country back under the same "country" key used when starting
            // it.
            country = data.getParcelableExtra("country");
            // A country stored with code "7" or "+7" is shown as its name followed by " +7".
            textViewCountry.setText(country.getName() + " " + getPhoneCode());
        }
    }

    /**
     * The country's code with exactly one leading '+', or "" when no country is chosen (the number
     * is then sent as typed).
     */
    private String getPhoneCode() {
        if (country == null) {
            return "";
        }
        // Any '+' is stripped before one is prepended, so "44" and "+44" both give "+44".
        return "+" + country.getPhoneCode().replace("+", "");
    }

    private void sendCode() {
        Analytics.getInstance().logByEvent(Analytics.BUTTON_SMS_TOUCHED);
        hideKeyboard();
        // For example, code "+7" and typed "9001234567" give "+79001234567"; with no country the
        // typed text is sent unchanged.
        form.setPhone(getPhoneCode() + editTextPhone.getText().toString());
        showProgressBar();
        form.getAuthCode(new FormListener() {
            @Override
            public void onSuccess() {
                hideProgressBar();
                Analytics.getInstance().logByEvent(Analytics.EVENT_SEND_SMS);
                // The code field and sign-in button appear only once a code has been sent.
                editTextCode.setVisibility(View.VISIBLE);
                buttonSignIn.setVisibility(View.VISIBLE);
                // Locks resending until the timer's listener from onCreate enables the button
                // again.
                buttonSendCode.setEnabled(false);
                resendTimer.restart();
            }

            @Override
            public void onFailure() {
                hideProgressBar();
                // Shows the first error the form recorded for this attempt.
                showToast(form.getFirstError());
            }
        });
    }

    private void signIn() {
        Analytics.getInstance().logByEvent(Analytics.BUTTON_LOGIN_TOUCHED);
        hideKeyboard();
        // Only the code is set here; the phone is the one sendCode put into the form.
        form.setCode(editTextCode.getText().toString());
        showProgressBar();
        form.submit(new FormListener() {
            @Override
            public void onSuccess() {
                hideProgressBar();
                Analytics.getInstance().logByEvent(Analytics.EVENT_AUTH);
                Intent intent = new Intent(AuthActivity.this, MainActivity.class);
                // NEW_TASK with CLEAR_TASK removes this screen and everything under it, so Back
                // from MainActivity does not return to sign-in.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure() {
                hideProgressBar();
                showToast(form.getFirstError());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so its listener does not touch the button of a destroyed activity.
        resendTimer.cancel();
    }
}
