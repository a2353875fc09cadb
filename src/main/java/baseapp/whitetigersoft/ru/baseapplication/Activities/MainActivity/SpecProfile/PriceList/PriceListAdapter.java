/*
 * Shows price-list URL strings as rows, each with a title and a remove icon, using the shared
 * ViewHolderTitle. Callers fill the list with setPriceList or addPriceList and delete rows by
 * position with removePriceList, and every change redraws the whole list. In edit mode, tapping
 * the remove icon only reports the URL to the SpecProfileChangedListener. Whoever owns that
 * listener decides whether to call removePriceList. Preview mode is fixed when the adapter is
 * built and hides the icon.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.SpecProfile.PriceList;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.SpecProfile.SpecProfileChangedListener;
import baseapp.whitetigersoft.ru.baseapplication.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Адаптер для отображения сылок на прайс-листы на странице профиля специалиста
 */
public class PriceListAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty. After setPriceList it is the caller's own list object, so later add and remove
     * calls change that list as well.
     */
    private List<String> priceLists;
    private SpecProfileChangedListener specProfileChangedListener;

    /**
     * Режим просмотра: кнопка удаления скрыта
     */
    private boolean isPreview;

    public PriceListAdapter(SpecProfileChangedListener specProfileChangedListener) {
        this.priceLists = new ArrayList<>();
        this.specProfileChangedListener = specProfileChangedListener;
        this.isPreview = false;
    }

    public PriceListAdapter(SpecProfileChangedListener specProfileChangedListener, boolean isPreview) {
        this.priceLists = new ArrayList<>();
        this.specProfileChangedListener = specProfileChangedListener;
        this.isPreview = isPreview;
    }

    public void setPriceList(List<String> priceLists) {
        this.priceLists = priceLists;
        notifyDataSetChanged();
    }

    /**
     * Duplicates are skipped by String equality. Adding "a.pdf" twice leaves one row, and the
     * second call fires no redraw.
     */
    public void addPriceList(String priceListUrl) {
        if (!this.priceLists.contains(priceListUrl)) {
            this.priceLists.add(priceListUrl);
            notifyDataSetChanged();
        }
    }

    /**
     * The position must be in 0..size-1, or List.remove throws IndexOutOfBoundsException.
     */
    public void removePriceList(int position) {
        this.priceLists.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Unlike a bounds-checked lookup, this throws for a position outside the list.
     */
    public String getUrl(int position) {
        return this.priceLists.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_price_list, parent, false);
        return new ViewHolderTitle(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolderTitle viewHolder = (ViewHolderTitle) holder;
        viewHolder.getTextViewTitle().setText(this.priceLists.get(position));
        // Both branches set visibility because a recycled holder keeps whatever state the previous
        // row left on the icon.
        if (isPreview) {
            viewHolder.getImageViewRemove().setVisibility(View.GONE);
        } else {
            viewHolder.getImageViewRemove().setVisibility(View.VISIBLE);
            viewHolder.getImageViewRemove().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the item by value and leaves the list unchanged; removal happens
                    // only if the listener acts on it.
                    specProfileChangedListener.onItemRemoved(priceLists.get(position));
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return priceLists.size();
    }
}
