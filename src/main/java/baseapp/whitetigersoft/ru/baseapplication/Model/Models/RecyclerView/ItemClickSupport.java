/*
 * Turns taps on RecyclerView rows into position callbacks: addTo makes at most one support per
 * view, its constructor hooks each child as it attaches, and the shared click listener looks up
 * the tapped child's adapter position before calling OnItemClickListener.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Models.RecyclerView;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Item click listener for a RecyclerView: every attached child gets a click listener that reports
 * its adapter position. Clicks on a child without a position are ignored.
 */
public class ItemClickSupport {
    /**
     * Keeps one support per RecyclerView, so calling addTo twice on the same view never adds a
     * second attach listener or replaces the first support.
     */
    private static final Map<RecyclerView, ItemClickSupport> supports = new WeakHashMap<>();

    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Looked up at click time, so the position reflects inserts and removes made since the
            // row was bound.
            int position = recyclerView.getChildAdapterPosition(v);
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClicked(recyclerView, position, v);
            }
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Runs for newly created and recycled rows alike, and replaces any click listener
                // already set on the row's root view.
                view.setOnClickListener(onClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    /**
     * Returns the support already attached to recyclerView, or attaches a new one.
     */
    public static ItemClickSupport addTo(RecyclerView recyclerView) {
        ItemClickSupport support = supports.get(recyclerView);
        if (support == null) {
            support = new ItemClickSupport(recyclerView);
            supports.put(recyclerView, support);
        }
        return support;
    }

    /**
     * Replaces the previous listener, and null stops reporting; returns this so it chains after
     * addTo.
     */
    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }
}
