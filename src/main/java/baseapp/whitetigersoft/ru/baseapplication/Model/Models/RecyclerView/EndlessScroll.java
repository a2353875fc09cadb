package baseapp.whitetigersoft.ru.baseapplication.Model.Models.RecyclerView;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore when the last visible item comes within VISIBLE_THRESHOLD of the end, in either
 * scroll direction (reversed lists load older items while dy is negative) and also on the
 * onScrolled(0, 0) after a layout, so a short first page loads the next one. Repeated calls are
 * expected; the data providers drop requests while loading or after the last page.
 */
public abstract class EndlessScroll extends RecyclerView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 5;

    private LinearLayoutManager layoutManager;
    private int page = 0;
    private int previousTotalItemCount = 0;

    public EndlessScroll(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        // A shrinking list means the provider reloaded from the start.
        if (totalItemCount < previousTotalItemCount) {
            page = 0;
        }
        previousTotalItemCount = totalItemCount;

        if (layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= totalItemCount) {
            onLoadMore(++page, totalItemCount);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
