/*
 * Base activity that gives a screen a custom toolbar title, a full-screen progress overlay, a
 * bottom no-internet banner and fragment-aware Back handling. onCreate builds the title view and
 * the banner, and setContentView attaches them to the layout, so it must run before
 * showProgressBar or hideProgressBar. Between onStart and onStop a Handler reruns
 * runnableCheckNetwork every five seconds; each run toggles the banner and may post a connectivity
 * event on the default EventBus. onResume sends MainActivity to SplashActivity when the app has no
 * config.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.BaseActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.MainActivity;
import baseapp.whitetigersoft.ru.baseapplication.Activities.SplashActivity;
import baseapp.whitetigersoft.ru.baseapplication.Model.BaseFragment.BaseFragment;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Events.ConnectionFoundEvent;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Events.ConnectionLostEvent;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.Utils;
import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomTextView;
import baseapp.whitetigersoft.ru.baseapplication.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BaseActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds between checks, so the banner can lag a real change by up to five
     * seconds.
     */
    private static final int NETWORK_UPDATE_TIME = 5000;

    private Toolbar toolbar;
    private View progressBarView;
    private CustomTextView titleView;
    public boolean useCustomAnimation = true;
    private int onStartCount = 0;

    private LinearLayout linearLayoutNoInternetWrapper;

    private Handler handler = new Handler();
    private boolean started = false;
    /**
     * Last reported state. Because it starts true, a first check that finds no network posts
     * ConnectionLostEvent, while a first check that finds a network posts nothing.
     */
    private boolean connected = true;
    /**
     * Reschedules itself only while started is true, so stopCheckNetwork ends the loop by clearing
     * the flag and removing the pending run. Example: three runs seeing offline, offline, online
     * post ConnectionLostEvent once, then ConnectionFoundEvent once.
     */
    private Runnable runnableCheckNetwork = new Runnable() {
        @Override
        public void run() {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean online = Utils.hasInternetConnection(connectivityManager);
            if (!online) {
                linearLayoutNoInternetWrapper.setVisibility(View.VISIBLE);
            } else {
                linearLayoutNoInternetWrapper.setVisibility(View.GONE);
            }
            // Only a change of state is posted, as ConnectionLostEvent or ConnectionFoundEvent.
            if (connected != online) {
                connected = online;
                EventBus.getDefault().post(connected ? new ConnectionFoundEvent() : new ConnectionLostEvent());
            }

            if (started) {
                startCheckNetwork();
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();

        // The test compares the exact class, so subclasses of MainActivity are not redirected. The
        // flags clear the current task, so Back from the splash screen does not return here.
        if (App.getInstance().getAppConfig() == null && this.getClass() == MainActivity.class) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setTitle and setTitleTextColor dereference titleView, so it must exist before either is
        // called. It is 20sp, at most two lines, ending in an ellipsis.
        titleView = new CustomTextView(this);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setMaxLines(2);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        titleView.setTextViewMedium(this);

        linearLayoutNoInternetWrapper = createLayoutNoInternet();
    }

    /**
     * The banner starts hidden; only runnableCheckNetwork changes its visibility.
     */
    private LinearLayout createLayoutNoInternet(){
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setVisibility(View.GONE);

        CustomTextView customTextView = new CustomTextView(this);
        customTextView.setText(R.string.no_internet_connection);
        customTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        linearLayout.addView(customTextView);

        return linearLayout;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Inflated at most once per activity. The title and the progress overlay are attached only
        // when the layout contains R.id.toolbar; the no-internet banner always, at the bottom.
        if (progressBarView == null) {
            // This is inflated with a null parent, so its size and gravity come from
            // progressBarViewLayoutParams when it is added.
            progressBarView = getLayoutInflater().inflate(R.layout.progress_bar, null, false);
            FrameLayout.LayoutParams progressBarViewLayoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            progressBarViewLayoutParams.gravity = Gravity.CENTER;

            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.addView(titleView);
                addContentView(progressBarView, progressBarViewLayoutParams);
            }
            addContentView(linearLayoutNoInternetWrapper, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    public void showToast(String toastMessage){
        Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * progressBarView is null until setContentView has run. bringToFront lifts the overlay above
     * views added after it, such as the banner.
     */
    public void showProgressBar() {
        progressBarView.bringToFront();
        progressBarView.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBarView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        boolean handled = false;
        if (fragments == null) {
            super.onBackPressed();
            return;
        }

        // Fragments are asked in the manager's list order, and non-BaseFragment entries are
        // skipped. The first one returning true consumes the event. Example: with A returning
        // false and B returning true, the activity does not go back.
        for (Object f : fragments) {
            if (f instanceof BaseFragment) {
                handled = ((BaseFragment) f).onBackPressed();
                if (handled) {
                    break;
                }
            }
        }

        if (!handled) {
            super.onBackPressed();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        try {
            // The platform title is cleared so that only titleView shows. A null or empty title
            // hides titleView, and any exception falls back to the platform title.
            super.setTitle("");
            if (title != null && title.length() > 0) {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            super.setTitle(title);
        }
    }

    /**
     * The color is set before the text, so the new title appears in that color.
     */
    public void setTitle(CharSequence title, int color) {
        titleView.setTextColor(color);
        setTitle(title);
    }

    public void hideKeyboard(){
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            // getCurrentFocus() is null when no view has focus; that exception and any other are
            // swallowed, leaving the keyboard as it is.
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ex) {
        }
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * Replaces whatever is in R.id.fragment_wrapper. commitAllowingStateLoss lets this run even
     * after the activity's state has been saved, but such a transaction can be lost if the
     * activity is recreated.
     */
    public void loadFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_wrapper, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    private void stopCheckNetwork() {
        started = false;
        handler.removeCallbacks(runnableCheckNetwork);
    }

    /**
     * Posts one delayed run, after which the runnable re-posts itself. onStart and onStop pair
     * this with stopCheckNetwork so that only one loop runs at a time.
     */
    private void startCheckNetwork() {
        started = true;
        handler.postDelayed(runnableCheckNetwork, NETWORK_UPDATE_TIME);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startCheckNetwork();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopCheckNetwork();
    }
}
