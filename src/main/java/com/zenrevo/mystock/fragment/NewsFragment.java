/*
 * Hosts the news section as a tab strip over a pager, with one tab titled from the bursa_malaysia
 * string. onCreateView binds a ListingPagerAdapter2, built with the activity, to the pager. It
 * then links the strip and colours the first tab as selected, and later page selections recolour
 * the tabs. It also hides the activity's refresh control each time the view is built.
 */
package com.zenrevo.mystock.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.adapter.ListingPagerAdapter2;
import app.date.ThemeUtils;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.custom_views.PagerSlidingTabStrip;

import java.util.ArrayList;

public class NewsFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    /**
     * Cleared before refilling, so a recreated view holds one title rather than one per creation.
     */
    public ArrayList tabTitles = new ArrayList();

    public ViewPager pager;
    public PagerSlidingTabStrip tabStrip;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);

        tabStrip = view.findViewById(R.id.news_tabs);
        pager = view.findViewById(R.id.pager);

        tabTitles.clear();
        tabTitles.add(getString(R.string.bursa_malaysia));

        tabStrip.setTabBackground(0);
        tabStrip.setAllCaps(false);
        // Unlike the market summary screen, this passes the activity to the adapter and keeps no
        // field for it.
        ListingPagerAdapter2 tabAdapter = new ListingPagerAdapter2(getChildFragmentManager(), tabTitles, activity);

        pager.setOffscreenPageLimit(1);
        pager.setAdapter(tabAdapter);
        tabStrip.setViewPager(pager);
        tabStrip.setOnPageChangeListener(this);
        tabStrip.setTextSize((int) getResources().getDimension(R.dimen._13sdp));
        updateTabColors(0);

        // Runs on every view creation, so returning to this screen hides the refresh control
        // again.
        activity.setRefreshVisible(false);
        return view;
    }

    @Override
    public final void onRetryRequested(int tabPosition) {

    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public final void onPageSelected(int position) {
        updateTabColors(position);
    }


    /**
     * Gives the theme's selected colour only to the TextView at tabPosition. With the single tab
     * here, position 0 is the one selected.
     */
    public final void updateTabColors(final int tabPosition) {
        LinearLayout tabs = (LinearLayout) tabStrip.getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tv = (TextView) tabs.getChildAt(i);
            tv.setTextColor(ThemeUtils.resolveAttributeData(activity,
                    i == tabPosition ? R.attr.selected_tab_color : R.attr.unselected_tab_color));
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

}
