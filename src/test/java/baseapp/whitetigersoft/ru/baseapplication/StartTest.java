/*
 * Runs the sign-in and setup paths through the real screens. A known phone reaches the request
 * list, and a new one is held on profile editing. A country picked from the filtered list sets the
 * auth screen's phone code, and a failed splash load offers a retry. The shared sign-in helper
 * first checks that a wrong code is refused.
 */
package baseapp.whitetigersoft.ru.baseapplication;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import baseapp.whitetigersoft.ru.baseapplication.Activities.AuthActivity.AuthActivity;
import baseapp.whitetigersoft.ru.baseapplication.Activities.ChooseCountryActivity.ChooseCountryActivity;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.MainActivity;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Profile.EditProfileFragment.EditProfileFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Request.RequestListFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.SplashActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

    private MainActivity signInThroughScreens(String phone) throws Exception {
        SplashActivity splash = start(SplashActivity.class, new Intent());
        waitFor(() -> splash.isFinishing());
        AuthActivity auth = next(splash, AuthActivity.class);
        ((EditText) auth.findViewById(R.id.auth_phone)).setText(phone);
        auth.findViewById(R.id.auth_send_code).performClick();
        waitFor(() -> shown(auth.findViewById(R.id.auth_code)));

        ((EditText) auth.findViewById(R.id.auth_code)).setText("0000" + server.lastCode(phone));
        auth.findViewById(R.id.auth_sign_in).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Wrong code", ShadowToast.getTextOfLatestToast());

        ((EditText) auth.findViewById(R.id.auth_code)).setText(server.lastCode(phone));
        auth.findViewById(R.id.auth_sign_in).performClick();
        waitFor(() -> auth.isFinishing());
        return next(auth, MainActivity.class);
    }

    @Test
    public void signInReachesMyRequests() throws Exception {
        MainActivity main = signInThroughScreens("+15550100001");
        // The known phone lands on the request list fragment with its title shown.
        waitFor(() -> currentFragment(main) instanceof RequestListFragment);
        waitFor(() -> showsText(main, R.string.string_title_my_requests));
    }

    @Test
    public void newUserIsLockedIntoRegistration() throws Exception {
        MainActivity main = signInThroughScreens("+15550109999");
        // This phone gets the profile editing fragment instead of the request list.
        waitFor(() -> currentFragment(main) instanceof EditProfileFragment);
    }

    @Test
    public void chosenCountrySetsThePhoneCode() throws Exception {
        SplashActivity splash = start(SplashActivity.class, new Intent());
        waitFor(() -> splash.isFinishing());
        AuthActivity auth = next(splash, AuthActivity.class);
        auth.findViewById(R.id.auth_country).performClick();
        ChooseCountryActivity choose = next(auth, ChooseCountryActivity.class);
        RecyclerView list = choose.findViewById(R.id.recycler_view);
        // Waiting for more than one country first means the later count of one proves the search
        // filtered the list.
        waitFor(() -> list.getAdapter().getItemCount() > 1);

        SearchView search = (SearchView) ((Toolbar) choose.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // False only changes the text, so filtering must follow typing, not a submit.
        search.setQuery("Germ", false);
        // The child count is checked too, so the filtered row is laid out before getChildAt(0) is
        // clicked.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        assertTrue(choose.isFinishing());

        // Robolectric does not return results by itself, so the pending request is taken from auth
        // and the chooser's result code and intent are handed back to it.
        ShadowActivity.IntentForResult request = shadowOf(auth).getNextStartedActivityForResult();
        shadowOf(auth).receiveResult(request.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        // +49 is Germany's dialling code.
        assertTrue(text(auth, R.id.auth_country).contains("+49"));
    }

    @Test
    public void failedConfigLoadOffersRetry() throws Exception {
        // Stopping the server before the splash starts makes its config load fail.
        server.stop();
        SplashActivity splash = start(SplashActivity.class, new Intent());
        waitFor(() -> shown(splash.findViewById(R.id.splash_retry)));
        assertFalse(splash.isFinishing());

        server = StubServer.start();
        splash.findViewById(R.id.splash_retry).performClick();
        waitFor(() -> splash.isFinishing());
        next(splash, AuthActivity.class);
    }
}
