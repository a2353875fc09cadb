/*
 * Drives the app from splash through phone sign-in to the main screen with its menu open, saving a
 * PNG at each stage. Each step waits for the screen it leaves to finish before taking the next,
 * and each shot follows a wait for the state it records.
 */
package baseapp.whitetigersoft.ru.baseapplication;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import baseapp.whitetigersoft.ru.baseapplication.Activities.AuthActivity.AuthActivity;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.MainActivity;
import baseapp.whitetigersoft.ru.baseapplication.Activities.SplashActivity;

/**
 * The start (README): launches the launcher activity under Robolectric against the backend
 * stand-in, signs in with a phone and the code the stand-in sent, reaches the main screen and
 * writes a PNG of each screen under target/screens/. Run with `mvn test -Dtest=StartApp`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void run() throws Exception {
        String phone = "+15550100001";
        SplashActivity splash = start(SplashActivity.class, new Intent());
        shoot(splash, "1-splash");
        // Splash hands over by finishing, so the auth screen is fetched only after that.
        waitFor(() -> splash.isFinishing());

        AuthActivity auth = next(splash, AuthActivity.class);
        ((EditText) auth.findViewById(R.id.auth_phone)).setText(phone);
        auth.findViewById(R.id.auth_send_code).performClick();
        // The code field is waited on only after the send click, since it shows once a code is
        // requested.
        waitFor(() -> shown(auth.findViewById(R.id.auth_code)));
        ((EditText) auth.findViewById(R.id.auth_code)).setText(server.lastCode(phone));
        shoot(auth, "2-auth");
        auth.findViewById(R.id.auth_sign_in).performClick();
        waitFor(() -> auth.isFinishing());

        MainActivity main = next(auth, MainActivity.class);
        waitFor(() -> showsText(main, R.string.string_title_my_requests));
        shoot(main, "3-my-requests");
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // False opens the drawer without animation, so the open state can be reached without
        // stepping animation frames.
        drawer.openDrawer(GravityCompat.START, false);
        waitFor(() -> drawer.isDrawerOpen(GravityCompat.START));
        shoot(main, "4-menu");
    }

    private void shoot(Activity activity, String name) throws Exception {
        waitFor(() -> true);
        View view = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size at four bytes per pixel; a zero width or
        // height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
