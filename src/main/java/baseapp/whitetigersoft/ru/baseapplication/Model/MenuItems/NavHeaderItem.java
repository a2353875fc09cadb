/*
 * Immutable holder filled once by the constructor with a user name, an image string and a
 * fragment; the name and image are read back through getters.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.MenuItems;

import baseapp.whitetigersoft.ru.baseapplication.Model.BaseFragment.BaseFragment;

/**
 * The menu header with the user's name and avatar URL.
 */
public class NavHeaderItem {

    private String userName;
    private String image;
    private BaseFragment fragment;

    public NavHeaderItem(String userName, String image, BaseFragment fragment) {
        this.userName = userName;
        this.image = image;
        this.fragment = fragment;
    }

    public String getUserName() {
        return userName;
    }

    public String getImage() {
        return image;
    }
}
