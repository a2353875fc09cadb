/*
 * Supplies request rows to a RecyclerView in one of two layouts. setRequestList replaces the whole
 * list, and both onCreateViewHolder and onBindViewHolder branch on the same requestMode, so the
 * holder type created always matches the cast made when binding. Each configure method reads a
 * Request by position and fills in its creation time, title and status. The status label and
 * colour are chosen from Request's status constants.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Request;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Request.MyRequests.ViewHolderRequest;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Request.Specialist.ViewHolderSpecialistRequest;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Request;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.StringHelper;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.TextHelper;
import baseapp.whitetigersoft.ru.baseapplication.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class RequestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private int requestMode;

    /**
     * requestMode is fixed for the adapter's lifetime. MY_REQUESTS_MODE selects the user's own
     * rows, and any other value selects specialist rows.
     */
    public RequestAdapter(int requestMode){
        this.requestMode = requestMode;
    }

    /**
     * The adapter keeps its own list. setRequestList copies entries into it, so later changes to
     * the caller's list do not show until it is called again.
     */
    private ArrayList<Request> requestList = new ArrayList<>();

    public void setRequestList(ArrayList<Request> newList){
        requestList.clear();
        for (Request request : newList){
            // Null entries are dropped and duplicates are judged by Request.equals, with the first
            // occurrence kept. For example, [a, null, a, b] becomes [a, b].
            if (request != null && !requestList.contains(request)){
                requestList.add(request);
            }
        }
        // The whole list may change, so every visible row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;
        // MY_REQUESTS_MODE shows the user's own requests, any other mode the specialist view
        if (requestMode == Request.MY_REQUESTS_MODE){
            View v = inflater.inflate(R.layout.view_holder_request, parent, false);
            viewHolder = new ViewHolderRequest(v);
        } else {
            View v = inflater.inflate(R.layout.view_holder_specialist_request, parent, false);
            viewHolder = new ViewHolderSpecialistRequest(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds only because onCreateViewHolder made the holder in the same branch.
        // Changing the holder type in one method means changing it in the other.
        if (requestMode == Request.MY_REQUESTS_MODE){
            configureUserRequest((ViewHolderRequest)holder, position);
        } else {
            configureSpecialistRequest((ViewHolderSpecialistRequest)holder, position);
        }
    }

    /**
     * Returns null instead of throwing for out-of-range positions. With three items, positions 0
     * to 2 return a request and both -1 and 3 return null; with an empty list, every position
     * returns null.
     */
    public Request getRequest(int position){
        if (position >= 0 && position <= requestList.size()-1){
            return requestList.get(position);
        }
        return null;
    }
    @Override
    public int getItemCount() {
        return requestList.size();
    }

    private void configureSpecialistRequest(ViewHolderSpecialistRequest holder, int position){
        Request request = requestList.get(position);
        // The formatter uses the default locale, so a time of 14:07 on 5 March shows as "05 Mar
        // 14:07" in English and with the local month name elsewhere.
        DateFormat df = new SimpleDateFormat("dd MMM HH:mm");
        if (request.getCreatedAt() != null){
            holder.getTextViewDate().setText(df.format(request.getCreatedAt()));
        } else {
            holder.getTextViewDate().setText("");
        }
        // A description is shown trimmed; an empty one hides the view so it takes no space in the
        // row.
        if (!StringHelper.isEmpty(request.getRequestDescription())){
            holder.getTextViewDescription().setVisibility(View.VISIBLE);
            holder.getTextViewDescription().setText(request.getRequestDescription().trim());
        } else {
            holder.getTextViewDescription().setVisibility(View.GONE);
        }
        holder.getTextViewRequestTitle().setText(request.getTitle());
        // A request with no service shows a blank service title.
        if (request.getService() != null) {
            holder.getTextViewServiceTitle().setText(request.getService().getTitle());
        } else {
            holder.getTextViewServiceTitle().setText("");
        }
        // New, canceled and completed requests use colorPrimary; selected-specialist and
        // implementation requests use colorAccepted. A status outside these five cases sets
        // nothing, so a recycled view keeps the text and colour from its previous row.
        switch (request.getStatus()){
            case Request.STATUS_NEW:
                String newRequestStatus = App.getInstance().getString(R.string.string_new_status);
                holder.getTextViewStatus().setText(newRequestStatus);
                holder.getTextViewStatus().setTextColor(App.getInstance().getColor(R.color.colorPrimary));
                break;
            case Request.STATUS_CANCELED:
                String canceledStatus = App.getInstance().getString(R.string.string_status_canceled);
                holder.getTextViewStatus().setText(canceledStatus);
                holder.getTextViewStatus().setTextColor(App.getInstance().getColor(R.color.colorPrimary));
                break;
            case Request.STATUS_SELECTED_SPECIALIST:
                String selectedSpecialistStatus = App.getInstance().getString(R.string.string_status_specialist_selected);
                holder.getTextViewStatus().setText(selectedSpecialistStatus);
                holder.getTextViewStatus().setTextColor(App.getInstance().getColor(R.color.colorAccepted));
                break;
            case Request.STATUS_IMPLEMENTATION:
                String inProcessStatus = App.getInstance().getString(R.string.string_status_implentation);
                holder.getTextViewStatus().setText(inProcessStatus);
                holder.getTextViewStatus().setTextColor(App.getInstance().getColor(R.color.colorAccepted));
                break;
            case Request.STATUS_COMPLETED:
                String finishedStatus = App.getInstance().getString(R.string.string_status_completed);
                holder.getTextViewStatus().setText(finishedStatus);
                holder.getTextViewStatus().setTextColor(App.getInstance().getColor(R.color.colorPrimary));
                break;
        }
    }

    private void configureUserRequest(ViewHolderRequest holder, int position){
        Request request = requestList.get(position);
        // This row uses the same date pattern and locale rules as the specialist row.
        DateFormat df = new SimpleDateFormat("dd MMM HH:mm");
        // Unlike the specialist row, which empties it, this row hides the date view when there is
        // no creation time.
        if (request.getCreatedAt() != null){
            holder.getTextViewDate().setVisibility(View.VISIBLE);
            holder.getTextViewDate().setText(df.format(request.getCreatedAt()));
        } else {
            holder.getTextViewDate().setVisibility(View.GONE);
        }
        holder.getTextViewTitle().setText(request.getTitle());
        // The labels and colours match the specialist row except for new requests, which also show
        // a response count.
        switch (request.getStatus()){
            case Request.STATUS_NEW:
                // The response text from TextHelper is added in parentheses right after the status
                // label, with no space between them.
                String newRequestStatus = App.getInstance().getString(R.string.string_new_status) + "(" + TextHelper.generateResponsesReviews(request.getResponseCount()) + ")";
                holder.getTextViewStatus().setText(newRequestStatus);
                holder.getTextViewStatus().setTextColor(App.getInstance().getColor(R.color.colorPrimary));
                break;
            case Request.STATUS_CANCELED:
                String canceledStatus = App.getInstance().getString(R.string.string_status_canceled);
                holder.getTextViewStatus().setText(canceledStatus);
                holder.getTextViewStatus().setTextColor(App.getInstance().getColor(R.color.colorPrimary));
                break;
            case Request.STATUS_SELECTED_SPECIALIST:
                String selectedSpecialistStatus = App.getInstance().getString(R.string.string_status_specialist_selected);
                holder.getTextViewStatus().setText(selectedSpecialistStatus);
                holder.getTextViewStatus().setTextColor(App.getInstance().getColor(R.color.colorAccepted));
                break;
            case Request.STATUS_IMPLEMENTATION:
                String inProcessStatus = App.getInstance().getString(R.string.string_status_implentation);
                holder.getTextViewStatus().setText(inProcessStatus);
                holder.getTextViewStatus().setTextColor(App.getInstance().getColor(R.color.colorAccepted));
                break;
            case Request.STATUS_COMPLETED:
                String finishedStatus = App.getInstance().getString(R.string.string_status_completed);
                holder.getTextViewStatus().setText(finishedStatus);
                holder.getTextViewStatus().setTextColor(App.getInstance().getColor(R.color.colorPrimary));
                break;
        }
    }
}
