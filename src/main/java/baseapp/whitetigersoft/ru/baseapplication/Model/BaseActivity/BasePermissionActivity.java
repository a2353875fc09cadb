/*
 * Base activity built on ActivityManagePermission that gives a screen a custom toolbar title, a
 * full-screen progress overlay, a bottom no-internet banner and fragment-aware Back handling.
 * onCreate builds the title view and the banner, and setContentView attaches them, so it must run
 * before showProgressBar or hideProgressBar. While the activity is started, a Handler reruns
 * runnableCheckNetwork every five seconds; here the check only shows or hides the banner and posts
 * no events. Fragments are swapped with a plain commit.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.BaseActivity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import baseapp.whitetigersoft.ru.baseapplication.Model.BaseFragment.BaseFragment;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.Utils;
import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomTextView;
import baseapp.whitetigersoft.ru.baseapplication.R;

import java.util.List;

import permission.auron.com.marshmallowpermissionhelper.ActivityManagePermission;

public class BasePermissionActivity extends ActivityManagePermission{

    /**
     * Milliseconds between checks, so the banner can trail a real change by up to five seconds.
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
     * Reschedules itself only while started is true, so stopCheckNetwork ends the loop by clearing
     * the flag and removing the pending run. Visibility follows each check directly: offline and
     * then online shows the banner, then hides it.
     */
    private Runnable runnableCheckNetwork = new Runnable() {
        @Override
        public void run() {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (!Utils.hasInternetConnection(connectivityManager)) {
                linearLayoutNoInternetWrapper.setVisibility(View.VISIBLE);
            } else {
                linearLayoutNoInternetWrapper.setVisibility(View.GONE);
            }

            if (started) {
                startCheckNetwork();
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setTitle and setTitleTextColor dereference titleView, so it must exist before either is
        // called. It is 20sp, at most two lines, with an ellipsis.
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

        // Inflated at most once. The title and the overlay are attached only when the layout has
        // R.id.toolbar; the no-internet banner always, at the bottom.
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

        // Fragments are asked in list order, and non-BaseFragment entries are skipped. The first
        // one returning true consumes the event; if none does, the default Back behavior runs.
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
            // hides it, and any exception falls back to the platform title.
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
            // swallowed, leaving the keyboard unchanged.
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ex) {
        }
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * Replaces the content of R.id.fragment_wrapper. With addToBackStack, an unhandled Back press
     * pops the transaction and restores the previous fragment.
     */
    public void loadFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_wrapper, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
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
