/*
 * Binds a request detail screen in a RecyclerView whose list mixes one kind of Request item with
 * SpecialistRequest responses. getItemViewType picks the layout by type, onCreateViewHolder
 * inflates the matching holder, and onBindViewHolder casts the item to match. The adapter keeps
 * only the list and a listener: every button forwards to RequestDetailListener, and the activity
 * or fragment performs the action. Which action buttons, counters and user block appear depends on
 * the request status and on whether the current user owns the request.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Request.Details;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import baseapp.whitetigersoft.ru.baseapplication.Model.Helper.GlideHelper;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Request;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Specialist;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.SpecialistRequest;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.User;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.StringHelper;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.TextHelper;
import baseapp.whitetigersoft.ru.baseapplication.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class RequestDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{


    /**
     * Only two view types exist, and any object that is not a Request maps to TYPE_RESPOND.
     */
    private final int TYPE_REQUEST_DETAIL = 0;
    private final int TYPE_RESPOND = 1;

    private Context context;

    private RequestDetailListener requestDetailListener;

    /**
     * The list starts empty, so getItemCount returns 0 until setObjectList is called.
     */
    private List<Object> objectsList = new ArrayList<>();



    public RequestDetailAdapter(Context context,RequestDetailListener requestDetailListener){
        this.context=context;
        this.requestDetailListener=requestDetailListener;
    }


    /**
     * The adapter keeps the caller's list itself, not a copy. Changes the caller makes later only
     * show after another call or a notify. Passing null makes getItemCount throw.
     */
    public void setObjectList(List<Object> objectsList){
        this.objectsList = objectsList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {

        Object object = objectsList.get(position);

        // Every non-Request item is treated as a response and is later cast to SpecialistRequest;
        // any other type would throw ClassCastException in onBindViewHolder.
        if(object instanceof Request){
            return TYPE_REQUEST_DETAIL;
        }else{
            return TYPE_RESPOND;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The null default is only returned for an unknown viewType, which getItemViewType never
        // produces.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View contentView;
        switch (viewType){
            case TYPE_REQUEST_DETAIL:
                // Passing the parent with attach set to false lets the RecyclerView's layout
                // params apply without adding the view early, because the RecyclerView attaches it
                // itself.
                contentView = inflater.inflate(R.layout.view_holder_request_detail,parent,false);
                viewHolder = new ViewHolderRequestDetail(contentView);
                break;
            case TYPE_RESPOND:
                contentView = inflater.inflate(R.layout.view_holder_respond,parent,false);
                viewHolder = new ViewHolderRespond(contentView);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The holder's type and the object at this position both come from getItemViewType, so
        // each cast matches the item.
        switch (holder.getItemViewType()){

            case TYPE_REQUEST_DETAIL:
                configureRequestDetail((ViewHolderRequestDetail) holder, (Request) objectsList.get(position));
                break;
            case TYPE_RESPOND:
                configureRespond((ViewHolderRespond)holder,(SpecialistRequest) objectsList.get(position));
                break;

        }

    }


    /**
     * Holders are recycled, so every listener, text and visibility is set again on each bind. That
     * way no state leaks from a previously bound response.
     */
    private void configureRespond(ViewHolderRespond viewHolderRespond,SpecialistRequest specialistRequest){

        final Specialist specialist = specialistRequest.getSpecialist();


        viewHolderRespond.getButtonChoose().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing passes the specialist id, both profile clicks pass the whole
                // Specialist, and chat passes the specialist's user id.
                requestDetailListener.onSpecialistChosen(specialist.getSpecialistId());
            }
        });

        viewHolderRespond.getTextViewUSerName().setText(specialist.getUser().getName());
        GlideHelper.setCircleImageUrl(specialist.getUser().getImageUrl(),viewHolderRespond.getImageViewUserAvatar(),context);

        viewHolderRespond.getImageViewUserAvatar().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestDetailListener.openSpecialistProfile(specialist);
            }
        });

        // The pattern uses the default locale and time zone, shows the month as a name and leaves
        // out the year.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM HH:mm");
        viewHolderRespond.getTextViewDate().setText(simpleDateFormat.format(specialistRequest.getCreatedAt()));

        viewHolderRespond.getButtonProfile().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestDetailListener.openSpecialistProfile(specialist);
            }
        });

        // Both branches set visibility, so a recycled holder that showed a comment before gets
        // hidden when this response has none. The comment is trimmed only for display.
        if(!StringHelper.isEmpty(specialistRequest.getComment())){
            viewHolderRespond.getTextViewDescription().setVisibility(View.VISIBLE);
            viewHolderRespond.getTextViewDescription().setText(specialistRequest.getComment().trim());
        }else{
            viewHolderRespond.getTextViewDescription().setVisibility(View.GONE);
        }

        viewHolderRespond.getButtonOpenChat().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestDetailListener.openChat(specialist.getUser().getUserId());
            }
        });

    }


    private void configureRequestDetail(ViewHolderRequestDetail viewHolderRequestDetail,final Request request){

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM HH:mm");
        viewHolderRequestDetail.getTextViewDate().setText(simpleDateFormat.format(request.getCreatedAt()));

        viewHolderRequestDetail.getTextViewRequestTitle().setText(request.getTitle());

        prepareDescription(request.getRequestDescription(),viewHolderRequestDetail);

        // When the request has no service, the text view is left as it was.
        if(request.getService()!=null){
            viewHolderRequestDetail.getTextViewRequestService().setText(request.getService().getTitle());
        }


        // The response count appears only to the owner, and only while the request is new; in
        // every other case the counter is hidden.
        if (request.isOwner()) {

            if (request.getStatus() != Request.STATUS_NEW) {
                viewHolderRequestDetail.getViewRespondCount().setVisibility(View.GONE);
            } else {
                viewHolderRequestDetail.getViewRespondCount().setVisibility(View.VISIBLE);
                viewHolderRequestDetail.getTextViewRespondCount().setText(TextHelper.generateResponsesReviews(request.getResponseCount()));
            }

        } else {
            viewHolderRequestDetail.getViewRespondCount().setVisibility(View.GONE);
        }


        viewHolderRequestDetail.getButtonShowLocation().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestDetailListener.showLocation();
            }
        });

        prepareUserView(viewHolderRequestDetail, request);
        prepareRequestOperationsView(viewHolderRequestDetail, request);

    }


    /**
     * An empty description hides the whole description block instead of showing an empty label.
     */
    private void prepareDescription(String description,ViewHolderRequestDetail viewHolderRequestDetail) {

        if(StringHelper.isEmpty(description)){
            viewHolderRequestDetail.getViewDescription().setVisibility(View.GONE);
        }else{
            viewHolderRequestDetail.getViewDescription().setVisibility(View.VISIBLE);
            viewHolderRequestDetail.getTextViewDescription().setText(description.trim());
        }

    }

    /**
     * Sets visibility by status and ownership. For example, a non-owner viewing a new request with
     * no response sent sees the respond button and no action panel. A non-owner in
     * STATUS_SELECTED_SPECIALIST sees only the start button, and in STATUS_IMPLEMENTATION only the
     * finish button. Canceled and completed requests hide the panel, the respond button and the
     * divider for everyone. A status outside these cases changes no visibility at all.
     */
    private void prepareRequestOperationsView(ViewHolderRequestDetail viewHolderRequestDetail, Request request) {

        switch (request.getStatus()) {
            case Request.STATUS_NEW:

                if (!request.isOwner()) {
                    viewHolderRequestDetail.getViewRequestActions().setVisibility(View.GONE);
                    if (!request.isRespondSent()) {
                        viewHolderRequestDetail.getButtonRespond().setVisibility(View.VISIBLE);
                    } else {
                        viewHolderRequestDetail.getButtonRespond().setVisibility(View.GONE);
                        viewHolderRequestDetail.getDividerRespond().setVisibility(View.GONE);
                    }

                } else {
                    viewHolderRequestDetail.getButtonStartRequest().setVisibility(View.GONE);
                    viewHolderRequestDetail.getButtonRespond().setVisibility(View.GONE);
                    viewHolderRequestDetail.getButtonCancelRequest().setVisibility(View.VISIBLE);
                    viewHolderRequestDetail.getButtonFinishRequest().setVisibility(View.GONE);
                }

                break;
            case Request.STATUS_CANCELED:
                viewHolderRequestDetail.getViewRequestActions().setVisibility(View.GONE);
                viewHolderRequestDetail.getButtonRespond().setVisibility(View.GONE);
                viewHolderRequestDetail.getDividerRespond().setVisibility(View.GONE);
                break;
            case Request.STATUS_SELECTED_SPECIALIST:

                if (!request.isOwner()) {
                    viewHolderRequestDetail.getViewRequestActions().setVisibility(View.VISIBLE);
                    viewHolderRequestDetail.getDividerRespond().setVisibility(View.VISIBLE);
                    viewHolderRequestDetail.getButtonCancelRequest().setVisibility(View.GONE);
                    viewHolderRequestDetail.getButtonStartRequest().setVisibility(View.VISIBLE);
                    viewHolderRequestDetail.getButtonFinishRequest().setVisibility(View.GONE);
                    viewHolderRequestDetail.getButtonRespond().setVisibility(View.GONE);
                } else {
                    viewHolderRequestDetail.getViewRequestActions().setVisibility(View.GONE);
                    viewHolderRequestDetail.getButtonRespond().setVisibility(View.GONE);
                    viewHolderRequestDetail.getDividerRespond().setVisibility(View.GONE);
                }
                break;

            case Request.STATUS_IMPLEMENTATION:


                if (!request.isOwner()) {
                    viewHolderRequestDetail.getViewRequestActions().setVisibility(View.VISIBLE);
                    viewHolderRequestDetail.getDividerRespond().setVisibility(View.VISIBLE);
                    viewHolderRequestDetail.getButtonCancelRequest().setVisibility(View.GONE);
                    viewHolderRequestDetail.getButtonFinishRequest().setVisibility(View.VISIBLE);
                    viewHolderRequestDetail.getButtonStartRequest().setVisibility(View.GONE);
                    viewHolderRequestDetail.getButtonRespond().setVisibility(View.GONE);
                } else {
                    viewHolderRequestDetail.getViewRequestActions().setVisibility(View.GONE);
                    viewHolderRequestDetail.getButtonRespond().setVisibility(View.GONE);
                    viewHolderRequestDetail.getDividerRespond().setVisibility(View.GONE);
                }
                break;

            case Request.STATUS_COMPLETED:
                viewHolderRequestDetail.getViewRequestActions().setVisibility(View.GONE);
                viewHolderRequestDetail.getButtonRespond().setVisibility(View.GONE);
                viewHolderRequestDetail.getDividerRespond().setVisibility(View.GONE);
                break;
        }

        // The click handlers are attached whatever the status; a hidden button simply cannot be
        // tapped.
        viewHolderRequestDetail.getButtonStartRequest().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestDetailListener.onRequestBeginClicked();
            }
        });

        viewHolderRequestDetail.getButtonFinishRequest().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestDetailListener.onRequestFinishClicked();
            }
        });

        viewHolderRequestDetail.getButtonCancelRequest().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestDetailListener.onRequestCancelClicked();
            }
        });

        viewHolderRequestDetail.getButtonRespond().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestDetailListener.onRequestRespondClicked();
            }
        });
    }

    /**
     * The owner sees the assigned user, while anyone else sees the request's author. Only
     * non-owners get the chat button's visibility set here: shown once a specialist is selected,
     * during implementation and after completion, and hidden otherwise.
     */
    private void prepareUserView(ViewHolderRequestDetail viewHolderRequestDetail, final Request request) {


        User user = null;

        if (request.isOwner()) {
            user = request.getAssignedUser();
        } else {

            if (request.getStatus() == Request.STATUS_SELECTED_SPECIALIST || request.getStatus() == Request.STATUS_IMPLEMENTATION || request.getStatus() == Request.STATUS_COMPLETED) {
                viewHolderRequestDetail.getButtonOpenChat().setVisibility(View.VISIBLE);
            } else {
                viewHolderRequestDetail.getButtonOpenChat().setVisibility(View.GONE);
            }

            user = request.getUser();
        }

        // A null user, such as an owner's request with no assigned user, hides the user block and
        // its divider and attaches no chat or profile handlers.
        if (user!= null) {

            // user is assigned twice, so it is not effectively final; the anonymous listeners need
            // this final copy.
            final User userFinal = user;

            viewHolderRequestDetail.getButtonOpenChat().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestDetailListener.openChat(userFinal.getUserId());
                }
            });

            viewHolderRequestDetail.getViewUser().setVisibility(View.VISIBLE);
            viewHolderRequestDetail.getDividerUser().setVisibility(View.VISIBLE);

            GlideHelper.setCircleImageUrl(user.getImageUrl(), viewHolderRequestDetail.getImageViewUserPhoto(), context);


            viewHolderRequestDetail.getTextViewName().setText(user.getName());

            viewHolderRequestDetail.getButtonOpenProfile().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (request.isOwner()) {
                        // The owner opens a specialist profile by user id, while a non-owner opens
                        // the client profile with the whole User. The avatar handler below repeats
                        // the same branching.
                        requestDetailListener.openSpecialistProfile(userFinal.getUserId());
                    } else {
                        requestDetailListener.openClientProfile(userFinal);

                    }
                }
            });
            viewHolderRequestDetail.getImageViewUserPhoto().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (request.isOwner()) {
                        requestDetailListener.openSpecialistProfile(userFinal.getUserId());

                    } else {
                        requestDetailListener.openClientProfile(userFinal);
                    }
                }
            });

        } else {

            viewHolderRequestDetail.getViewUser().setVisibility(View.GONE);
            viewHolderRequestDetail.getDividerUser().setVisibility(View.GONE);

        }

    }

    @Override
    public int getItemCount() {
        // The count follows the stored list directly, including any later change the caller makes
        // to it.
        return objectsList.size();
    }


}
