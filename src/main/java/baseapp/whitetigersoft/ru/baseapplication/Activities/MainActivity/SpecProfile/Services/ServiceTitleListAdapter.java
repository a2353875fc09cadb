/*
 * Lists Service objects by title in a RecyclerView, reusing ViewHolderTitle with the service row
 * layout. setServiceLists replaces the list, addService grows it and removeService shrinks it, and
 * each is followed by a full redraw. Tapping a row's remove icon hands that Service to the
 * SpecProfileChangedListener, which decides what to do with it. There is no preview mode, so the
 * icon is wired on every row.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.SpecProfile.Services;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.SpecProfile.PriceList.ViewHolderTitle;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.SpecProfile.SpecProfileChangedListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Service;
import baseapp.whitetigersoft.ru.baseapplication.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Адаптер для отображения списка услуг
 */
public class ServiceTitleListAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty. After setServiceLists it is the caller's list object itself, so later add and
     * remove calls change that list too.
     */
    private List<Service> serviceLists;
    private SpecProfileChangedListener specProfileChangedListener;

    public ServiceTitleListAdapter(SpecProfileChangedListener specProfileChangedListener) {
        this.serviceLists = new ArrayList<>();
        this.specProfileChangedListener = specProfileChangedListener;
    }

    /**
     * The position must be in 0..size-1, or List.remove throws.
     */
    public void removeService(int position) {
        this.serviceLists.remove(position);
        notifyDataSetChanged();
    }

    public void setServiceLists(List<Service> serviceLists) {
        this.serviceLists = serviceLists;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_service_list, parent, false);
        return new ViewHolderTitle(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolderTitle viewHolder = (ViewHolderTitle) holder;
        // Only the service title is shown in the row.
        viewHolder.getTextViewTitle().setText(this.serviceLists.get(position).getTitle());
        viewHolder.getImageViewRemove().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                specProfileChangedListener.onItemRemoved(serviceLists.get(position));
            }
        });

    }

    @Override
    public int getItemCount() {
        return serviceLists.size();
    }

    /**
     * The duplicate check relies on Service.equals, so whether two separately loaded services
     * count as the same depends on that method.
     */
    public void addService(Service serviceModel) {
        if (!this.serviceLists.contains(serviceModel)) {
            this.serviceLists.add(serviceModel);
            notifyDataSetChanged();
        }
    }
}
