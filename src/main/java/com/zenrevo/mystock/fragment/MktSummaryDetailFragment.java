/*
 * Shows a market summary as a tab strip over a pager with five tabs (up, down, unchanged,
 * untraded, suspended), and asks the server over the shared WebSocket for the listing of the
 * chosen tab. The sector and starting tab arrive through newInstance's arguments and are read in
 * onCreate. onCreateView then uses them to select the tab, colour it and send the first request.
 * After that, each page selection recolours the tabs and sends a new request for the same sector.
 * onDestroyView empties the adapter's collections and nulls the activity, which onHiddenChanged
 * checks before touching the title.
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
import app.socket.WebSocketManager;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.custom_views.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Map;

public class MktSummaryDetailFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    /**
     * Raw list of tab labels, cleared and refilled in onCreateView so a recreated view does not
     * append a second set of five.
     */
    public ArrayList tabTitles = new ArrayList();
    /**
     * Tab index from 0 to 4 that picks the request letter in requestSummary; it is also the
     * pager's starting position.
     */
    public int marketTypeCode = 0;
    public int sectorCode = 0;

    public ListingPagerAdapter2 tabAdapter;
    public String titleText;

    public ViewPager pager;
    public PagerSlidingTabStrip tabStrip;

    /**
     * The argument keys here must match the ones read back in onCreate.
     */
    public static MktSummaryDetailFragment newInstance(int sectorCode, int marketTypeCode) {
        MktSummaryDetailFragment fragment = new MktSummaryDetailFragment();

        Bundle args = new Bundle();
        args.putInt("SECTOR_CODE", sectorCode);
        args.putInt("MARKET_TYPE_INDICATOR_CODE", marketTypeCode);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // getArguments is non-null only when the fragment was built through newInstance; a
        // fragment made with the plain constructor fails here.
        sectorCode = args.getInt("SECTOR_CODE");
        marketTypeCode = args.getInt("MARKET_TYPE_INDICATOR_CODE");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mktsummary_detail, container, false);

        tabStrip = view.findViewById(R.id.tabs);
        pager = view.findViewById(R.id.pager);

        tabTitles.clear();
        tabTitles.add(getString(R.string.up));
        tabTitles.add(getString(R.string.down));
        tabTitles.add(getString(R.string.unchanged));
        tabTitles.add(getString(R.string.untraded));
        tabTitles.add(getString(R.string.suspended));

        tabStrip.setTabBackground(0);
        tabStrip.setAllCaps(false);
        tabAdapter = new ListingPagerAdapter2(getChildFragmentManager(), tabTitles);

        pager.setOffscreenPageLimit(1);
        pager.setAdapter(tabAdapter);
        tabStrip.setViewPager(pager);
        tabStrip.setOnPageChangeListener(this);
        tabStrip.setTextSize((int) getResources().getDimension(R.dimen._13sdp));
        tabStrip.setDividerWidth((int) getResources().getDimension(R.dimen._1sdp));
        // Colours, pager position and request all use the same index, so the tab order must match
        // the letter order in requestSummary.
        updateTabColors(marketTypeCode);
        pager.setCurrentItem(marketTypeCode);
        requestSummary(sectorCode, marketTypeCode);

        activity.titleText.setText(titleText);
        return view;
    }


    @Override
    public final void onRetryRequested(int tabPosition) {

    }

    /**
     * Walks the strip's first child, cast to a LinearLayout of TextViews, and gives the theme's
     * selected colour only to the tab at tabPosition; an index outside the tabs leaves every tab
     * unselected.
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
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public final void onPageSelected(int position) {
        updateTabColors(position);
        // Each swipe or tab tap sends a fresh request, and the sector from the arguments stays
        // fixed.
        requestSummary(sectorCode, position);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        if (tabAdapter != null){
            if (tabAdapter.fragments != null){
                tabAdapter.fragments.clear();
                tabAdapter.fragments = null;
            }
            if (tabAdapter.host != null){
                // The adapter's host field is cast to a Map and emptied before it is dropped.
                Map m = (Map)tabAdapter.host;
                m.clear();
                tabAdapter.host = null;
            }
            tabAdapter = null;
        }
        pager.setAdapter(null);
        activity = null;
        userSession = null;
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onDestroyView nulls activity, so a fragment shown again after its view was destroyed
        // skips the title update.
        if (!hidden && activity != null){
            activity.titleText.setText(titleText);
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    /**
     * Maps the tab index to a letter (0 'U', 1 'D', 2 'C', 3 'T', 4 'S', anything else 'U'), packs
     * it with the sector, and sends the result as field "46" of an "SS" message.
     */
    public final void requestSummary(int sectorCode, int marketTypeCode){
        char code = 'U';
        switch (marketTypeCode){
            case 1:
                code = 'D';
                break;
            case 2:
                code = 'C';
                break;
            case 3:
                code = 'T';
                break;
            case 4:
                code = 'S';
                break;
            default:
                code = 'U';
        }

        // Sector code in the upper 16 bits, market type letter in the lower bits
        sectorCode = (sectorCode << 16) + (int)code;

        // Only the market type field is updated, so it always holds the last requested tab.
        this.marketTypeCode = marketTypeCode;

        WebSocketManager webSocketManager = WebSocketManager.getInstance(activity);
        webSocketManager.send("{\"data\":{\"66\":144,\"44\":0,\"45\":0,\"46\":"+sectorCode+",\"47\":0},\"mt\":\"SS\"}");
    }

}
