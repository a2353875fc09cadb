/*
 * Renders the navigation drawer as a RecyclerView over a mixed list of MainMenuItem, NavHeaderItem
 * and TitleMenuItem objects, choosing a row type for each element by its class. getItemViewType
 * maps each element to one of three private type codes, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder passes the holder to the configure method for that type. The
 * selected position and the item list are the shared state, and changing either through its setter
 * rebinds every row. Clicks are not acted on here; they are reported to the MainMenuClickListener
 * given to the constructor.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.MenuViewHolders.MainMenuViewHolder;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.MenuViewHolders.NavHeaderHolder;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.MenuViewHolders.TitleViewHolder;
import baseapp.whitetigersoft.ru.baseapplication.Model.MenuItems.MainMenuItem;
import baseapp.whitetigersoft.ru.baseapplication.Model.MenuItems.NavHeaderItem;
import baseapp.whitetigersoft.ru.baseapplication.Model.MenuItems.TitleMenuItem;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.Purchase.PurchaseActivity;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.StringHelper;
import baseapp.whitetigersoft.ru.baseapplication.R;

import java.util.ArrayList;

public class MainMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Equals index 2 in the list built by MenuConfigurator.prepareMainMenu, the My requests row,
     * the same position as MenuConfigurator.MY_REQUESTS_ITEM.
     */
    public static final int DEFAULT_FRAGMENT_INDEX = 2;

    /**
     * Header clicks report this position, so tapping the header acts like tapping the My profile
     * row at index 1.
     */
    public static final int PROFILE_INDEX = MenuConfigurator.PROFILE_MENU_INDEX;
    /**
     * View type codes returned by getItemViewType and matched in both switches below, so the three
     * values must stay distinct.
     */
    private final int MENU_ITEM = 0;
    private final int NAV_HEADER = 1;
    private final int MENU_TITLE = 2;
    /**
     * Starts at 0, which in the configurator's list is the header row, so no menu row is
     * highlighted until setSelectedIndex is called.
     */
    private int selectedIndex;
    /**
     * Each element is expected to be one of the three menu item classes. The caller's list
     * reference is kept, so changes the caller makes to it appear only after a notify call such as
     * setList.
     */
    private ArrayList<Object> items;
    private MainMenuClickListener mainMenuClickListener;

    public MainMenuAdapter(ArrayList<Object> items, MainMenuClickListener mainMenuClickListener) {
        this.items = items;
        this.mainMenuClickListener = mainMenuClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {

            case MENU_ITEM: {
                view = inflater.inflate(R.layout.main_menu_item, parent, false);
                viewHolder = new MainMenuViewHolder(view);
                break;
            }
            case NAV_HEADER: {
                view = inflater.inflate(R.layout.nav_header_main, parent, false);
                viewHolder = new NavHeaderHolder(view);
                break;
            }
            case MENU_TITLE: {
                view = inflater.inflate(R.layout.title_menu_holder, parent, false);
                viewHolder = new TitleViewHolder(view);
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's stored view type, which onCreateViewHolder used to pick the
        // holder class, so each cast below matches the holder that was built.
        switch (holder.getItemViewType()) {

            case MENU_ITEM:
                configureMenuItem((MainMenuViewHolder) holder, position);
                break;
            case NAV_HEADER:
                configureNavHeader((NavHeaderHolder) holder, position);
                break;
            case MENU_TITLE:
                configureTitle((TitleViewHolder) holder, position);
                break;
        }
    }

    private void configureTitle(TitleViewHolder holder, final int position) {
        holder.itemView.setBackgroundColor(App.getInstance().getColor(R.color.colorBackground));
        holder.getTextViewTitle().setText(((TitleMenuItem) items.get(position)).getTitle());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Object getItem(int position) {
        // Positions outside 0 to size minus 1 give null instead of throwing; on an empty list
        // every position gives null.
        if (position >= 0 && position <= items.size() - 1) {
            return items.get(position);
        }
        return null;
    }


    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Rebinds every row so that both the previously selected row and the new one redraw with
        // their new highlight.
        notifyDataSetChanged();
    }


    public void setList(ArrayList<Object> items) {
        this.items = items;
        // Replaces the whole list and rebinds every row; the selected index is kept, so it may
        // point at a different row in the new list.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Element class decides the row type; any other class gives -1.
        if (items.get(position) instanceof MainMenuItem) {
            return MENU_ITEM;
        } else if (items.get(position) instanceof NavHeaderItem) {
            return NAV_HEADER;
        } else if (items.get(position) instanceof TitleMenuItem) {
            return MENU_TITLE;
        }
        return -1;

    }

    private void configureMenuItem(MainMenuViewHolder holder, final int position) {
        // Item and position are final so the click listener below reports the values from the
        // moment of binding.
        final MainMenuItem mainMenuItem = (MainMenuItem) items.get(position);
        String itemTitle = mainMenuItem.getTitle();
        holder.getMenuItemTitle().setText(mainMenuItem.getTitle());
        holder.itemView.setBackgroundColor(App.getInstance().getColor(R.color.colorBackground));
        // Selected row: shows the selection marker and the item's selected icon.
        if (position == selectedIndex) {
            holder.getViewSelected().setVisibility(View.VISIBLE);
            holder.getMenuItemImage().setImageResource(mainMenuItem.getSelectedIcon());
            // When selected, only the Become specialist and Get pro account titles get the accent
            // colour and medium weight; an Extend pro account title gets the regular dark style
            // here even though isProAccountMenuItem accepts it.
            if (!StringHelper.isEmpty(itemTitle) && (itemTitle.equals(App.getInstance().getString(R.string.string_title_become_specialist))
                    || itemTitle.equals(App.getInstance().getString(R.string.string_title_get_pro_account)))) {
                holder.getMenuItemTitle().setTextColor(App.getInstance().getColor(R.color.colorAccent));
                holder.getMenuItemTitle().setTextViewMedium(App.getInstance().getAppContext());
            } else {
                holder.getMenuItemTitle().setTextColor(App.getInstance().getColor(R.color.colorPrimaryDark));
                holder.getMenuItemTitle().setTextViewRegular(App.getInstance().getAppContext());
            }


        } else {
            holder.getViewSelected().setVisibility(View.GONE);
            holder.getMenuItemImage().setImageResource(mainMenuItem.getIcon());
            // When not selected, all three purchase or specialist titles are accented; other
            // titles use the faded dark colour.
            if (isProAccountMenuItem(itemTitle)) {
                holder.getMenuItemTitle().setTextColor(App.getInstance().getColor(R.color.colorAccent));
                holder.getMenuItemTitle().setTextViewMedium(App.getInstance().getAppContext());
            } else {
                holder.getMenuItemTitle().setTextColor(App.getInstance().getColor(R.color.colorPrimaryDarkOpacity));
                holder.getMenuItemTitle().setTextViewRegular(App.getInstance().getAppContext());
            }
        }
        int unreadMessagesCount = mainMenuItem.getUnreadMessagesCount();
        // The badge is hidden at zero; any other count, such as 3, is shown as the text "3".
        if (unreadMessagesCount == 0) {
            holder.getTextViewUnreadMessagesCount().setVisibility(View.GONE);
        } else {
            holder.getTextViewUnreadMessagesCount().setVisibility(View.VISIBLE);
            holder.getTextViewUnreadMessagesCount().setText("" + unreadMessagesCount);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An item holding an activity reports a purchase click if it is a PurchaseActivity
                // and a profile edit otherwise; items without one report their bound position.
                if (mainMenuItem.getActivity() != null) {
                    if (mainMenuItem.getActivity().getClass() == PurchaseActivity.class) {
                        mainMenuClickListener.onBuyProStatusClicked();
                    } else {
                        mainMenuClickListener.onEditProfileClicked();
                    }
                } else {
                    mainMenuClickListener.onMenuItemClicked(position);
                }
            }
        });
    }

    /**
     * True when the title equals one of three strings: Become specialist, Get pro account or
     * Extend pro account. An empty title is rejected before any comparison.
     */
    private boolean isProAccountMenuItem(String itemTitle) {
        return !StringHelper.isEmpty(itemTitle) && (itemTitle.equals(App.getInstance().getString(R.string.string_title_become_specialist))
                || itemTitle.equals(App.getInstance().getString(R.string.string_title_get_pro_account))
                || itemTitle.equals(App.getInstance().getString(R.string.string_title_extend_pro_account)));
    }

    private void configureNavHeader(NavHeaderHolder holder, int position) {
        // Name and image both come from the NavHeaderItem at this position.
        holder.setNavUserName(((NavHeaderItem) items.get(position)).getUserName());
        holder.setNavProfileImage(((NavHeaderItem) items.get(position)).getImage());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainMenuClickListener.onMenuItemClicked(PROFILE_INDEX);
            }
        });
    }

}
