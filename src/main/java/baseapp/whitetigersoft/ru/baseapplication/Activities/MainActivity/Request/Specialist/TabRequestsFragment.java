/*
 * Shows two request lists, the specialist's own requests and the available ones, as pages of a
 * ViewPager whose tabs sit in the hosting MainActivity's app bar. onCreateView builds the pager
 * once and keeps the view. onDestroyView detaches that view, hides the shared tab layout, clears
 * the toolbar scroll flags and removes the tab listener, and the next onCreateView restores the
 * toolbar, the tabs and the listener. Selecting a tab calls refresh on that page's fragment.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Request.Specialist;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.MainActivity;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Request.RequestListFragment;
import baseapp.whitetigersoft.ru.baseapplication.Model.BaseFragment.BaseFragment;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Request;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.TabHelper.TabsPagerAdapter;
import baseapp.whitetigersoft.ru.baseapplication.R;

public class TabRequestsFragment extends BaseFragment {

    private static final int INCOMING_DEALS = 0;
    /**
     * Kept after onDestroyView so the pager and its pages are not inflated and rebuilt when the
     * fragment's view returns.
     */
    private View rootView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabsPagerAdapter adapter;
    /**
     * Layout params of the activity's toolbar, cached so onDestroyView can clear the scroll flags
     * that prepareToolbar set.
     */
    private AppBarLayout.LayoutParams params;
    private TabLayout.OnTabSelectedListener tabSelectedListener;

    /**
     * The inflated view is kept across view recreations. On the first call it is built with its
     * tabs and pager. Later calls only re-apply the toolbar state and the tab listener that
     * onDestroyView reset.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setTitle(getString(R.string.string_title_my_requests));
        if (rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_request_tabs, container, false);
            initComponents(rootView);
        } else {
            prepareToolbar();
            tabLayout.addOnTabSelectedListener(tabSelectedListener);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The kept view may still be attached to its old container. Detaching it lets onCreateView
        // return it again, since Android rejects adding a view that already has a parent.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        tabLayout.setVisibility(View.GONE);
        // Zero flags leave the toolbar fixed for whatever screen is shown next.
        params.setScrollFlags(0);
        // The activity's tab layout outlives this view, so the listener leaves with it.
        tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        super.onDestroyView();
    }

    private void prepareToolbar() {
        AppBarLayout appBarLayout = ((MainActivity)getActivity()).getAppBarLayout();
        Toolbar toolbar = appBarLayout.findViewById(R.id.toolbar);
        params = (AppBarLayout.LayoutParams)toolbar.getLayoutParams();
        // The toolbar scrolls off with the content, comes back on any upward scroll, and snaps to
        // either fully shown or fully hidden.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                              AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS |
                              AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
        tabLayout = appBarLayout.findViewById(R.id.tab_layout_requests);
        tabLayout.setVisibility(View.VISIBLE);
    }

    private void initComponents(View root) {
        prepareToolbar();
        // The tab layout belongs to the activity and can still hold tabs, so it is emptied before
        // setupWithViewPager fills it.
        tabLayout.removeAllTabs();
        // Initializing the ViewPager Object
        viewPager = root.findViewById(R.id.pager);
        setupViewPager(viewPager);
        tabLayout.setTabTextColors(getResources().getColor(R.color.colorPrimaryDark), getResources().getColor(R.color.colorWhite));
        // The adapter must be set first, because the tabs are built from the adapter's page
        // titles, one per added fragment.
        tabLayout.setupWithViewPager(viewPager);
        tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions follow adapter order, so position 0 refreshes the specialist-requests
                // page and position 1 the available-requests page.
                adapter.getItem(tab.getPosition()).refresh();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        updateTab();
    }

    /**
     * The mode travels in the arguments bundle under the key requestMode, so it is restored if the
     * child fragment manager recreates the page.
     */
    private RequestListFragment prepareRequestListFragment(int requestMode) {
        RequestListFragment requestListFragment = new RequestListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("requestMode", requestMode);
        requestListFragment.setArguments(arguments);
        return requestListFragment;
    }

    private void setupViewPager(ViewPager viewPager) {
        adapter = new TabsPagerAdapter(getChildFragmentManager());
        adapter.addFragment(prepareRequestListFragment(Request.SPECIALIST_REQUESTS_MODE), getString(R.string.string_title_my_requests));
        adapter.addFragment(prepareRequestListFragment(Request.AVAILABLE_REQUESTS_MODE), getString(R.string.available_requests));
        viewPager.setAdapter(adapter);
    }

    private void updateTab() {
        adapter = (TabsPagerAdapter) viewPager.getAdapter();
        adapter.notifyDataSetChanged();
    }
}
