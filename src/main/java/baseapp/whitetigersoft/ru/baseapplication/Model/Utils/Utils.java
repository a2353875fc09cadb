/*
 * Small static helpers: string storage in the default SharedPreferences, a connectivity check, and
 * a snackbar shown on the view's own thread.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.view.View;

public class Utils {

    /**
     * Returns "" for a missing or null value, never null.
     */
    public static String getStringFromSharedPreferences(String key, Context context) {
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
        return value == null ? "" : value;
    }

    public static void setStringToSharedPreferences(String key, String value, Context context) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following read through getStringFromSharedPreferences sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean hasInternetConnection(ConnectivityManager connectivityManager) {
        // A missing manager and a missing or disconnected active network all count as offline.
        if (connectivityManager == null) return false;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Shows the snackbar on the view's thread, so it may be called from any thread.
     */
    public static void showSnackbar(final View view, final String message) {
        if (view == null) return;
        view.post(new Runnable() {
            @Override
            public void run() {
                // A null message is shown as empty text.
                Snackbar.make(view, message == null ? "" : message, Snackbar.LENGTH_LONG).show();
            }
        });
    }
}
