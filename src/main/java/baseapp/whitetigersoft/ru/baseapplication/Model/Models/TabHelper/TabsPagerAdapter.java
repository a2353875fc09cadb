/*
 * Backs a ViewPager with two parallel lists filled by addFragment: getItem, getCount and
 * getPageTitle all read by the same index, so the nth fragment added pairs with the nth title.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Models.TabHelper;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import baseapp.whitetigersoft.ru.baseapplication.Model.BaseFragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages are shown in the order they were added; each title is its tab's text.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {
    private final List<BaseFragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The only place either list grows, which keeps their lengths equal.
     */
    public void addFragment(BaseFragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public BaseFragment getItem(int position) {
        // Returns the stored instance rather than creating one; a position outside 0 to getCount()
        // - 1 throws from the list.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
