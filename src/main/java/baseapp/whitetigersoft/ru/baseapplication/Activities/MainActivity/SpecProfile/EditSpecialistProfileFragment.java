/*
 * Edits a specialist's portfolio photos, price-list links and services, in two modes chosen by
 * whether fragment arguments exist. With arguments, the screen shows the registration title, reads
 * isRegistration from them and starts from an empty form; without them, it loads the current
 * specialist profile from the API into the form. Every edit goes into the single EditSpecForm, and
 * setProfileInfo pushes the form's three lists back into the three RecyclerView adapters after
 * each change. Removals go through a yes/no dialog, while additions come from a link dialog, the
 * CategoryListActivity result or the media importer callbacks. The Save action submits the form
 * and, on success, pops the back stack.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.SpecProfile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import baseapp.whitetigersoft.ru.baseapplication.Activities.Category.CategoryListActivity;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.MainActivity;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.SpecProfile.Photos.AddRealtyPhoto;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.SpecProfile.Photos.SpecPhotosAdapter;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.SpecProfile.PriceList.PriceListAdapter;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.SpecProfile.Services.ServiceTitleListAdapter;
import baseapp.whitetigersoft.ru.baseapplication.Model.Analytics.Analytics;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ProfileApi.ProfileApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.BaseFragment.BaseFragment;
import baseapp.whitetigersoft.ru.baseapplication.Model.Forms.EditSpecForm;
import baseapp.whitetigersoft.ru.baseapplication.Model.Forms.FormListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Helper.ImageHelper;
import baseapp.whitetigersoft.ru.baseapplication.Model.Helper.ListHelper;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.CustomFile;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Events.UpdateLocationEvent;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Events.UpdateProfileEvent;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Image.Image;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.RecyclerView.ItemDecoration;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Service;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Specialist;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.StringHelper;
import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomButton;
import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomTextView;
import baseapp.whitetigersoft.ru.baseapplication.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EditSpecialistProfileFragment extends BaseFragment {
    /**
     * Each adapter renders one list held by editSpecForm; setProfileInfo replaces their contents
     * wholesale rather than patching single items.
     */
    private PriceListAdapter priceListAdapter;
    private ServiceTitleListAdapter serviceListAdapter;
    private SpecPhotosAdapter specPhotosAdapter;

    /**
     * Decides which success message and analytics events saveProfile and the Save click produce;
     * it is false whenever the profile was loaded from the API.
     */
    private boolean isRegistration;
    /**
     * Holds all edited data for the screen. It is created in prepareVariables, and the adapter and
     * dialog callbacks only read or mutate it.
     */
    private EditSpecForm editSpecForm;

    public EditSpecialistProfileFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setHideKeyboardOnAlertDialogDissmissMode();
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_edit_specialist, container, false);
        // The order matters: the form must exist and prepareViews must create the adapters before
        // loadProfile, because loadProfile can call setProfileInfo synchronously.
        prepareVariables();
        prepareViews(view);

        loadProfile();

        return view;
    }

    /**
     * Sets ADJUST_PAN on the host window so the soft keyboard pans the content instead of resizing
     * it; it does nothing if the fragment is not attached or has no window.
     */
    private void setHideKeyboardOnAlertDialogDissmissMode() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
        }
    }

    /**
     * Shows the shared header in the host's app bar, then takes one of two branches. With
     * arguments, it renders the empty form immediately; without them, it waits for the API, and
     * the progress bar stays up until either callback hides it.
     */
    private void loadProfile() {
        Bundle bundle = this.getArguments();
        this.setTitle("");
        // The cast means this fragment only works hosted in MainActivity; any other host throws
        // ClassCastException here and in onDestroyView.
        AppBarLayout appBarLayout = ((MainActivity) getActivity()).getAppBarLayout();
        appBarLayout.findViewById(R.id.header).setVisibility(View.VISIBLE);
        if (bundle != null) {
            // Bundle.getBoolean returns false when the key is absent, so arguments without
            // "isRegistration" still show the registration title but take the edit-profile save
            // path.
            this.isRegistration = bundle.getBoolean("isRegistration");
            ((CustomTextView) appBarLayout.findViewById(R.id.text_view_title)).setText(App.getInstance().getString(R.string.string_title_become_specialist));
            Analytics.getInstance().logByEvent(Analytics.OPEN_SPECIALIST_REGISTRATION_SCREEN);
            // The form is new at this point, so the photo strip shows only the add tile and the
            // price and service lists are empty.
            this.setProfileInfo();
        } else {
            this.isRegistration = false;
            ((CustomTextView) appBarLayout.findViewById(R.id.text_view_title)).setText(App.getInstance().getString(R.string.string_title_spec_profile_screen));
            showProgressBar();

            App.getInstance().getApi().getProfileApi().loadMySpecProfile(new ProfileApiListener() {
                @Override
                public void onProfileLoad(Specialist specialist) {
                    super.onProfileLoad(specialist);
                    // A null specialist makes setFormInfo leave the screen instead of rendering.
                    EditSpecialistProfileFragment.this.setFormInfo(specialist);
                    hideProgressBar();
                }

                @Override
                public void onFailure(String message) {
                    super.onFailure(message);
                    // On failure the adapters are never filled, so only the message tells the user
                    // that loading failed.
                    showSnackbar(message);
                    hideProgressBar();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        AppBarLayout appBarLayout = ((MainActivity) getActivity()).getAppBarLayout();
        // Undoes the header visibility set in loadProfile, so the header is shown only while this
        // fragment's view exists.
        appBarLayout.findViewById(R.id.header).setVisibility(View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.save_profile, menu);

        String saveLabel = App.getInstance().getString(R.string.save);
        CustomTextView textView = new CustomTextView(getContext());

        textView.setText(saveLabel);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        textView.setTextSize(16);

        // Assumes the save_profile menu has at least one item. A custom action view consumes its
        // own clicks, which is why the save logic sits in the listener below and not in
        // onOptionsItemSelected.
        menu.getItem(0).setActionView(textView);
        // View.setPadding takes pixels, so this adds 16 px of right padding regardless of screen
        // density.
        textView.setPadding(0,0,16,0);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An UpdateLocationEvent is posted on every Save tap, before the form is submitted
                // and whether or not the submission later succeeds.
                EventBus.getDefault().post(new UpdateLocationEvent());
                if (isRegistration){
                    Analytics.getInstance().logByEvent(Analytics.BUTTON_SPECIALIST_REGISTRATION_TOUCHED);
                }
                saveProfile();
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Shows a blocking progress dialog while the form submits. Both callbacks hide it, so the
     * dialog never outlives the request.
     */
    private void saveProfile() {
        showProgressDialog(App.getInstance().getString(R.string.string_palceholder_saveing_profile));
        this.editSpecForm.submit(new FormListener() {
            @Override
            public void onSuccess() {
                EditSpecialistProfileFragment.this.hideProgressDialog();
                if (isRegistration) {
                    // Marks the cached app user as a specialist and posts UpdateProfileEvent so
                    // that EventBus subscribers can refresh. This only happens after a successful
                    // registration.
                    App.getInstance().getAppUser().getUser().setSpecialist(true);
                    EventBus.getDefault().post(new UpdateProfileEvent());
                    EditSpecialistProfileFragment.this.showSnackbar(App.getInstance().getString(R.string.string_alert_spec_profile_created));
                    Analytics.getInstance().logByEvent(Analytics.EVENT_SPECIALIST_REGISTRATION);
                } else {
                    EditSpecialistProfileFragment.this.showSnackbar(App.getInstance().getString(R.string.string_alert_profile_saved));
                }

                // Both success paths close the screen; on failure the user stays here with the
                // form intact to correct it.
                EditSpecialistProfileFragment.this.popBackStack();
            }

            @Override
            public void onFailure() {
                EditSpecialistProfileFragment.this.hideProgressDialog();
                // Only the first validation or server error from the form is shown, even if there
                // are several.
                EditSpecialistProfileFragment.this.showSnackbar(EditSpecialistProfileFragment.this.editSpecForm.getFirstError());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the three lists; each adapter is kept in a field because setProfileInfo refills them
     * later.
     */
    private void prepareViews(View view) {
        Toolbar toolbar = ((MainActivity) getActivity()).getAppBarLayout().findViewById(R.id.toolbar);

        this.prepareRecyclerViewPriceLists(view);
        this.prepareRecyclerViewServiceList(view);
        this.prepareRecyclerViewPhotos(view);
    }

    private void prepareRecyclerViewPriceLists(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_price_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The adapter reports a removal request with the item object. The same pattern repeats for
        // services and photos: "Yes" deletes that object from the form and re-renders all lists,
        // while "No" or cancelling leaves the form untouched.
        this.priceListAdapter = new PriceListAdapter(new SpecProfileChangedListener() {
            @Override
            public void onItemRemoved(final Object object) {
                super.onItemRemoved(object);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                builder.setTitle(R.string.string_title_confirm_delete)
                        .setCancelable(true)
                        .setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() {
                            public void onClick(@NonNull DialogInterface dialog, int id) {
                                EditSpecialistProfileFragment.this.editSpecForm.deletePriceList(object);
                                EditSpecialistProfileFragment.this.setProfileInfo();
                            }
                        })
                        .setNegativeButton(R.string.text_no, new DialogInterface.OnClickListener() {
                            public void onClick(@NonNull DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();

                alert.show();
            }
        });
        recyclerView.setAdapter(this.priceListAdapter);

        CustomButton button = view.findViewById(R.id.button_add_price);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a price list opens the link-entry dialog; a link reaches the form only
                // from that dialog's save button.
                showAlertDialogPriceLinks();
            }
        });

        recyclerView.addItemDecoration(new ItemDecoration(getContext(), R.drawable.divider_drawable));
    }

    private void prepareRecyclerViewServiceList(View view) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_service_list);
        recyclerView.setLayoutManager(linearLayoutManager);
        this.serviceListAdapter = new ServiceTitleListAdapter(new SpecProfileChangedListener() {
            @Override
            public void onItemRemoved(final Object object) {
                super.onItemRemoved(object);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.string_title_confirm_delete)
                        .setCancelable(true)
                        .setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() {
                            public void onClick(@NonNull DialogInterface dialog, int id) {
                                EditSpecialistProfileFragment.this.editSpecForm.deleteService(object);
                                EditSpecialistProfileFragment.this.setProfileInfo();
                            }
                        })
                        .setNegativeButton(R.string.text_no, new DialogInterface.OnClickListener() {
                            public void onClick(@NonNull DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();

                alert.show();
            }
        });
        recyclerView.setAdapter(this.serviceListAdapter);

        CustomButton button = view.findViewById(R.id.button_add_service);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 456 is the value onActivityResult checks to recognise a picked
                // service.
                startActivityForResult(new Intent(getActivity(), CategoryListActivity.class), 456);
            }
        });

        recyclerView.addItemDecoration(new ItemDecoration(getContext(), R.drawable.divider_drawable));
    }

    private void prepareRecyclerViewPhotos(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_user_photos);
        // A horizontal strip whose first cell is always the add-photo tile produced by
        // initPhotosAdapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(App.getInstance().getAppContext(), LinearLayoutManager.HORIZONTAL, false));
        this.specPhotosAdapter = new SpecPhotosAdapter(new SpecProfileChangedListener() {
            @Override
            public void onItemRemoved(final Object object) {
                super.onItemRemoved(object);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.string_title_confirm_delete)
                        .setCancelable(true)
                        .setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() {
                            public void onClick(@NonNull DialogInterface dialog, int id) {
                                EditSpecialistProfileFragment.this.editSpecForm.deletePhoto(object);
                                EditSpecialistProfileFragment.this.setProfileInfo();
                            }
                        })
                        .setNegativeButton(R.string.text_no, new DialogInterface.OnClickListener() {
                            public void onClick(@NonNull DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();

                alert.show();
            }

            @Override
            public void addPhoto() {
                super.addPhoto();
                showImportPhotosDialog();
            }
        });
        recyclerView.setAdapter(this.specPhotosAdapter);
    }

    /**
     * Copies the photos, price lists and services of a loaded specialist into the form, then
     * renders them. A null specialist closes the screen instead.
     */
    private void setFormInfo(Specialist specialist) {
        if (specialist != null) {
            this.editSpecForm.setPhotos(specialist.getPhotos());
            this.editSpecForm.setPriceLists(specialist.getPriceLists());
            this.editSpecForm.setServiceList(specialist.getServices());

            this.setProfileInfo();
        } else {
            this.popBackStack();
        }
    }

    /**
     * Refills all three adapters from the form and is called after every mutation. It needs the
     * adapters from prepareViews; for example, a form with 2 photos gives the photo adapter 3
     * items, the add tile followed by the 2 photos.
     */
    private void setProfileInfo() {
        this.specPhotosAdapter.setList(this.initPhotosAdapter(this.editSpecForm.getPhotos()));
        this.serviceListAdapter.setServiceLists(this.editSpecForm.getServiceList());
        this.priceListAdapter.setPriceList(this.editSpecForm.getPriceLists());
    }

    private void prepareVariables() {
        // The form is created before the importer callbacks are registered, so those callbacks
        // always have a form to add to.
        this.editSpecForm = new EditSpecForm();
        this.registerCallback(new MediaImporterCallback() {
            @Override
            public void getImage(Image image) {
                CustomFile customFile = new CustomFile();
                // A single picked image arrives as a URI, which ImageHelper converts to a file
                // before it is wrapped in a CustomFile.
                customFile.setFile(ImageHelper.convertImage(EditSpecialistProfileFragment.this.getContext(), image.uri));
                editSpecForm.addPhoto(customFile);
                setProfileInfo();
            }

            @Override
            public void getImageList(@NonNull List<File> files) {
                // For a batch, each file is added to the form first and the lists are re-rendered
                // once after the loop rather than once per file.
                for (File file : files) {
                    CustomFile customFile = new CustomFile();
                    customFile.setFile(file);
                    editSpecForm.addPhoto(customFile);
                }

                setProfileInfo();
            }

            @Override
            public void getImageFile(File file) {
                CustomFile customFile = new CustomFile();
                customFile.setFile(file);
                editSpecForm.addPhoto(customFile);
                setProfileInfo();
            }

            @Override
            public void getSelfieFile(File file) {

            }

            @Override
            public void getDocument(File file) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Builds the photo adapter's mixed list with the AddRealtyPhoto marker always at index 0. For
     * example, null or empty photos give [tile], and photos [a, b] give [tile, a, b].
     */
    private ArrayList<Object> initPhotosAdapter(List<CustomFile> photos) {
        ArrayList<Object> objectList = new ArrayList<>();
        objectList.add(new AddRealtyPhoto());
        if (!ListHelper.isEmpty(photos)) {
            objectList.addAll(photos);
        }

        return objectList;
    }

    /**
     * Uses a custom layout so the save button can reject empty input without closing the dialog;
     * it returns silently when the fragment has no context.
     */
    private void showAlertDialogPriceLinks() {
        Context context = this.getContext();
        if (context == null) {
            return;
        }
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(context);
        LayoutInflater li = this.getLayoutInflater();
        View dialogFieldView = li.inflate(R.layout.custom_dialog, null);
        alertDialogBuilder.setView(dialogFieldView);
        alertDialogBuilder.setTitle(R.string.string_placeholder_enter_price_list_link);
        final android.app.AlertDialog dialog = alertDialogBuilder.create();
        final EditText editText = dialogFieldView.findViewById(R.id.edit1);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        // mutate() gives this EditText its own copy of the background drawable, so the accent tint
        // does not spread to other views that share the same drawable state.
        editText.getBackground().mutate().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);

        TextView textV = dialogFieldView.findViewById(R.id.text_view_accept);
        textV.setText(App.getInstance().getString(R.string.save));
        textV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String priceListUrl = editText.getText().toString();

                // Any non-empty text is accepted as a price-list link, since no URL format is
                // checked here. Empty input shows a toast and keeps the dialog open.
                if (!StringHelper.isEmpty(priceListUrl)) {
                    editSpecForm.addPriceList(priceListUrl);
                    setProfileInfo();
                    dialog.dismiss();
                } else {
                    showToast(App.getInstance().getString(R.string.string_alert_add_price_list));
                }
            }
        });

        textV = dialogFieldView.findViewById(R.id.text_view_cancel);
        textV.setText(R.string.cancel_text);
        textV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The keyboard-visible mode is set before show(), so the keyboard opens together with the
        // dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled category pick leaves the form unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // 456: service picked in CategoryListActivity
            if (requestCode == 456) {
                Bundle serviceBundle = data.getExtras();
                // A result without a "service" extra is ignored; with one, the service is added to
                // the form and the lists are re-rendered.
                if (serviceBundle != null && serviceBundle.containsKey("service")) {
                    Service service = data.getExtras().getParcelable("service");
                    this.editSpecForm.addService(service);

                    this.setProfileInfo();
                }
            }
        }
    }
}
