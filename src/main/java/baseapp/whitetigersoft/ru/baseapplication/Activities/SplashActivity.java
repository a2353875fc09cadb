/*
 * Runs a two-stage load at launch. The app config is fetched once and cached in App. Then, for an
 * authorized user, the profile is fetched and stored in AppUser before MainActivity starts. A
 * failure at either stage shows the message with a retry button. Retry calls load again, which
 * skips the config request once it is cached. While started, the activity is registered on the
 * default EventBus, so an InvalidAccessTokenEvent posted during the loads signs the user out and
 * sends them to AuthActivity.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import baseapp.whitetigersoft.ru.baseapplication.Activities.AuthActivity.AuthActivity;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.MainActivity;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ProfileApi.ProfileApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.BaseActivity.BaseActivity;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.AppConfig;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.AppUser;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Events.InvalidAccessTokenEvent;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.User;
import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomButton;
import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomTextView;
import baseapp.whitetigersoft.ru.baseapplication.R;


import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Launcher. Loads the app config, then opens AuthActivity, or, for a signed-in user, loads the
 * profile and opens MainActivity with this intent's extras (push payload) unchanged.
 */
public class SplashActivity extends BaseActivity {

    private View progressBar;
    private CustomTextView textViewError;
    private CustomButton buttonRetry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creates App here only when none exists yet, so an existing instance and its cached
        // config are kept.
        if (App.getInstance() == null) {
            App.createInstance(getApplicationContext());
        }
        setContentView(R.layout.activity_splash);

        progressBar = findViewById(R.id.splash_progress);
        textViewError = findViewById(R.id.splash_error);
        buttonRetry = findViewById(R.id.splash_retry);
        buttonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load();
            }
        });

        load();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is tied to onStart/onStop, so an invalid-token event is handled only while
        // this screen is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void load() {
        // Resets the error state, so a retry shows the spinner again and hides the old message and
        // button.
        progressBar.setVisibility(View.VISIBLE);
        textViewError.setVisibility(View.GONE);
        buttonRetry.setVisibility(View.GONE);

        // The config is loaded once; a retry after a failed profile load starts from the profile.
        if (App.getInstance().getAppConfig() != null) {
            openNextScreen();
            return;
        }
        App.getInstance().getApi().getUserSettingsApi().loadAppConfig(new ProfileApiListener() {
            @Override
            public void onAppConfigLoad(AppConfig appConfig) {
                // Caching it is what lets a retry skip straight to openNextScreen.
                App.getInstance().setAppConfig(appConfig);
                openNextScreen();
            }

            @Override
            public void onFailure(String message) {
                showError(message);
            }
        });
    }

    private void openNextScreen() {
        // An unauthorized user goes straight to sign-in with no profile request.
        if (!App.getInstance().getAppUser().isAuthorized()) {
            startActivity(new Intent(this, AuthActivity.class));
            finish();
            return;
        }
        // MainActivity builds its menu from the cached user before it opens a pushed post or chat.
        App.getInstance().getApi().getProfileApi().loadProfile(new ProfileApiListener() {
            @Override
            public void onProfileLoad(User user, String topicName) {
                AppUser appUser = App.getInstance().getAppUser();
                appUser.setUser(user);
                // The topic name comes from the same profile response as the user.
                appUser.switchTopic(topicName);

                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                // Copies every extra of the launching intent, so a payload delivered to the splash
                // reaches MainActivity.
                intent.putExtras(getIntent());
                // Clearing the task leaves MainActivity alone in it, so Back does not return to
                // the splash.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(String message) {
                showError(message);
            }
        });
    }

    private void showError(String message) {
        // A load callback can arrive after finish() was called, for example after an invalid-token
        // redirect; the UI is then left untouched.
        if (isFinishing()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        textViewError.setText(message);
        textViewError.setVisibility(View.VISIBLE);
        buttonRetry.setVisibility(View.VISIBLE);
    }

    /**
     * A stored token the server rejects: sign out and ask for the phone again instead of retrying.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInvalidAccessToken(InvalidAccessTokenEvent event) {
        // Signs out before opening AuthActivity, and finishes this screen, so no retry runs with
        // the rejected token.
        App.getInstance().getAppUser().logout();
        startActivity(new Intent(this, AuthActivity.class));
        finish();
    }
}
