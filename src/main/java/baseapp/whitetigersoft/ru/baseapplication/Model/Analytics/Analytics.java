/*
 * Wraps one shared FirebaseAnalytics handle behind a process-wide singleton and holds the
 * event-name strings callers pass to it. createInstance must run once with a Context before
 * getInstance is used; after that, every logByEvent call forwards straight to Firebase. The
 * constants are grouped by kind: screen opens, button touches, completed events, and the
 * pro-account purchase pair.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {
    /**
     * Static, so it is shared by every caller; it stays null until createInstance runs.
     */
    private static Analytics instance;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Event names passed to logByEvent as the first argument.
     */
    public static final String OPEN_AUTH_SCREEN = "open_auth_screen";
    public static final String OPEN_REGISTRATION_SCREEN = "open_registration_screen";
    public static final String OPEN_SPECIALIST_REGISTRATION_SCREEN = "open_specialist_registration_screen";
    public static final String OPEN_REQUEST_DETAILS_SCREEN_BY_SPECIALIST = "open_request_details_screen_by_spec";
    public static final String OPEN_PUBLISH_NEW_REQUESTS_SCREEN = "open_publish_new_request_screen";

    public static final String BUTTON_REGISTRATION_TOUCHED = "button_registration_touched";
    public static final String BUTTON_LOGIN_TOUCHED = "button_login_touched";
    public static final String BUTTON_SPECIALIST_REGISTRATION_TOUCHED = "button_specialist_registration_touched";
    public static final String BUTTON_SMS_TOUCHED = "button_send_sms_touched";
    public static final String BUTTON_PUBLISH_NEW_REQUEST_TOUCHED = "button_publish_new_request_touched";
    public static final String BUTTON_RESPOND_TOUCHED = "button_respond_touched";
    public static final String BUTTON_START_REQUEST_IMPLEMENTATION_TOUCHED = "button_start_request_impl_touched";
    public static final String BUTTON_FINISH_REQUEST_IMPLEMENTATION_TOUCHED = "button_finish_request_impl_touched";

    public static final String EVENT_AUTH = "event_auth";
    public static final String EVENT_REGISTRATION = "event_registration";
    public static final String EVENT_SPECIALIST_REGISTRATION = "event_specialist_registration";
    public static final String EVENT_SEND_SMS = "event_send_sms";
    public static final String EVENT_PUBLISH_NEW_REQUEST = "event_publish_new_request";
    public static final String EVENT_REQUEST_RESPOND = "event_request_respond";
    public static final String EVENT_REQUEST_IMPLEMENTATION_STARTED = "event_request_implementation_started";
    public static final String EVENT_REQUEST_IMPLEMENTATION_FINISHED = "event_request_implementation_finished";

    public static final String TRY_TO_PURCHASE_PRO_ACCOUNT = "try_to_purchase_pro_account";
    public static final String EVENT_PRO_ACCOUNT_PURCHASE = "event_pro_account_purchase";

    /**
     * Private, so instances come only from createInstance.
     */
    private Analytics(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Replaces any earlier instance, so a second call swaps the Firebase handle that later
     * getInstance calls return.
     */
    public static void createInstance(Context context) {
        instance = new Analytics(context);
    }

    /**
     * Returns null if createInstance has not been called yet, so callers that skip that step get a
     * NullPointerException on their first log.
     */
    public static Analytics getInstance() {
        return instance;
    }

    /**
     * Passes a null Bundle, so the event is recorded with no parameters.
     */
    public void logByEvent(String event) {
        this.firebaseAnalytics.logEvent(event, null);
    }

    /**
     * Forwards the Bundle unchanged; the parameter names and values inside it are chosen by the
     * caller.
     */
    public void logByEvent(String event, Bundle params) {
        this.firebaseAnalytics.logEvent(event, params);
    }
}
