/*
 * Feeds a category list to a RecyclerView. setCategoryList swaps the backing list and redraws
 * every row. Each bound row shows the category's icon through GlideHelper, its title and its
 * specialist count. Click handlers call getCategory to turn a tapped position back into its
 * Category.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.Category;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import baseapp.whitetigersoft.ru.baseapplication.Model.Helper.GlideHelper;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Category;
import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomTextView;
import baseapp.whitetigersoft.ru.baseapplication.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryListAdapter extends RecyclerView.Adapter<ViewHolderCategory> {

    /**
     * Starts out empty, so getItemCount returns 0 until the first load arrives.
     */
    private List<Category> categoryList = new ArrayList<>();
    private Context context;

    public CategoryListAdapter(Context context) {
        this.context = context;
    }

    public void setCategoryList(List<Category> categoryList) {
        // Keeps the caller's list reference, so later changes to that list show only after another
        // notify.
        this.categoryList = categoryList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolderCategory onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_holder_category, viewGroup, false);
        return new ViewHolderCategory(view);
    }

    @Override
    public void onBindViewHolder(ViewHolderCategory viewHolder, int position) {
        Category category = categoryList.get(position);

        GlideHelper.setImage(category.getIcon(), viewHolder.getImageViewService(), context, R.drawable.ic_menu_requests);
        viewHolder.getTextViewTitle().setText(category.getTitle());
        prepareSpecialistCountView(category.getSpecialistsCount(), viewHolder.getTextViewCount());
    }

    private void prepareSpecialistCountView(Integer specialistCount, CustomTextView textViewSpecialistCount) {
        // The count is always made visible, and a null count is shown as "0". For example, 12 is
        // shown as "12".
        textViewSpecialistCount.setVisibility(View.VISIBLE);
        if(specialistCount!=null) {
            textViewSpecialistCount.setText(specialistCount+"");
        } else {
            textViewSpecialistCount.setText("0");
        }
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    /**
     * The position must be within the current list; List.get throws IndexOutOfBoundsException
     * otherwise.
     */
    public Category getCategory(int position) {
        return categoryList.get(position);
    }
}
