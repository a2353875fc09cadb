/*
 * Adapts a list of Service objects to RecyclerView rows, inflating view_holder_service and binding
 * title and specialist count through ViewHolderCategory holders; callers replace or extend the
 * list, and each change redraws every row.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.Service;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import baseapp.whitetigersoft.ru.baseapplication.Activities.Category.ViewHolderCategory;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Service;
import baseapp.whitetigersoft.ru.baseapplication.R;

import java.util.ArrayList;
import java.util.List;

public class ServiceListAdapter extends RecyclerView.Adapter<ViewHolderCategory> {

    private List<Service> serviceList = new ArrayList<>();

    public ServiceListAdapter(){
    }

    public void setServiceList(List<Service> serviceList){
        // Keeps the caller's list object itself, so later changes the caller makes to it show up
        // at the next redraw.
        this.serviceList = serviceList;
        notifyDataSetChanged();
    }

    public void addService(Service service){
        serviceList.add(service);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolderCategory onCreateViewHolder(ViewGroup parent, int viewType) {
        View serviceView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_holder_service,
                        parent, false);
        return new ViewHolderCategory(serviceView);
    }

    @Override
    public void onBindViewHolder(ViewHolderCategory holder, int position) {
        Service service = serviceList.get(position);
        holder.getTextViewTitle().setText(service.getTitle());

        Integer specialistCount = service.getServiceSpecialistsCount();
        // The count is shown only when present and non-zero: 3 shows "3", while null or 0 hides
        // the view. The null check comes first so unboxing cannot fail, and the else branch is
        // needed because a recycled holder may still show a previous row's count.
        if(specialistCount != null && specialistCount != 0) {
            holder.getTextViewCount().setVisibility(View.VISIBLE);
            holder.getTextViewCount().setText("" + specialistCount);
        }
        else
        {
            holder.getTextViewCount().setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return serviceList.size();
    }

    public Service getService(int position){
        return serviceList.get(position);
    }
}
