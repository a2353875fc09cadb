/*
 * Collects a new request from the user and publishes it. The title and description fields write
 * into a PublishRequestForm created in onCreateView. The service comes from the fragment arguments
 * or from the CategoryListActivity result, and the location comes back from MapActivity;
 * onActivityResult tells the two results apart by request code. The publish button disables
 * itself, shows a progress dialog and submits the form. The form's listener re-enables the button
 * and either shows the first form error or posts EventRequestUpdated on the default EventBus.
 * Touching any view other than an EditText hides the keyboard.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Request;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import baseapp.whitetigersoft.ru.baseapplication.Activities.Category.CategoryListActivity;
import baseapp.whitetigersoft.ru.baseapplication.Model.Analytics.Analytics;
import baseapp.whitetigersoft.ru.baseapplication.Model.BaseFragment.BaseFragment;
import baseapp.whitetigersoft.ru.baseapplication.Model.Forms.FormListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Forms.PublishRequestForm;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Events.EventRequestUpdated;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Service;
import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomButton;
import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomEditText;
import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomTextView;
import baseapp.whitetigersoft.ru.baseapplication.R;

import com.google.android.gms.maps.model.LatLng;

import org.greenrobot.eventbus.EventBus;

public class PublishNewRequestFragment extends BaseFragment {
    /**
     * The two request codes let onActivityResult tell a service result from a location result, so
     * they must stay distinct.
     */
    private final int ADD_SERVICE_CODE = 456;
    private final int CHOOSE_LOCATION_CODE = 45;
    private PublishRequestForm requestForm;
    private CustomTextView textViewService;
    private double latitude, longitude;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setTitle(App.getInstance().getString(R.string.string_title_new_request));
        Analytics.getInstance().logByEvent(Analytics.OPEN_PUBLISH_NEW_REQUESTS_SCREEN);
        View view = inflater.inflate(R.layout.fragment_create_new_request,container,false);
        // The form must exist before prepareViews runs, because the text watchers and
        // trySetServiceInfo write into it straight away.
        requestForm = new PublishRequestForm();
        prepareViews(view);
        setupUI(view);
        return view;
    }

    /**
     * Walks the view tree depth first from the given root, so every nested view gets the listener,
     * not only the top one.
     */
    public void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard();
                    // Returning false leaves the touch unconsumed, so buttons and other views
                    // still handle their own clicks after the keyboard is hidden.
                    return false;
                }

            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    private void prepareViews(View view){
        CustomEditText editTextRequestTitle = view.findViewById(R.id.edit_text_request_title);
        editTextRequestTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged runs after every edit, so the form always holds the field's
                // whole current text; a cleared field stores an empty string.
                requestForm.setRequestTitle(s.toString());
            }
        });
        CustomEditText editTextDescription = view.findViewById(R.id.edit_text_request_description);
        editTextDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                requestForm.setDescription(s.toString());
            }
        });
        // textViewService must be assigned before trySetServiceInfo, which writes the service
        // title into it.
        textViewService = view.findViewById(R.id.text_view_selected_service);
        trySetServiceInfo(getArguments());
        CustomButton buttonSelectService = view.findViewById(R.id.button_select_service);
        buttonSelectService.setOnClickListener(buttonSelectServiceClickListener);
        CustomButton buttonSelectLocation = view.findViewById(R.id.button_select_location);
        buttonSelectLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MapActivity.class);
                intent.putExtra("chooseLocation", true);
                // A stored coordinate of exactly 0 counts as not chosen and is left out of the
                // intent. For example, latitude 0 with longitude 37.6 sends only the longitude.
                double latitude = requestForm.getLatitude();
                if (latitude != 0){
                    intent.putExtra("latitude", latitude);
                }
                double longitude = requestForm.getLongitude();
                if (longitude != 0){
                    intent.putExtra("longitude", longitude);
                }
                // The chosen point comes back through onActivityResult under CHOOSE_LOCATION_CODE.
                startActivityForResult(intent, CHOOSE_LOCATION_CODE);
            }
        });
        CustomButton buttonPublish = view.findViewById(R.id.button_publish);
        buttonPublish.setOnClickListener(getButtonPublishClickListener(buttonPublish));
    }

    /**
     * Does nothing when the bundle is null or has no "service" key. It serves both the fragment
     * arguments and the category screen's result extras, so both must use that key.
     */
    private void trySetServiceInfo(Bundle args){
        if (args != null && args.containsKey("service")){
            Service service = args.getParcelable("service");
            requestForm.setService(service);
            textViewService.setText(service.getTitle());
        }
    }

    private View.OnClickListener buttonSelectServiceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The picked service returns through onActivityResult under ADD_SERVICE_CODE and is
            // applied by trySetServiceInfo.
            startActivityForResult(new Intent(getActivity(), CategoryListActivity.class),ADD_SERVICE_CODE);
        }
    };

    /**
     * The button is passed in so both form callbacks can re-enable it. Keeping it disabled while a
     * submit is pending stops a second tap from sending the form twice.
     */
    private View.OnClickListener getButtonPublishClickListener(final Button button){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().logByEvent(Analytics.BUTTON_PUBLISH_NEW_REQUEST_TOUCHED);
                button.setEnabled(false);
                showProgressDialog(App.getInstance().getString(R.string.string_request_loading));
                requestForm.submit(new FormListener() {
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        // Both the success and failure paths re-enable the button and hide the
                        // progress dialog.
                        button.setEnabled(true);
                        Analytics.getInstance().logByEvent(Analytics.EVENT_PUBLISH_NEW_REQUEST);
                        showSnackbar(App.getInstance().getString(R.string.string_title_request_sent));
                        hideProgressDialog();
                        // If this screen sits on the back stack, it posts false and closes itself;
                        // one already left posts false too. Otherwise it stays shown and posts true.
                        if (getActivity() == null || getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0){
                            EventBus.getDefault().post(new EventRequestUpdated(false));
                            popBackStack();
                        } else {
                            EventBus.getDefault().post(new EventRequestUpdated(true));
                        }
                    }

                    @Override
                    public void onFailure() {
                        super.onFailure();
                        // On failure the user stays on the screen with the entered data kept, and
                        // only the form's first error is shown.
                        showSnackbar(requestForm.getFirstError());
                        hideProgressDialog();
                        button.setEnabled(true);
                    }
                });
            }
        };
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as the user backing out, leaves the form
        // unchanged.
        if (resultCode == Activity.RESULT_OK){
            if (requestCode == ADD_SERVICE_CODE) {
                trySetServiceInfo(data.getExtras());
            } else if (requestCode == CHOOSE_LOCATION_CODE){
                Bundle bundle = data.getExtras();
                // The form's coordinates change only when the result carries a non-null
                // "chosenLatLng", and then latitude and longitude are set together.
                if (bundle != null && bundle.containsKey("chosenLatLng")){
                    LatLng chosenLatLng = data.getExtras().getParcelable("chosenLatLng");
                    if (chosenLatLng != null){
                        requestForm.setLatitude(chosenLatLng.latitude);
                        requestForm.setLongitude(chosenLatLng.longitude);
                    }
                }
            }
        }
    }
}
