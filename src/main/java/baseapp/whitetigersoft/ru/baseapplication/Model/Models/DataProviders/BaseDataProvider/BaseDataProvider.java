/*
 * Accumulates paged items for a list screen and tells listeners about each change.
 * loadNextDataPart marks a request in flight and calls the loadData hook with the current item
 * count as offset; the subclass answers with onDataLoaded or onDataFailure, which clear the
 * in-flight flag. isLoading, isAllLoaded and reloadPending together decide whether a request may
 * start or a reply must be discarded.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Models.DataProviders.BaseDataProvider;

import baseapp.whitetigersoft.ru.baseapplication.Model.Helper.ListHelper;

import java.util.ArrayList;
import java.util.List;

public class BaseDataProvider {
    /**
     * Set from the start of loadNextDataPart until a result or failure arrives; while true no
     * second page is requested.
     */
    protected boolean isLoading;
    protected boolean isAllLoaded;
    private List<Object> itemList = new ArrayList<>();
    /**
     * previousItemsSize is the size of the first non-empty page ever received and currentItemsSize
     * the size of the latest one; their gap decides the end of the data.
     */
    private Integer currentItemsSize = null;
    private Integer previousItemsSize = null;
    private boolean reloadPending;

    protected List<BaseDataProviderListener> dataProviderListeners = new ArrayList<>();


    /**
     * Replaces every registered listener with this single one.
     */
    public void setProviderListener(BaseDataProviderListener listener) {

        this.dataProviderListeners.clear();
        this.dataProviderListeners.add(listener);

    }

    public void addListener(BaseDataProviderListener listener) {
        if (dataProviderListeners == null) {
            dataProviderListeners = new ArrayList<>();
        }
        this.dataProviderListeners.add(listener);

    }

    public void removeListener(BaseDataProviderListener listener) {
        if (ListHelper.isEmpty(dataProviderListeners)) {
            return;
        }

        if (dataProviderListeners.contains(listener)) {
            dataProviderListeners.remove(listener);
        }
    }

    /**
     * While a page is pending, the reload waits for it and its result is dropped; otherwise the
     * new request starts at once. previousItemsSize is kept across reloads.
     */
    public void reloadData() {
        this.isAllLoaded = false;
        this.itemList = new ArrayList<>();
        if (isLoading) {
            reloadPending = true;
            return;
        }
        loadNextDataPart();
    }

    /** Ends the pending page; true when it was stale and the waiting reload has started instead. */
    private boolean startPendingReload() {
        isLoading = false;
        if (!reloadPending) return false;
        reloadPending = false;
        loadNextDataPart();
        return true;
    }

    /**
     * Offset is the number of items already held, e.g. 40 after two pages of 20; a subclass that
     * never reports back leaves isLoading true and blocks later calls.
     */
    public void loadNextDataPart() {
        if (isLoading || isAllLoaded) return;

        isLoading = true;
        loadData(itemList.size());
    }

    protected void loadData(int offset) {

        // Заглушка, которая переопределяется для каждого отдельного DataProvider
    }

    protected void onDataLoaded(List<?> itemsToAdd) {
        // Clears isLoading first; a stale page is dropped when a reload was waiting.
        if (startPendingReload()) return;
        // Null ends the request without touching the list or notifying anyone.
        if (itemsToAdd == null) return;
        if (itemsToAdd.size() > 0) {
            if (previousItemsSize == null) {
                previousItemsSize = itemsToAdd.size();
            }
            currentItemsSize = itemsToAdd.size();
            int loaded = previousItemsSize - currentItemsSize;

            // A page at least 10% smaller than the first marks the end: with a first page of 20, a
            // page of 15 gives 5, and 2.0 <= 5 sets isAllLoaded, while a page of 19 gives 1 and
            // loading goes on.
            if (previousItemsSize * 0.1 <= loaded) {
                isAllLoaded = true;

            }

            // Items already present by equals are skipped, so a page that overlaps the previous
            // one adds only new entries.
            for (Object item : itemsToAdd) {
                if (!itemList.contains(item)) {
                    itemList.add(item);
                }
            }
            if (ListHelper.isEmpty(dataProviderListeners)) return;
            for (BaseDataProviderListener dataProviderListener : dataProviderListeners) {
                // Listeners get the whole accumulated list, not just this page.
                dataProviderListener.onItemsLoaded(itemList);
            }
        } else {
            // An empty page ends loading and sends both the full list and the end signal.
            isAllLoaded = true;
            if (ListHelper.isEmpty(dataProviderListeners)) return;
            for (BaseDataProviderListener dataProviderListener : dataProviderListeners) {
                dataProviderListener.onItemsLoaded(itemList);
                dataProviderListener.onAllItemsLoaded();
            }

        }
    }

    protected void onDataFailure(String errorMessage) {
        if (startPendingReload()) return;
        if (ListHelper.isEmpty(dataProviderListeners)) return;
        for (BaseDataProviderListener dataProviderListener : dataProviderListeners) {
            dataProviderListener.onError(errorMessage);
        }

    }

    protected void onItemRemoved(Object item) {
        // Removes by equals from the held list before notifying; the positional overload below
        // only notifies.
        getItemList().remove(item);
        for (BaseDataProviderListener listener : dataProviderListeners) {
            listener.onItemRemoved(item);
        }
    }

    protected void onItemRemoved(Object data, int position) {
        for (BaseDataProviderListener listener : dataProviderListeners) {
            listener.onItemRemoved(data, position);
        }
    }

    protected void onItemChanged(Object data, int position) {
        for (BaseDataProviderListener listener : dataProviderListeners) {
            listener.onItemChanged(data, position);
        }
    }

    protected void onItemInserted(Object data) {

        for (BaseDataProviderListener listener : dataProviderListeners) {
            listener.onItemInserted(data);
        }
    }


    public List<Object> getItemList() {
        return itemList;
    }

    /**
     * Goes through onDataLoaded, so the given items are appended to the current list with
     * duplicates skipped and the end check applied, rather than replacing it.
     */
    public void setItemList(List<?> itemList) {
        onDataLoaded(itemList);
    }
}
