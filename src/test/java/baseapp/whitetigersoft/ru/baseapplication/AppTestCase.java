package baseapp.whitetigersoft.ru.baseapplication;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import baseapp.whitetigersoft.ru.baseapplication.Model.BaseActivity.BaseActivity;
import baseapp.whitetigersoft.ru.baseapplication.Model.Forms.FormListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Forms.PhoneAuthForm;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for every test: the backend stand-in on 127.0.0.1, a fresh App and EventBus,
 * Fresco's native library folder, and a bounded wait that lets the main looper run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected StubServer server;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        setStatic(App.class, "instance", null);
        setStatic(EventBus.class, "defaultInstance", null);
        App.createInstance(app);
    }

    @After
    public void stopHost() throws Exception {
        server.stop();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper, its clock going on with real time, until the condition holds, for at most 15 seconds. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not reached");
    }

    /** Points the app at a port where nothing listens, so each request fails as without a connection. */
    protected static void unreachable() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("api.url", "http://127.0.0.1:" + socket.getLocalPort() + "/api/");
        }
    }

    /** Whether the activity's progress overlay (BaseActivity's) is shown. */
    protected static boolean progressShown(BaseActivity activity) throws Exception {
        Field progress = BaseActivity.class.getDeclaredField("progressBarView");
        progress.setAccessible(true);
        return shown((View) progress.get(activity));
    }

    protected static boolean shown(View view) {
        return view != null && view.isShown();
    }

    /** Whether a shown TextView under the view holds exactly this text. */
    protected static boolean showsText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static boolean showsText(Activity activity, int stringId) {
        return showsText(activity.getWindow().getDecorView(), activity.getString(stringId));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Signs in through the app's PhoneAuthForm with the code the stand-in sent, as AuthActivity does. */
    protected void signIn(final String phone) throws Exception {
        App.getInstance().getAppUser().setAccessToken("");
        final PhoneAuthForm form = new PhoneAuthForm();
        form.setPhone(phone);
        form.getAuthCode(new FormListener());
        waitFor(() -> server.lastCode(phone) != null);
        form.setCode(server.lastCode(phone));
        form.submit(new FormListener());
        waitFor(() -> App.getInstance().getAppUser().isAuthorized());
    }

    /** Starts the activity the intent names and returns it once resumed. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** Whether the activity that the given one started last is of this type. */
    protected static boolean startedLast(Activity from, Class<? extends Activity> type) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        return intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName());
    }

    /** Follows the activity that the given one started last. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return start(type, intent);
    }

    protected static Fragment currentFragment(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_wrapper);
    }
}
