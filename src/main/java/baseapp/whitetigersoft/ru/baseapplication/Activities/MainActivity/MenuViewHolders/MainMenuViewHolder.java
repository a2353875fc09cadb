/*
 * Caches the views of one navigation-menu row so an adapter can fill in a title, icon, selection
 * marker and unread-message counter without repeated lookups. The constructor resolves all four
 * views from the inflated row once, and the getters hand them to whoever binds the row.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.MenuViewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomTextView;
import baseapp.whitetigersoft.ru.baseapplication.R;

public class MainMenuViewHolder extends RecyclerView.ViewHolder {
    private CustomTextView menuItemTitle,
            textViewUnreadMessagesCount;
    private ImageView menuItemImage;
    private View viewSelected;

    public MainMenuViewHolder(View itemView) {
        super(itemView);
        menuItemTitle = itemView.findViewById(R.id.menu_item_name);
        menuItemImage = itemView.findViewById(R.id.menu_item_icon);
        viewSelected = itemView.findViewById(R.id.view_selected_item);
        // If the row layout lacks this id, findViewById returns null and the getter returns null
        // too, so any binding of the counter needs a layout that contains it.
        textViewUnreadMessagesCount = itemView.findViewById(R.id.text_view_unread_message_count);
    }

    public CustomTextView getTextViewUnreadMessagesCount() {
        return textViewUnreadMessagesCount;
    }

    public ImageView getMenuItemImage() {
        return menuItemImage;
    }

    public CustomTextView getMenuItemTitle() {
        return menuItemTitle;
    }

    public View getViewSelected() {
        return viewSelected;
    }
}
