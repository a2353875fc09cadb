/*
 * Builds the ordered list of drawer entries that MainMenuAdapter displays, shaped by the user's
 * pro-account and specialist flags. prepareMainMenu adds the header, six fixed rows, one purchase
 * row, the specialist section and an Exit row, in that order. The public index constants name
 * positions in that order, so inserting or moving a row at or before them changes what they point
 * to. Each call creates new fragment instances for its rows.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity;

import android.os.Bundle;

import baseapp.whitetigersoft.ru.baseapplication.Activities.Category.CategoryListFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.ChatList.ChatListFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.News.NewsFragment.NewsFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Profile.EditProfileFragment.EditProfileFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Request.PublishNewRequestFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Request.RequestListFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Request.Specialist.TabRequestsFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.SpecProfile.EditSpecialistProfileFragment;
import baseapp.whitetigersoft.ru.baseapplication.Model.MenuItems.MainMenuItem;
import baseapp.whitetigersoft.ru.baseapplication.Model.MenuItems.NavHeaderItem;
import baseapp.whitetigersoft.ru.baseapplication.Model.MenuItems.TitleMenuItem;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Request;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.User;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.Purchase.PurchaseActivity;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.StringHelper;
import baseapp.whitetigersoft.ru.baseapplication.R;

import java.util.ArrayList;

public class MenuConfigurator {

    /**
     * Positions in the list from prepareMainMenu: 1 is My profile, 2 My requests, 5 News, 6
     * Messages. They hold for every user because the rows that vary come after index 6.
     */
    public static final int PROFILE_MENU_INDEX = 1;
    public static final int NEWS_ITEM_POSITION = 5;
    public static final int CHAT_ITEM_POSITION = 6;
    public static final int MY_REQUESTS_ITEM = 2;


    /**
     * A null user counts as neither pro nor specialist. For example, a null user gives ten entries
     * (header, six fixed rows, Get pro account, Become specialist, Exit), while a specialist gets
     * twelve, with a title and two specialist rows instead of Become specialist.
     */
    public static ArrayList<Object> prepareMainMenu(int unreadMessagesCounter, User user) {
        ArrayList<Object> items = new ArrayList<>();
        boolean isProAccount = false;
        boolean isSpecialist = false;
        if (user != null) {
            isProAccount = user.isProAccount();
            isSpecialist = user.isSpecialist();
        }


        // Header goes first, at index 0, which the index constants count from.
        items.add(getNavHeaderItem(user));
        items.add(new MainMenuItem(App.getInstance().getString(R.string.string_title_my_profile), R.drawable.ic_menu_profile, R.drawable.ic_menu_profile_selected, new EditProfileFragment()));
        final RequestListFragment requestListFragment = new RequestListFragment();
        final Bundle bundle = new Bundle();
        // Passes the request mode under the key "requestMode" before the fragment is added to the
        // menu.
        bundle.putInt("requestMode", Request.MY_REQUESTS_MODE);
        requestListFragment.setArguments(bundle);
        items.add(new MainMenuItem(App.getInstance().getString(R.string.string_title_my_requests), R.drawable.ic_menu_requests, R.drawable.ic_menu_requests_selected, requestListFragment));
        items.add(new MainMenuItem(App.getInstance().getString(R.string.string_title_new_request), R.drawable.ic_menu_new_request, R.drawable.ic_menu_new_request_selected, new PublishNewRequestFragment()));
        items.add(new MainMenuItem(App.getInstance().getString(R.string.string_title_specialist_catalog), R.drawable.ic_menu_specialist_catalog, R.drawable.ic_menu_specialist_catalog_selected, new CategoryListFragment()));
        items.add(new MainMenuItem(App.getInstance().getString(R.string.string_title_news), R.drawable.ic_menu_news, R.drawable.ic_menu_news_selected, new NewsFragment()));
        // Only the Messages row carries the unread counter, which the adapter shows as a badge
        // when it is not zero.
        items.add(new MainMenuItem(App.getInstance().getString(R.string.string_title_messages), R.drawable.ic_menu_messages, R.drawable.ic_menu_messages_selected, unreadMessagesCounter, new ChatListFragment()));
        // Both variants hold a PurchaseActivity, which the adapter's click handler detects so that
        // it reports a purchase click instead of a position; the title alone decides which one is
        // shown.
        if (!isProAccount) {
            items.add(new MainMenuItem(App.getInstance().getString(R.string.string_title_get_pro_account), R.drawable.ic_menu_get_proaccount, R.drawable.ic_menu_get_proaccount, new PurchaseActivity()));
        } else {
            items.add(new MainMenuItem(App.getInstance().getString(R.string.string_title_extend_pro_account), R.drawable.ic_menu_get_proaccount,  R.drawable.ic_menu_get_proaccount, new PurchaseActivity()));
        }
        //add specialist menu
        if (!isSpecialist) {
            EditSpecialistProfileFragment fragment = new EditSpecialistProfileFragment();
            Bundle args = new Bundle();
            // The isRegistration flag marks this entry apart from the specialist's own profile row
            // below, which gets no arguments.
            args.putBoolean("isRegistration", true);
            fragment.setArguments(args);
            // Uses the same icon for the selected and unselected states, as the purchase rows do.
            items.add(new MainMenuItem(App.getInstance().getString(R.string.string_title_become_specialist), R.drawable.ic_menu_become_specialict, R.drawable.ic_menu_become_specialict, fragment));
        } else {
            // Section title row; the adapter sets no click listener on title rows.
            items.add(new TitleMenuItem(App.getInstance().getString(R.string.string_title_specialist)));
            items.add(new MainMenuItem(App.getInstance().getString(R.string.string_title_spec_profile), R.drawable.ic_menu_spec_profile, R.drawable.ic_menu_spec_profile_selected, new EditSpecialistProfileFragment()));
            items.add(new MainMenuItem(App.getInstance().getString(R.string.string_title_spec_requests), R.drawable.ic_menu_requests, R.drawable.ic_menu_requests_selected, new TabRequestsFragment()));
        }

        // Exit holds the string "exit" instead of a fragment. It comes last, so its index depends
        // on the flags (9 or 11), and no constant names it.
        items.add(new MainMenuItem(App.getInstance().getString(R.string.string_title_exit), R.drawable.ic_menu_exit, R.drawable.ic_menu_exit_selected, "exit"));
        return items;
    }

    private static NavHeaderItem getNavHeaderItem(User user) {
        // Placeholder name and empty avatar URL are used when the user is null or a field is
        // empty.
        String userName = App.getInstance().getString(R.string.string_title_name_placeholder);
        String urlAvatar = "";
        if (user != null) {
            if (!StringHelper.isEmpty(user.getName())) {
                userName = user.getName();
            }
            if (!StringHelper.isEmpty(user.getImageUrl())) {
                urlAvatar = user.getImageUrl();
            }
        }
        // The header holds its own EditProfileFragment, but the adapter's header click reports
        // PROFILE_INDEX instead of using this item.
        return new NavHeaderItem(userName, urlAvatar, new EditProfileFragment());
    }
}
