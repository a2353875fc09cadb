/*
 * Shows one request in a list built by RequestDetailAdapter and turns the adapter's callbacks into
 * server calls, dialogs and navigation to other screens. loadRequestDetail fetches the request by
 * id, stores it in the request field and gives the adapter a list headed by that request; the
 * callbacks and menu handlers then read the field. Every action routed through
 * getRequestApiListener reloads the request on success and posts EventRequestUpdated. An
 * UpdateRequestDetailEvent received while the fragment is started also reloads. The rating and
 * complaint menu is switched on only after a load finds a completed request.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Request.Details;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Chat.ChatFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Profile.ProfileFragment.ClientProfileFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Request.MapActivity;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.SpecProfile.SpecialistProfileFragment;
import baseapp.whitetigersoft.ru.baseapplication.Model.Analytics.Analytics;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ChatApi.ChatApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.RequestApi.RequestApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.BaseFragment.BaseFragment;
import baseapp.whitetigersoft.ru.baseapplication.Model.Helper.ListHelper;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Chat.Chat;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Events.EventRequestUpdated;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Events.UpdateRequestDetailEvent;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Request;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Specialist;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.User;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.UserReview;
import baseapp.whitetigersoft.ru.baseapplication.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RequestDetailFragment extends BaseFragment {
    /**
     * Created once in prepareRecyclerView; each successful load replaces its whole list.
     */
    private RequestDetailAdapter requestAdapter;
    /**
     * Kept across onCreateView calls, so coming back to this fragment reuses the view and does not
     * start another load.
     */
    private View rootView;
    /**
     * Set from the arguments at the start of each load, then replaced by the server's copy when
     * the load succeeds.
     */
    private Request request;

    /**
     * The framework recreates fragments through a public no-argument constructor, so input arrives
     * through the arguments bundle instead.
     */
    public RequestDetailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Sets the host window to pan for the soft keyboard before any dialog of this screen
        // opens.
        setHideKeyboardonAlertDialogDismissMode();
        setTitle(App.getInstance().getString(R.string.title_request_detail));

        // Only the first call inflates and loads. Later calls return the cached view, so fresh
        // data comes only from onUpdateRequestDetailEvent or an action's success.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_request_details, container, false);
            prepareRecyclerView(rootView);
            loadRequestDetail();
        }
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is enabled only after a load has set request to the loaded copy, so request is
        // filled here. Each item hides once its own kind of review is sent. For example, review
        // sent but complaint unsent leaves only the complain item visible.
        inflater.inflate(R.menu.request_detail_context_menu, menu);
        if (request.isReviewSent())
            menu.findItem(R.id.action_send_rating).setVisible(false);
        else
            menu.findItem(R.id.action_send_rating).setVisible(true);

        if (request.isComplaintSent())
            menu.findItem(R.id.action_complain).setVisible(false);
        else
            menu.findItem(R.id.action_complain).setVisible(true);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The rating or complaint targets the other party: the owner rates the assigned user, and
        // anyone else rates the request's creator. A null counterpart makes both items do nothing.
        User user;
        if (request.isOwner())
            user = request.getAssignedUser();
        else
            user = request.getUser();
        switch (item.getItemId()) {
            case R.id.action_send_rating:
                if (user != null) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    DialogRating dialogFragment = DialogRating.newInstance(user, request.getRequestId());
                    // Lets the dialog reach this fragment through getTargetFragment, under request
                    // code 300.
                    dialogFragment.setTargetFragment(RequestDetailFragment.this, 300);
                    dialogFragment.show(fm, "fragment_dialog");
                }
                break;

            case R.id.action_complain:
                if (user != null)
                    complain(user.getUserId(), request.getRequestId());
                break;
        }
        // Returns true for every item, including ids not handled above.
        return true;
    }

    /**
     * Attaches the adapter with a listener whose overrides map each row action to an API call, a
     * confirmation dialog or a new fragment.
     */
    private void prepareRecyclerView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_request_detail);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        requestAdapter = new RequestDetailAdapter(getContext(), new RequestDetailListener() {
            @Override
            public void onRequestBeginClicked() {
                super.onRequestBeginClicked();
                Analytics.getInstance().logByEvent(Analytics.BUTTON_START_REQUEST_IMPLEMENTATION_TOUCHED);
                // Begin and finish go to the server without confirmation. The success string
                // passed in is also what setEventToAnalytics uses to pick the analytics event.
                App.getInstance().getApi().getRequestApi().begindRequest(request.getRequestId(), getRequestApiListener(App.getInstance().getString(R.string.string_alert_request_began)));
            }

            @Override
            public void openSpecialistProfile(int specialistId) {
                super.openSpecialistProfile(specialistId);
                // Both overloads open the same profile screen. This one passes only the id under
                // "userId"; the next passes the whole Specialist parcel under "specialist".
                Bundle bundle = new Bundle();
                bundle.putInt("userId", specialistId);
                SpecialistProfileFragment fragment = new SpecialistProfileFragment();
                fragment.setArguments(bundle);
                loadFragment(fragment, true);
            }

            @Override
            public void openSpecialistProfile(Specialist specialist) {
                super.openSpecialistProfile(specialist);
                Bundle bundle = new Bundle();
                bundle.putParcelable("specialist", specialist);
                SpecialistProfileFragment fragment = new SpecialistProfileFragment();
                fragment.setArguments(bundle);
                loadFragment(fragment, true);
            }

            @Override
            public void showLocation() {
                super.showLocation();
                Intent intent = new Intent(getActivity(), MapActivity.class);
                // MapActivity receives the coordinates as separate latitude and longitude extras.
                intent.putExtra("latitude", request.getLatitude());
                intent.putExtra("longitude", request.getLongitude());
                startActivity(intent);
            }

            @Override
            public void openClientProfile(User user) {
                super.openClientProfile(user);
                Bundle bundle = new Bundle();
                bundle.putParcelable("user", user);
                ClientProfileFragment clientProfileFragment = new ClientProfileFragment();
                clientProfileFragment.setArguments(bundle);
                loadFragment(clientProfileFragment, true);
            }

            @Override
            public void onRequestFinishClicked() {
                super.onRequestFinishClicked();
                Analytics.getInstance().logByEvent(Analytics.BUTTON_FINISH_REQUEST_IMPLEMENTATION_TOUCHED);
                App.getInstance().getApi().getRequestApi().finishRequest(request.getRequestId(), getRequestApiListener(App.getInstance().getString(R.string.string_alert_request_finished)));
            }

            @Override
            public void onRequestCancelClicked() {
                super.onRequestCancelClicked();
                // Cancel, respond and specialist choice first ask for confirmation; the server is
                // called from inside those dialogs.
                showConfirmCancelRequestDialog();
            }

            @Override
            public void onRequestRespondClicked() {
                super.onRequestRespondClicked();
                Analytics.getInstance().logByEvent(Analytics.BUTTON_RESPOND_TOUCHED);
                showConfirmRespondDialog();
            }

            @Override
            public void onSpecialistChosen(Integer specialistId) {
                super.onSpecialistChosen(specialistId);
                showConfirmSpecialistDialog(specialistId);
            }

            @Override
            public void openChat(int specialistId) {
                super.openChat(specialistId);
                getUserChat(specialistId);
            }
        });
        recyclerView.setAdapter(requestAdapter);
    }

    /**
     * Asks the chat API for the chat with the given user, then opens ChatFragment with the chat id
     * and the interlocutor. The progress dialog is hidden on both outcomes.
     */
    private void getUserChat(int specialistId) {
        showProgressDialog(App.getInstance().getString(R.string.string_loading_operation));
        App.getInstance().getApi().getChatApi().getChatWithUser(specialistId, new ChatApiListener() {
            @Override
            public void onChatLoaded(Chat chat) {
                super.onChatLoaded(chat);
                hideProgressDialog();
                Bundle bundle = new Bundle();
                ChatFragment fragment = new ChatFragment();
                bundle.putInt("chatId",chat.getChatId());
                bundle.putParcelable("user",chat.getInterlocutor());
                fragment.setArguments(bundle);
                loadFragment(fragment, true);
            }

            @Override
            public void onFailure(String errorMessage) {
                super.onFailure(errorMessage);
                showSnackbar(errorMessage);
                hideProgressDialog();
            }
        });
    }


    /**
     * Yes shows the progress bar, which the shared listener hides on either result. No only
     * cancels the dialog.
     */
    private void showConfirmSpecialistDialog(int specialistId) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.string_title_confirm_specialist)
                .setCancelable(true)
                .setPositiveButton(R.string.text_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                showProgressBar();
                                App.getInstance().getApi().getRequestApi().selectSpecialistForRequest(request.getRequestId(), specialistId, getRequestApiListener(App.getInstance().getString(R.string.string_alert_specialist_selected)));
                            }
                        })
                .setNegativeButton(R.string.text_no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Same shape as showConfirmSpecialistDialog, but the Yes button calls cancelRequest.
     */
    private void showConfirmCancelRequestDialog() {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.string_title_confirm_cancel_request)
                .setCancelable(true)
                .setPositiveButton(R.string.text_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                showProgressBar();
                                App.getInstance().getApi().getRequestApi().cancelRequest(request.getRequestId(), getRequestApiListener(App.getInstance().getString(R.string.string_alert_request_canceled)));
                            }
                        })
                .setNegativeButton(R.string.text_no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Shows a complaint dialog with a single-choice list of reasons and a free-text comment. It
     * closes only after the server answers or when the user cancels.
     */
    protected void complain(int userId, int requestId) {
        LayoutInflater li = getActivity().getLayoutInflater();
        View promptsView = li.inflate(R.layout.dialog_complain, null);

        final ListView listViewReasons = promptsView.findViewById(R.id.list_view_failure_reasons);
        listViewReasons.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        final EditText editText = promptsView.findViewById(R.id.edit_text_complaint);
        editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final ArrayList<Pair<Integer, String>> reasonsArrayList = UserReview.getComplainReasons(getContext());
        // Display strings are copied in the same order as reasonsArrayList, so a checked position
        // indexes straight back into it. For example, position 2 sends
        // reasonsArrayList.get(2).first as the reason id.
        ArrayList<String> reasons = new ArrayList<>();
        for (Pair<Integer, String> reason : reasonsArrayList) {
            reasons.add(reason.second);
        }
        listViewReasons.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, reasons));
        builder.setTitle(getString(R.string.string_choose_reason));
        builder.setView(promptsView);
        // A button with a null listener still dismisses the dialog when clicked, so the real Send
        // handler is attached in onShow instead.
        builder.setPositiveButton(getString(R.string.string_send), null);
        builder.setNegativeButton(getString(R.string.cancel_text), null);
        final AlertDialog alertDialog = builder.create();
        // The dialog's buttons exist only once it is shown. The handler set here replaces the
        // default click and does not dismiss on its own.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button button = (alertDialog).getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String comment = editText.getText().toString();
                        // With no reason checked, a toast asks for one and the dialog stays open.
                        // An empty comment is still sent.
                        if (listViewReasons.getCheckedItemCount() != 0) {

                            int posiotion = listViewReasons.getCheckedItemPosition();
                            Pair<Integer, String> selectedReason = reasonsArrayList.get(posiotion);
                            showProgressBar();
                            App.getInstance().getApi().getRequestApi().sendReview(comment, UserReview.TYPE_COMPLAINT, userId, requestId, selectedReason.first, new RequestApiListener() {
                                @Override
                                public void onSuccess() {
                                    super.onSuccess();
                                    showToast(App.getInstance().getString(R.string.string_alert_review_sent));
                                    hideProgressBar();
                                    // Reloading fetches the request's sent flags again, so the
                                    // next menu build reflects this complaint.
                                    loadRequestDetail();
                                    alertDialog.dismiss();
                                }

                                @Override
                                public void onFailure(String errorMessage) {
                                    super.onFailure(errorMessage);
                                    hideProgressBar();
                                    alertDialog.dismiss();
                                    showToast(errorMessage);
                                }
                            });
                        } else {
                            showToast(App.getInstance().getString(R.string.string_choose_reason));
                        }
                    }
                });
            }
        });

        alertDialog.show();
    }

    /**
     * Applies SOFT_INPUT_ADJUST_PAN to the host window. Without an attached activity or window it
     * does nothing.
     */
    private void setHideKeyboardonAlertDialogDismissMode() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            Window window = fragmentActivity.getWindow();
            if (window != null)
                window.setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }


    /**
     * Collects an optional comment in a custom layout and sends a respond call with it. The dialog
     * closes as soon as the call is made, without waiting for the answer, and the shared listener
     * reports the result.
     */
    private void showConfirmRespondDialog() {
        Context context = getContext();
        if (context != null) {
            android.app.AlertDialog.Builder requestDialog = new android.app.AlertDialog.Builder(context);
            View dialogLayout = getLayoutInflater().inflate(R.layout.custom_dialog, null);
            requestDialog.setView(dialogLayout);
            requestDialog.setTitle(R.string.string_placeholder_enter_comment);
            final android.app.AlertDialog alertDialog = requestDialog.create();


            final EditText commentEditText = dialogLayout.findViewById(R.id.edit1);
            commentEditText.setHint(R.string.string_placeholder_enter_comment);
            commentEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            // mutate gives this EditText its own copy of the background drawable, so the accent
            // tint does not reach other views that share it.
            commentEditText.getBackground().mutate().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);


            TextView acceptTextView = dialogLayout.findViewById(R.id.text_view_accept);
            acceptTextView.setText(R.string.string_send);
            acceptTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String comment = commentEditText.getText().toString();
                    App.getInstance().getApi().getRequestApi().respondRequest(request.getRequestId(), comment, getRequestApiListener(App.getInstance().getString(R.string.string_alert_request_responded)));
                    alertDialog.dismiss();
                }
            });

            TextView cancelTextView = dialogLayout.findViewById(R.id.text_view_cancel);
            cancelTextView.setText(R.string.cancel_text);
            cancelTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });

            // Opens the keyboard together with the dialog.
            alertDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            alertDialog.show();
        }
    }

    /**
     * Reads the request id from the arguments: from a parcelled request under "reques" if present,
     * otherwise from the int "requestId", which is 0 when absent. It then loads the full request
     * from the server.
     */
    private void loadRequestDetail() {
        showProgressBar();
        final Bundle bundle = getArguments();
        if (bundle != null) {
            //openned request
            request = bundle.getParcelable("reques");
            int requestId = 0;
            if (request == null)
                requestId = bundle.getInt("requestId");
            else
                requestId = request.getRequestId();
            App.getInstance().getApi().getRequestApi().loadRequestDetails(requestId, new RequestApiListener() {
                @Override
                public void onRequestLoaded(Request loadedRequest) {
                    super.onRequestLoaded(loadedRequest);
                    request = loadedRequest;
                    // The menu is enabled only for completed requests with at least one of review
                    // or complaint still unsent. For example, completed with the review sent and
                    // no complaint gives true.
                    if (request.getStatus() == Request.STATUS_COMPLETED && (!request.isComplaintSent() || !request.isReviewSent()))
                        setHasOptionsMenu(true);
                    else
                        setHasOptionsMenu(false);
                    // setHasOptionsMenu redraws the menu only when the flag changes; the sent
                    // flags may have changed while it stays on.
                    if (getActivity() != null)
                        getActivity().invalidateOptionsMenu();

                    // The adapter list holds the request first, then the responded specialists,
                    // but only when the current user owns the request. Anyone else sees the single
                    // request row.
                    List<Object> list = new ArrayList<Object>();
                    list.add(loadedRequest);
                    if (loadedRequest.isOwner()) {
                        if (!ListHelper.isEmpty(loadedRequest.getRespondedSpecialists()))
                            list.addAll(loadedRequest.getRespondedSpecialists());
                    } else
                        Analytics.getInstance().logByEvent(Analytics.OPEN_REQUEST_DETAILS_SCREEN_BY_SPECIALIST);


                    requestAdapter.setObjectList(list);
                    hideProgressBar();
                }

                @Override
                public void onFailure(String errorMessage) {
                    super.onFailure(errorMessage);
                    showSnackbar(errorMessage);
                    hideProgressBar();
                }
            });

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws when the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault()
                    .register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Events posted while the fragment is stopped are missed, and the next onStart
        // re-registers without reloading.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reloads the request, since onCreateView reuses the cached view and would not load it again.
     */
    @Subscribe
    public void onUpdateRequestDetailEvent(UpdateRequestDetailEvent event) {
        loadRequestDetail();
    }

    /**
     * Picks the analytics event by comparing the toast text with three action strings. The cancel
     * and specialist-selected messages match none, so they log nothing.
     */
    private void setEventToAnalytics(String successString) {
        if (successString.equals(App.getInstance().getString(R.string.string_alert_request_responded))) {
            Analytics.getInstance().logByEvent(Analytics.EVENT_REQUEST_RESPOND);
        } else if (successString.equals(App.getInstance().getString(R.string.string_alert_request_began))) {
            Analytics.getInstance().logByEvent(Analytics.EVENT_REQUEST_IMPLEMENTATION_STARTED);
        } else if (successString.equals(App.getInstance().getString(R.string.string_alert_request_finished))) {
            Analytics.getInstance().logByEvent(Analytics.EVENT_REQUEST_IMPLEMENTATION_FINISHED);
        }
    }

    /**
     * Builds the listener shared by begin, finish, cancel, respond and specialist selection. On
     * success it hides the progress bar, shows the given text, logs analytics, reloads and posts
     * EventRequestUpdated(false) to other subscribers. On failure it only shows the error and
     * hides the progress bar.
     */
    private RequestApiListener getRequestApiListener(String successString) {
        return new RequestApiListener() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                hideProgressBar();
                showToast(successString);
                setEventToAnalytics(successString);
                loadRequestDetail();
                EventBus.getDefault().post(new EventRequestUpdated(false));
            }

            @Override
            public void onFailure(String errorMessage) {
                super.onFailure(errorMessage);
                showToast(errorMessage);
                hideProgressBar();
            }
        };
    }
}
