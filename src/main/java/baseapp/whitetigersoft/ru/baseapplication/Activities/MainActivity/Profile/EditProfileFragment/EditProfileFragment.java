/*
 * Lets the user edit their display name and avatar, either as a plain edit screen or as the last
 * step of registration, chosen by the "isRegistration" argument. onCreateView reads the arguments
 * and sets up the toolbar, wires the name field and the avatar picker, then fills both from the
 * cached user or, if none is loaded yet, from the profile API. The Save action copies the trimmed
 * name, the picked image file and the current image url into a ProfileForm and submits it. On
 * success it posts an UpdateProfileEvent and, in registration mode, restarts MainActivity as a
 * fresh task.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Profile.EditProfileFragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.MainActivity;
import baseapp.whitetigersoft.ru.baseapplication.Model.Analytics.Analytics;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ProfileApi.ProfileApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.BaseFragment.BaseFragment;
import baseapp.whitetigersoft.ru.baseapplication.Model.Forms.FormListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Forms.ProfileForm;
import baseapp.whitetigersoft.ru.baseapplication.Model.Helper.FileHelper;
import baseapp.whitetigersoft.ru.baseapplication.Model.Helper.ImageHelper;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.AppUser;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Events.UpdateProfileEvent;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Image.Image;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.User;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.StringHelper;
import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomTextView;
import baseapp.whitetigersoft.ru.baseapplication.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EditProfileFragment extends BaseFragment {
	private EditText editTextPersonName;
	private ImageView imageViewProfile;
	
	/**
	 * Set by the media importer callback and passed to the form unchanged on save; it stays null
	 * until the user picks a photo.
	 */
	private File personImageFile;
	
	private ProfileForm profileForm;
	
	/**
	 * Read from the arguments in initToolbar; it switches the title, the analytics events, the Up
	 * button and what happens after a successful save.
	 */
	private boolean isRegistration;
	
	/**
	 * Filled by loadProfile, either from the cached AppUser or from the API response; it is null
	 * until then.
	 */
	private User user;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);
		
		// The order matters: loadProfile may call initProfile at once, and initProfile writes into
		// the views that prepareViews looks up.
		initToolbar();
		prepareViews(view);
		loadProfile();
		
		return view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.save_profile, menu);
		
		String saveText = App.getInstance().getString(R.string.save);
		// A custom action view replaces the menu item's default look so it shows the localized
		// save text in the primary dark colour. Clicks on an action view are not passed to
		// onOptionsItemSelected, so it needs its own listener.
		CustomTextView view = new CustomTextView(getContext());
		view.setText(saveText);
		view.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
		view.setTextSize(16f);
		menu.getItem(0).setActionView(view);
		view.setPadding(0, 0, 16, 0);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveProfile();
			}
		});
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@SuppressLint("RestrictedApi")
	private void initToolbar() {
		setHasOptionsMenu(true);
		Bundle args = getArguments();
		
		isRegistration = false;
		
		// With no arguments, or no such key, the fragment stays in plain edit mode.
		if (args != null && args.containsKey("isRegistration")) {
			isRegistration = args.getBoolean("isRegistration");
		}
		
		if (!isRegistration) {
			setTitle(App.getInstance().getString(R.string.string_title_edit_profile));
		} else {
			setTitle(App.getInstance().getString(R.string.string_title_registration));
			// Registration mode removes the Up button and its icon, so the toolbar offers no way
			// back out of this screen.
			Analytics.getInstance().logByEvent(Analytics.OPEN_REGISTRATION_SCREEN);
			((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
			((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(null);
		}
	}
	
	private void prepareViews(View view) {
		profileForm = new ProfileForm();
		
		editTextPersonName = view.findViewById(R.id.edit_text_person_name);
		setFocusOnEditText(editTextPersonName);
		imageViewProfile = view.findViewById(R.id.image_view_profile);
		imageViewProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showImportPhotoDialog();
			}
		});
		
		// Only two callbacks set the avatar. getImage converts a content uri into a file through
		// ImageHelper and shows the uri without cropping. getImageFile keeps the file and shows it
		// circle-cropped. The other callbacks ignore their results.
		registerCallback(new MediaImporterCallback() {
			@Override
			public void getImage(Image image) {
				personImageFile = ImageHelper.convertImage(getContext(), image.uri);
				Glide.with(EditProfileFragment.this)
						.load(image.uri)
						.into(imageViewProfile);
			}
			
			@Override
			public void getImageFile(File file) {
				personImageFile = file;
				Glide.with(EditProfileFragment.this)
						.load(file)
						.apply(RequestOptions.circleCropTransform())
						.into(imageViewProfile);
			}
			
			@Override
			public void getSelfieFile(File file) {
			}
			
			@Override
			public void getImageList(List<File> files) {
			}
			
			@Override
			public void getDocument(File document) {
			}
			
			@Override
			public void onCancel() {
			}
		});
	}
	
	private void startMainActivity() {
		Intent intent = new Intent(getContext(), MainActivity.class);
		// CLEAR_TASK together with NEW_TASK removes every activity in the current task, so Back
		// from the new MainActivity cannot return to registration. The fragment's arguments,
		// including isRegistration, are forwarded as extras.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		Bundle args = getArguments();
		
		if (args != null) {
			intent.putExtras(args);
		}
		
		startActivity(intent);
	}
	
	private void saveProfile() {
		if (isRegistration)
			Analytics.getInstance().logByEvent(Analytics.BUTTON_REGISTRATION_TOUCHED);
		
		// Both the success callback and the failure callback hide this dialog.
		showProgressDialog(App.getInstance().getString(R.string.string_loading_operation));
		// The name is trimmed, so input made only of spaces is sent as an empty string. Validation
		// errors come back through onFailure as the form's first error.
		profileForm.setPersonName(editTextPersonName.getText().toString().trim());
		profileForm.setPersonImage(personImageFile);
		// The existing image url, known once loadProfile has set user, is sent together with any
		// newly picked file, which is null if none was picked.
		profileForm.setPersonImageUrl(user != null ? user.getImageUrl() : null);
		profileForm.submit(new FormListener() {
			@Override
			public void onSuccess() {
				hideProgressDialog();
				// The event is posted in both modes so that subscribers can refresh the profile.
				// Outside registration the screen stays open after saving.
				EventBus.getDefault().post(new UpdateProfileEvent());
				showToast(App.getInstance().getString(R.string.string_alert_profile_created));
				
				if (isRegistration) {
					Analytics.getInstance().logByEvent(Analytics.EVENT_REGISTRATION);
					hideKeyboard();
					startMainActivity();
				}
			}
			
			@Override
			public void onFailure() {
				hideProgressDialog();
				showToast(profileForm.getFirstError());
			}
		});
		
	}
	
	private void loadProfile() {
		AppUser appUser = App.getInstance().getAppUser();
		
		// When the user is cached the form is filled at once; otherwise a progress bar covers the
		// API call.
		if (appUser.isUserLoaded()) {
			user = appUser.getUser();
			initProfile();
		} else {
			showProgressBar();
			App.getInstance().getApi().getProfileApi().loadProfile(new ProfileApiListener() {
				@Override
				public void onProfileLoad(User user, String topic) {
					// Caches the loaded user so that later screens can take the cached path above.
					appUser.setUser(user);
					
					String oldTopic = App.getInstance().getAppUser().getTopic();
					
					// The push topic is changed only when the server sends a different one.
					// Example: stored "" and server "t1" means no unsubscribe, a subscription to
					// "t1", and "t1" is stored.
					if (!oldTopic.equals(topic)) {
						if (!StringHelper.isEmpty(oldTopic)) {
							FirebaseMessaging.getInstance().unsubscribeFromTopic(oldTopic);
						}
						FirebaseMessaging.getInstance().subscribeToTopic(topic);
						App.getInstance().getAppUser().setTopic(topic);
					}
					
					EditProfileFragment.this.user = user;
					initProfile();
					hideProgressBar();
				}
				
				@Override
				public void onFailure(String errorMessage) {
					// On failure user stays null, so a later save sends a null image url.
					hideProgressBar();
					showToast(errorMessage);
				}
			});
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		hideKeyboard();
		FileHelper.deleteCache(getActivity());
	}
	
	private void initProfile() {
		editTextPersonName.setText(user.getName());
		// The avatar is fitted, centre-cropped to fill the view, then cut to a circle, in that
		// order. The placeholder is shown while loading and again if the load fails.
		RequestOptions options = new RequestOptions().transform(new MultiTransformation<>(new FitCenter(),
				new CenterCrop(),
				new CircleCrop()));
		options.placeholder(R.drawable.ic_user_circle_placeholder);
		options.error(R.drawable.ic_user_circle_placeholder);
		Glide.with(EditProfileFragment.this)
				.load(user.getImageUrl())
				.apply(options)
				.into(imageViewProfile);
	}
	
}
