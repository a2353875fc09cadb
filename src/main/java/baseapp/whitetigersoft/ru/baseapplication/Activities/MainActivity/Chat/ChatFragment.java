/*
 * Runs one chat screen. It takes a chat id and an optional user from the fragment arguments, shows
 * the messages through ChatAdapter in a reversed RecyclerView, and loads them page by page through
 * a MessageListDataProvider. onCreateView fixes the setup order: toolbar, views and adapter,
 * provider with its listener, then the first load. The provider's listener events drive the
 * adapter, the progress bar and the empty-list placeholder. Sending text or a confirmed file,
 * deleting through a choice dialog, viewing images full screen and opening the partner's profile
 * through a toolbar spinner all go through the same provider or fragment navigation.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Chat;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Profile.ProfileFragment.ClientProfileFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.SpecProfile.SpecialistProfileFragment;
import baseapp.whitetigersoft.ru.baseapplication.Model.BaseFragment.BaseFragment;
import baseapp.whitetigersoft.ru.baseapplication.Model.Helper.GlideHelper;
import baseapp.whitetigersoft.ru.baseapplication.Model.ImagePreview.ImageOverlayView;
import baseapp.whitetigersoft.ru.baseapplication.Model.ImagePreview.ImageOverlayViewListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Chat.Message;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.DataProviders.BaseDataProvider.BaseDataProviderListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.DataProviders.Messages.MessageListDataProvider;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.RecyclerView.EndlessScroll;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.User;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.StringHelper;
import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomButton;
import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomEditText;
import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomTextView;
import baseapp.whitetigersoft.ru.baseapplication.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.stfalcon.frescoimageviewer.ImageViewer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatFragment extends BaseFragment {
    private MessageListDataProvider messageListDataProvider;
    private User user;
    private RecyclerView messagesRecyclerView;
    private ChatAdapter chatAdapter;
    private int chatId;
    /**
     * The item order in both static arrays is what showDeleteDialog depends on: index 0 deletes
     * for me, the last index cancels, and the three-item array adds "delete everywhere" at index
     * 1. The labels are read from App when the class loads, so an App instance must exist by then.
     */
    private static final String[] CHOOSE_DELETE_ITEM = {App.getInstance().getString(R.string.string_action_delete_from_myselft),
            App.getInstance().getString(R.string.string_action_cancel)};
    private ImageViewer imageViewer;
    private ImageOverlayView overlayView;
    private static final String[] CHOOSE_DELETE_MY_ITEM = {App.getInstance().getString(R.string.string_action_delete_from_myselft),
            App.getInstance().getString(R.string.string_action_delete_everywhere), App.getInstance().getString(R.string.string_action_cancel)};
    private CustomTextView textViewEmptyMessageList;
    private View toolbarView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, chatId stays 0 and user stays null; setupToolbar then shows a plain
        // title instead of the profile spinner.
        final Bundle bundle = this.getArguments();
        if (bundle != null) {
            this.chatId = bundle.getInt("chatId");
            this.user = bundle.getParcelable("user");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_chat, container, false);

        // This order is required. prepareDataProvider's listener uses the adapter and views made
        // in prepareViews, and loadMessages needs both the provider and textViewEmptyMessageList.
        setupToolbar();
        prepareViews(v);
        prepareDataProvider();
        loadMessages();

        return v;
    }

    /**
     * The custom toolbar view goes onto the activity's action bar, which outlives this fragment.
     * That is why onDestroyView hides it again.
     */
    private void setupToolbar() {
        toolbarView = getActivity().getLayoutInflater().inflate(R.layout.toolbar_custom_view, null);
        ImageView customToolbar = toolbarView.findViewById(R.id.custom_toolbar_image);
        setTitle("");
        if (user != null) {
            if (!StringHelper.isEmpty(user.getImageUrl()))
                GlideHelper.setCircleImageUrl(user.getImageUrl(), customToolbar, getContext());

            Spinner spinner = toolbarView.findViewById(R.id.spinner_open_profile);
            prepareSpinner(spinner, user.getName());

            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(toolbarView);
        } else {
            setTitle(App.getInstance().getString(R.string.string_title_my_chats));
        }


    }

    private void prepareSpinner(Spinner spinner, String name) {

        // getProfilesTitles also stores the name in the adapter. It must run before the spinner
        // draws, because the collapsed view and the dropdown filter both read that stored name.
        final SpinnerProfileAdapter searchCriterionAdapter = new SpinnerProfileAdapter(getActivity());
        spinner.setAdapter(searchCriterionAdapter);
        final ArrayList<String> profileTypesArrayList = searchCriterionAdapter.getProfilesTitles(name);
        searchCriterionAdapter.setCriterions(profileTypesArrayList);
        spinner.setOnItemSelectedListener(null);
        searchCriterionAdapter.notifyListSetChanged();
        // select the user's name without triggering the listener
        spinner.setSelection(1, false);


        // The listener is attached only after the initial selection, so an action runs only when
        // the user picks a dropdown entry. Entries are told apart by comparing their label text
        // with the same string resources used to build the list.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (profileTypesArrayList.size() == 1) {
                    openClientProfile();
                } else
                if (searchCriterionAdapter.getItem(position).equals(App.getInstance().getString(R.string.string_action_open_client_profile))) {
                    openClientProfile();
                } else if (searchCriterionAdapter.getItem(position).equals(App.getInstance().getString(R.string.string_action_open_specialist_profile))) {
                    openSpecProfile();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void openClientProfile() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("user", user);
        ClientProfileFragment fragment = new ClientProfileFragment();
        fragment.setArguments(bundle);
        loadFragment(fragment, true);
    }

    /**
     * Only the numeric user id is passed here, while the client profile gets the whole parcelable
     * user.
     */
    private void openSpecProfile() {
        Bundle bundle = new Bundle();
        bundle.putInt("userId", user.getUserId());
        SpecialistProfileFragment fragment = new SpecialistProfileFragment();
        fragment.setArguments(bundle);
        loadFragment(fragment, true);
    }


    private void prepareViews(View v) {
        prepareRecyclerView(v);

        textViewEmptyMessageList = v.findViewById(R.id.text_view_cap);
        SimpleDraweeView imageView = v.findViewById(R.id.sdv_image);
        CustomButton buttonAttach = v.findViewById(R.id.button_attach_file);
        final CustomEditText editTextMessage = v.findViewById(R.id.edit_text_message);

        buttonAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImportFile();
            }
        });
        // Image picks and document picks go to the same confirmation dialog, so every attached
        // file is confirmed before it is sent.
        registerCallBack();
        ImageView buttonSend = v.findViewById(R.id.button_send_message);

        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editTextMessage.getText().toString();
                // Rejects text that is blank after trimming and the exact text "0". For example, "
                // " or "0" shows the snackbar, while " 0 " is accepted.
                if (!StringHelper.isEmpty(text.trim())&&!text.equals("0")) {
                    // The progress bar shown here is hidden by the provider listener's
                    // onItemsLoaded or onError. The input is cleared as soon as the send is
                    // requested, without waiting for the result.
                    showProgressBar();
                    messageListDataProvider.sendMessage(text);
                    editTextMessage.setText("");
                } else {
                    showSnackbar(App.getInstance().getString(R.string.string_your_message));
                }
            }
        });
    }

    private ImageOverlayView initOverlayView(int position) {
        overlayView = new ImageOverlayView(getActivity(), position, prepareListener());
        return overlayView;
    }

    /**
     * A file is sent only after the positive button is pressed; cancel or back only closes the
     * dialog.
     */
    private void confirmAndSendFile(final File file){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.string_action_confirm_send)
                .setMessage(R.string.string_action_send_file_to_chat)
                .setCancelable(true)
                .setPositiveButton(App.getInstance().getString(R.string.string_send),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                messageListDataProvider.sendMessage(file);
                            }
                        })
                .setNegativeButton(App.getInstance().getString(R.string.string_action_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void registerCallBack() {
        registerCallback(new BaseFragment.MediaImporterCallback() {
            @Override
            public void getImageFile(File file) {
                confirmAndSendFile(file);
            }

            @Override
            public void getDocument(File file) {
                confirmAndSendFile(file);
            }
        });
    }

    /**
     * The viewer gets a one-item list. Both the viewer and its overlay are kept in fields so that
     * the overlay's close button can reach them later.
     */
    private void showFullScreenImage(String uri) {
        List<String> images = new ArrayList<>();
        images.add(uri);
        imageViewer = new ImageViewer.Builder<>(getActivity(), images)
                .setOverlayView(initOverlayView(1))
                .hideStatusBar(false)
                .setImageChangeListener(new ImageViewer.OnImageChangeListener() {
                    @Override
                    public void onImageChange(int newPosition) {
                        overlayView.updatePosition(newPosition);
                    }
                })
                .show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (toolbarView != null) {
            toolbarView.setVisibility(View.GONE);

        }

    }
    /**
     * On close, this dismisses the viewer and clears the overlay's children. It uses the fields
     * set in showFullScreenImage, which already hold the current viewer by the time the user can
     * tap close.
     */
    private ImageOverlayViewListener prepareListener() {
        return new ImageOverlayViewListener() {
            @Override
            public void onButtonClose() {
                super.onButtonClose();
                imageViewer.onDismiss();
                overlayView.removeAllViews();
            }
        };
    }

    private void prepareRecyclerView(View v) {
        messagesRecyclerView = v.findViewById(R.id.recycler_view_chats);
        setupUI(messagesRecyclerView);
        // Tapping an image or any row hides the keyboard. A long press opens the delete dialog for
        // that message.
        chatAdapter = new ChatAdapter(getActivity(), new ChatClickListener() {
            @Override
            public void onImageClick(String url) {
                super.onImageClick(url);
                hideKeyboard();
                showFullScreenImage(url);
            }

            @Override
            public void onItemLongClicked(Message message) {
                super.onItemLongClicked(message);
                showDeleteDialog(message);
            }

            @Override
            public void onItemClicked() {
                super.onItemClicked();
                hideKeyboard();
            }
        }
        );

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // A reversed layout puts adapter position 0 at the bottom of the screen and makes the list
        // grow upwards. Scrolling towards older positions therefore means scrolling up.
        layoutManager.setReverseLayout(true);
        messagesRecyclerView.setLayoutManager(layoutManager);
        messagesRecyclerView.setAdapter(chatAdapter);
        // Each time EndlessScroll asks for more rows, the provider is asked for the next part; the
        // results come back through onItemsLoaded.
        messagesRecyclerView.addOnScrollListener(new EndlessScroll(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                messageListDataProvider.loadNextDataPart();
            }
        });

        // when the list shrinks (e.g. the keyboard opens), scroll back to the first visible message
        messagesRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom < oldBottom) {
                    // The 100 ms delay lets the resize finish before scrolling.
                    messagesRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int position = ((LinearLayoutManager) messagesRecyclerView.getLayoutManager())
                                    .findFirstVisibleItemPosition();
                            // findFirstVisibleItemPosition returns a negative value when nothing
                            // is visible, so it is clamped to 0 to keep smoothScrollToPosition in
                            // range.
                            int listPosition = position < 0 ? 0 : position;
                            messagesRecyclerView.smoothScrollToPosition(listPosition);
                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * Incoming messages get the two-item menu and the user's own messages get the three-item menu.
     * Because of that, index 1 means different things depending on which menu is shown.
     */
    public void showDeleteDialog(final Message message) {
        String[] CHOOSE_ITEM;
        if(message.isInComing()){
            CHOOSE_ITEM = CHOOSE_DELETE_ITEM;
        }
        else{
            CHOOSE_ITEM = CHOOSE_DELETE_MY_ITEM;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.string_action_delete)
                .setItems(CHOOSE_ITEM, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            case 0:
                                messageListDataProvider.deleteFromMyChat(message);
                                break;
                            case 1:
                                // The array length tells the two meanings of index 1 apart. With
                                // two items, index 1 is "cancel" and the dialog just closes; with
                                // three, index 1 deletes the message everywhere. Case 2 can only
                                // come from the three-item menu.
                                if (CHOOSE_ITEM.length == 2) {
                                    dialog.dismiss();
                                } else {
                                    messageListDataProvider.deleteEveryWhere(message);
                                }
                                break;
                            case 2:
                                dialog.dismiss();
                                break;
                        }

                    }
                });

        builder.show();
    }

    /**
     * Walks the view tree recursively. Every view that is not an EditText gets a touch listener
     * that hides the keyboard, but only children present at call time are covered.
     */
    public void setupUI(View view) {

        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard();
                    // Returning false leaves the touch unconsumed, so scrolling and clicks still
                    // work after the keyboard is hidden.
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    @Override
    public void load() {
        // Reloads the whole chat with a progress bar; the results arrive through the same provider
        // listener as the first load.
        super.load();
        showProgressBar();
        messageListDataProvider.reloadData();
    }

    private void loadMessages() {
        showProgressBar();
        // Any earlier empty-list placeholder is hidden before the request, so it does not show
        // while data is loading.
        textViewEmptyMessageList.setVisibility(View.GONE);
        messageListDataProvider.reloadData();
        messageListDataProvider.loadNextDataPart();
    }

    private void prepareDataProvider() {
        // A view built again gets a new provider; the previous one stops taking events.
        if (messageListDataProvider != null)
            messageListDataProvider.unregisterEventBus();
        // The new provider is built for the chatId read in onCreate. It must exist before any
        // send, delete or scroll callback runs.
        messageListDataProvider = new MessageListDataProvider(chatId);
        messageListDataProvider.addListener(new BaseDataProviderListener() {
            @Override
            public void onItemsLoaded(List<?> items) {
                super.onItemsLoaded(items);
                hideProgressBar();
                messagesRecyclerView.setVisibility(View.VISIBLE);
                // Measured before the list is replaced, so it reflects the count from before this
                // load. Only the first page that arrives scrolls to position 0, and later pages
                // leave the scroll position alone.
                boolean isFirstTime = chatAdapter.getItemCount() == 0;
                textViewEmptyMessageList.setVisibility(View.GONE);
                chatAdapter.setMessageList((ArrayList<Message>) items);
                if (isFirstTime)
                    messagesRecyclerView.scrollToPosition(0);
            }

            @Override
            public void onAllItemsLoaded() {
                super.onAllItemsLoaded();
                hideProgressBar();
                // The placeholder appears only when loading has finished and the adapter is still
                // empty.
                if (chatAdapter.getItemCount() == 0) {
                    textViewEmptyMessageList.setVisibility(View.VISIBLE);
                    textViewEmptyMessageList.setText(R.string.string_placeholder_empty_messages);
                    messagesRecyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                hideProgressBar();
                showSnackbar(error);
            }

            @Override
            public void onItemRemoved(Object item) {
                super.onItemRemoved(item);
                Message message = (Message) item;
                // A removal reported by the provider updates the adapter right away.
                chatAdapter.deleteMessage(message);

            }

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideKeyboard();
        // Unregistering when the fragment is destroyed stops the provider from delivering events
        // to this fragment afterwards.
        if (messageListDataProvider != null)
            messageListDataProvider.unregisterEventBus();
    }


}
