package baseapp.whitetigersoft.ru.baseapplication;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import baseapp.whitetigersoft.ru.baseapplication.Activities.AuthActivity.AuthActivity;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.MainActivity;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Profile.EditProfileFragment.EditProfileFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Request.RequestListFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.SplashActivity;

import static org.junit.Assert.assertEquals;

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
        waitFor(() -> currentFragment(main) instanceof RequestListFragment);
        waitFor(() -> showsText(main, R.string.string_title_my_requests));
    }

    @Test
    public void newUserIsLockedIntoRegistration() throws Exception {
        MainActivity main = signInThroughScreens("+15550109999");
        waitFor(() -> currentFragment(main) instanceof EditProfileFragment);
    }
}
