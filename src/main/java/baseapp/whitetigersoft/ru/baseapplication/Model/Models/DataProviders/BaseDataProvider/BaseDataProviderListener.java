/*
 * Listener for data provider events with empty default bodies, so a subclass overrides only the
 * callbacks it needs; the provider here calls every method except countToLoad and onMessageAdded.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Models.DataProviders.BaseDataProvider;

import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Chat.Message;

import java.util.List;

public class BaseDataProviderListener {
    public void onItemsLoaded(List<?> data) {
    }

    public void onAllItemsLoaded() {
    }

    public void onError(String errorMessage) {
    }

    public void countToLoad(int countToLoad, int totalChats) {
    }
    public void onItemChanged(Object data, int position) {
    }
    public void onItemInserted(Object data) {
    }
    public void onItemRemoved(Object data, int position) {
    }
    public void onItemRemoved(Object data) {
    }
    public void onMessageAdded(Message data) {
    }

    public void countToLoad(int i) {
    }
}
