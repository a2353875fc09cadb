/*
 * Holds one menu entry: a title, a normal and a selected icon, an unread counter, and one target,
 * which is a fragment, an activity or an action string such as ACTION_EXIT. Each constructor fills
 * only its own target and leaves the others null. getFragment hands out a new fragment of the
 * stored class on each call instead of the stored instance.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.MenuItems;

import android.app.Activity;
import android.os.Bundle;

import baseapp.whitetigersoft.ru.baseapplication.Model.BaseActivity.BaseActivity;
import baseapp.whitetigersoft.ru.baseapplication.Model.BaseFragment.BaseFragment;

public class MainMenuItem {

    /**
     * Action value that marks the exit entry.
     */
    public static final String ACTION_EXIT = "exit";
    private String title;
    private int icon;
    private int selectedIcon;
    private BaseFragment fragment;
    /**
     * Set to 0 by every constructor except the one that takes an explicit count.
     */
    private int unreadMessagesCount;
    private Activity activity;

    public Activity getActivity() {
        return activity;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    private String action;

    public MainMenuItem(String title, int icon, int selectedIcon, BaseFragment fragment) {
        this.title = title;
        this.icon = icon;
        this.selectedIcon = selectedIcon;
        this.fragment = fragment;
        this.unreadMessagesCount = 0;
    }

    public MainMenuItem(String title, int icon, int selectedIcon, Activity activity) {
        this.title = title;
        this.icon = icon;
        this.selectedIcon = selectedIcon;
        this.activity = activity;
        this.unreadMessagesCount = 0;
    }

    /**
     * This BaseActivity overload stores into the same Activity field, so getActivity returns it
     * either way.
     */
    public MainMenuItem(String title, int icon, int selectedIcon, BaseActivity activity) {
        this.title = title;
        this.icon = icon;
        this.selectedIcon = selectedIcon;
        this.activity = activity;
        this.unreadMessagesCount = 0;
    }

    public MainMenuItem(String title,
                        int icon,
                        int selectedIcon,
                        int unreadMessagesCount,
                        BaseFragment fragment) {
        this.title = title;
        this.icon = icon;
        this.selectedIcon = selectedIcon;
        this.fragment = fragment;
        this.unreadMessagesCount = unreadMessagesCount;
    }

    public MainMenuItem(String title,
                        int icon,
                        int selectedIcon,
                        String action) {
        this.title = title;
        this.icon = icon;
        this.selectedIcon = selectedIcon;
        this.action = action;
        this.unreadMessagesCount = 0;
    }

    public int getUnreadMessagesCount() {
        return unreadMessagesCount;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getSelectedIcon() {
        return selectedIcon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public BaseFragment getFragment() {
        // Creates a new instance of the stored fragment's runtime class through its no-arg
        // constructor and gives it the same arguments Bundle, so each call yields a fragment that
        // isn't attached anywhere yet. Any failure, such as a class without an accessible no-arg
        // constructor or a null fragment (getArguments throws and the exception is caught),
        // returns the stored field instead, which is null for activity and action items.
        try {
            Bundle fragmentArguments = fragment.getArguments();
            BaseFragment recreatedFragment = fragment.getClass().newInstance();
            if (fragmentArguments != null)
                recreatedFragment.setArguments(fragmentArguments);
            return recreatedFragment;
        } catch (Exception e) {
            e.printStackTrace();
            return fragment;
        }
    }

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }
}
