/*
 * Binds Specialist records to rows showing a round avatar, a rating, a name and, when known, a
 * completed-requests count. The fragment passes each loaded list to setSpecialistList, which
 * replaces the data and redraws everything. When a row is clicked, the fragment looks up its
 * specialist with getSpecialist. The LayoutInflater is built once from the constructor's context
 * and reused for every row.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.SpecialistCatalog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import baseapp.whitetigersoft.ru.baseapplication.Model.Helper.GlideHelper;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Specialist;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.User;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.TextHelper;
import baseapp.whitetigersoft.ru.baseapplication.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Адаптер для отображения списка специалистов
 */
public class SpecialistCatalogAdapter extends RecyclerView.Adapter<ViewHolderSpecialist> {

    /**
     * Needed for Glide image loading and for reading the rating placeholder string during binding.
     */
    private Context context;

    /** Отображаемые данные */
    private List<Specialist> specialistList;
    private LayoutInflater inflater;

    public SpecialistCatalogAdapter(Context context) {
        this.context = context;
        this.specialistList = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
    }

    public void setSpecialistList(List<Specialist> specialistList) {
        this.specialistList = specialistList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolderSpecialist onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.view_holder_specialist,parent,false);
        return new ViewHolderSpecialist(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderSpecialist holder, int position) {
        Specialist specialist = specialistList.get(position);
        User user = specialist.getUser();
        GlideHelper.setCircleImageUrl(user.getImageUrl(),holder.getImageViewSpecialist(),context);
        // The rating text is the placeholder string, a space, the rating and a trailing slash, so
        // a rating of 4 yields "<placeholder> 4/".
        holder.getTextViewRating().setText(context.getString(R.string.string_placeholder_rating) + " " + specialist.getRating() + "/");
        holder.getTextViewSpecialistName().setText(user.getName());
        // The count is optional and null hides the view. VISIBLE is set again in the other branch
        // because holders are recycled between rows.
        if (specialist.getCompleteRequestsCount() != null) {
            holder.getTextViewRequestsCount().setVisibility(View.VISIBLE);
            holder.getTextViewRequestsCount().setText(TextHelper.generateCompletedRequestsString(specialist.getCompleteRequestsCount()));
        } else {
            holder.getTextViewRequestsCount().setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return specialistList.size();
    }

    /**
     * A bounds-checked lookup that returns null instead of throwing. With three specialists,
     * positions 0 to 2 return items, while 3 or -1 (RecyclerView.NO_POSITION) return null.
     */
    public Specialist getSpecialist(int position) {
        return (position >= 0 && position < specialistList.size()) ? specialistList.get(position) : null;
    }
}
