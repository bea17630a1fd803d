/*
 * Shows the user's favorite stock groups as tabs over a ViewPager and keeps quote requests in step
 * with the page on screen. loadFavorites fetches the group list through LoadCallback. That list is
 * parsed on a worker thread by DataParseTask, and UiUpdateTask rebuilds the tabs and adapter on
 * the UI thread. When paging settles, onPageScrollStateChanged sends a quote request for the
 * current group and records the page in loadedPages. The next scroll sends request 0 for each
 * recorded page before clearing the list. Quotes come back through onStockUpdate and go to the
 * page's child fragment, or are queued in the adapter until that fragment exists.
 */
package com.zenrevo.mystock.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.custom_views.PagerSlidingTabStrip;

import app.adapter.FavoritePagerAdapter;
import melbelio.ConfirmDialog;
import melbelio.GroupEditDialog;
import api.network.StockApiClient;
import chart.LoginScraper;
import app.date.ThemeUtils;
import app.format.MessageBuilder;
import news.ResponseParser;
import quote.QuoteData;
import app.socket.WebSocketManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoriteFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Group records taken from ResponseParser's payload; the code here reads the keys "ID", "Name"
     * and "Stocks" from each.
     */
    public List<Map<String, String>> favorites;
    public ArrayList tabTitles = new ArrayList();
    public PagerSlidingTabStrip tabStrip;
    public ViewPager viewPager;
    public int pageCount = 0;
    /**
     * Index of the page last settled on or chosen by UiUpdateTask; it can be -1, which
     * UiUpdateTask treats as page 0.
     */
    public int currentPage = DEFAULT_PAGE;
    public GroupEditDialog dialog;
    public boolean loadFlag;
    public ConfirmDialog errorDialog;
    /**
     * True while the pager sits between pages with a non-zero offset; onPageScrollStateChanged
     * does nothing while it is set.
     */
    public boolean isScrolling;
    /**
     * Makes the very first onPageScrolled call skip draining loadedPages.
     */
    public boolean isFirstScroll = true;
    public FavoritePagerAdapter adapter;
    public RelativeLayout progressBar;
    /**
     * ID of the group to select after a reload; UiUpdateTask moves currentPage to the matching
     * group, and request 1004 parses it as a one-based page number.
     */
    public String lastSelectedId;
    public Map<String, String> currentItem;
    /**
     * Set while a non-zero request is outstanding for a group that has stocks; it blocks further
     * requests until onStockUpdate or a settled pager clears it.
     */
    public boolean isRequesting;
    public ResponseParser dataStore;
    public static final int DEFAULT_PAGE = 0;
    /**
     * Set when leaving pages in non-streaming mode; onRetryRequested ignores retries while it is
     * set, and the next settled page clears it.
     */
    public boolean refreshPending;
    /**
     * Page indexes whose quotes were requested since the last scroll; on the next scroll each one
     * is refreshed and gets request 0.
     */
    public ArrayList loadedPages;
    /**
     * True while UiUpdateTask swaps the adapter's data, so scroll callbacks fired in that window
     * leave currentPage and the tab colors alone.
     */
    public boolean isUpdatingAdapter;
    /**
     * Handed to RefreshRunnable, together with the page of lastSelectedId, when request 1004
     * completes.
     */
    public String pendingId;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        try {
            if (!hidden) {
                loadFavorites(1006);
            } else {

                if (adapter != null) {
                    adapter.requestRefresh(viewPager.getCurrentItem());
                }
                if (favorites != null && favorites.size() > 0 && favorites.get(viewPager.getCurrentItem()) != null) {
                    currentItem = favorites.get(viewPager.getCurrentItem());
                    if (userSession != null) {
                        if (userSession.getIntervals().equals(getString(R.string.streaming))) {
                            if (!(currentItem.get("ID").equals(""))) {
                                requestStockQuotes(0);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFirstVisible() {
        if (adapter != null && viewPager != null) {
            adapter.requestLoad(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onRetryRequested(int request) {
        if (!isRequesting && !isHidden() && !refreshPending) {
            if (favorites != null && favorites.size() > 0) {
                currentItem = favorites.get(currentPage);
                requestStockQuotes(request);
            }
        }
    }

    /**
     * isRequesting is cleared even when the fragment is detached. The page index is the value
     * under "66" minus one, so 3 addresses page 2. If that page's fragment exists it takes the
     * quotes and redraws when attached. Otherwise the quotes wait in adapter.callbacks and the
     * adapter is told to rebuild.
     */
    public void onStockUpdate(QuoteData quotes) {
        isRequesting = false;
        if(!isAdded()){
            return;
        }
        if (adapter != null) {
            int pageId = ((Integer) quotes.get("66")) - 1;
            if (adapter.fragments.get(pageId) != null) {
                FavoriteListFragment fragment = (FavoriteListFragment) adapter.fragments.get(pageId);
                fragment.quoteData = quotes;
                if (fragment.isAdded()) {
                    fragment.refreshWatchList();
                }
            } else {
                adapter.callbacks.put(pageId, quotes);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds a JSON message from currentItem's ID, the request code and its stock list, and sends
     * it over the shared WebSocketManager. Request 0 never sets isRequesting, and non-zero
     * requests set it only when the group has stocks, so an empty group cannot block later
     * requests.
     */
    public void requestStockQuotes(int request) {
        if (currentItem == null || isRequesting) {
            return;
        }
        if (request != 0) {
            if (!(currentItem.get("Stocks").equals(""))) {
                isRequesting = true;
            }
        }
        try {
            String message = MessageBuilder.buildAddRequest(currentItem.get("ID"), request, currentItem.get("Stocks"));
            WebSocketManager.getInstance(activity).send(message);
        } catch (org.json.JSONException e) {
            // On a JSONException with the socket down, it reconnects using the stored session
            // token; the message itself is not sent again.
            if (!WebSocketManager.getInstance(activity).connected) {
                if (LoginScraper.getInstance(activity).getLoginData() != null) {
                    WebSocketManager.getInstance(activity).connect(LoginScraper.getInstance(activity).getLoginData().sessionToken);
                }
            }
            e.printStackTrace();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite, container, false);
        dataStore = ResponseParser.getInstance();
        loadedPages = new ArrayList();
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPager.setOffscreenPageLimit(1);
        progressBar = (RelativeLayout) view.findViewById(R.id.progress_bar);
        loadFavorites(-1);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (favorites != null && favorites.size() > 0) {
            if (userSession != null) {
                if (userSession.getIntervals().equals(getString(R.string.streaming))) {
                    requestStockQuotes(0);
                }
            }
        }
        if (adapter != null) {
            adapter.requestRefresh(viewPager.getCurrentItem());
            HashMap fragments = adapter.fragments;
            if (fragments != null) {
                fragments.clear();
            }
            adapter.fragments = null;
            adapter = null;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        favorites = null;
        currentItem = null;
        loadedPages = null;
        activity = null;
        userSession = null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int pixelOffset) {
        if (!isFirstScroll) {
            if (loadedPages != null) {
                for (int i = 0; i < loadedPages.size(); i++) {
                    if (favorites != null && favorites.size() > 0) {
                        currentItem = favorites.get((Integer) loadedPages.get(i));
                        if (adapter != null) {
                            adapter.requestRefresh((Integer) loadedPages.get(i));
                        }
                        if (userSession != null) {
                            if (userSession.getIntervals().equals(getString(R.string.streaming))) {
                                if (!(currentItem.get("ID").equals(""))) {
                                    requestStockQuotes(0);
                                }
                            } else {
                                refreshPending = true;
                            }
                        }
                    }
                }
                loadedPages.clear();
            }
        }
        isFirstScroll = false;
        // Skipped during adapter updates so a reset scroll position does not move currentPage.
        if (!isUpdatingAdapter) {
            currentPage = position;
            updateTabColors(position);
            // isScrolling is false only when the pager rests exactly on a page.
            if (positionOffset == 0 && pixelOffset == 0) {
                isScrolling = false;
            } else {
                isScrolling = true;
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int position) {
        try {
            if (position == 0 && isAdded() && !isScrolling) {
                favorites = (List<Map<String, String>>) dataStore.payload;
                // A currentPage beyond the list, for example 3 with three groups, skips all of
                // this.
                if (favorites != null && currentPage < favorites.size()) {
                    isRequesting = false;
                    if (adapter != null) {
                        adapter.requestLoad(currentPage);
                    }
                    currentItem = favorites.get(currentPage);
                    if (userSession != null) {
                        if (userSession.getIntervals().equals(getString(R.string.streaming))) {
                            if (!(currentItem.get("ID").equals(""))) {
                                requestStockQuotes(1);
                            }
                        } else {
                            refreshPending = false;
                            requestStockQuotes(2);
                        }
                    }
                    if (!loadedPages.contains(currentPage)) {
                        loadedPages.add(currentPage);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageSelected(int i) {

    }

    /**
     * The tab strip's first child holds the tabs. The TextView at position is given the theme's
     * selected color and every other TextView tab the unselected color.
     */
    public void updateTabColors(int position) {
        ViewGroup linearLayout = (LinearLayout) tabStrip.getChildAt(0);
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            if (tabTitles.size() >= 10) {
                if (!(linearLayout.getChildAt(i) instanceof TextView)) {
                    continue;
                }
                TextView textView = (TextView) linearLayout.getChildAt(i);
                if (i != position) {
                    textView.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.unselected_tab_color));
                } else {
                    textView.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.selected_tab_color));
                }
            } else {
                // Below ten groups the last child is the add button, not a group tab
                if ((i == (linearLayout.getChildCount() - 1))) {
                    continue;
                }
                if (!(linearLayout.getChildAt(i) instanceof TextView)) {
                    continue;
                }
                TextView textView = (TextView) linearLayout.getChildAt(i);
                if (i != position) {
                    textView.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.unselected_tab_color));
                } else {
                    textView.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.selected_tab_color));
                }
            }
        }
    }

    /**
     * Does nothing when detached; otherwise it shows the progress bar and fetches the group list.
     * The request code travels in LoadCallback and decides which page UiUpdateTask selects and
     * which follow-up it runs.
     */
    public void loadFavorites(int request) {
        if(!isAdded()){
            return;
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        StockApiClient stockApi = new StockApiClient(activity, 1);
        stockApi.fetchFavGroupList(new LoadCallback(this, request));
    }
}
