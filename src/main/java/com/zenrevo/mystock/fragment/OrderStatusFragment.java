/*
 * Shows the current account's orders in three swipeable tabs and keeps them up to date: all
 * orders, confirmed orders, and matched orders grouped by stock. loadOrders fetches orders from
 * the server in pages of pageSize and sorts each order into the lists. It keeps requesting the
 * next page until the server's total count is covered, then pushes the lists into the tab
 * fragments held by the pager adapter. When the user's interval setting is streaming, a
 * RefreshThread posts a reload to the UI thread every eight seconds; showing, hiding, retrying and
 * destroying the view resume, pause or stop it through its lock and paused flag. The loading and
 * loadingMore flags keep the timer, retries and page-0 reloads from starting a fetch while one is
 * under way.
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
import com.zenrevo.mystock.api.parser.data.OrderStatusModel;
import com.zenrevo.mystock.custom_views.PagerSlidingTabStrip;

import account.AccountItem;
import app.adapter.OrderStatusPagerAdapter;
import app.fragment.handlers.PageSelectionListener;
import model.MatchedOrder;
import api.network.StockApiClient;
import app.parser.OrderStatusParser;
import chart.LoginScraper;
import app.date.SettingsStore;
import app.date.ThemeUtils;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

public class OrderStatusFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Every fetched order in server order; rebuilt from page 0 on each full reload and fed to tab
     * 0.
     */
    public ArrayList<OrderStatusModel> allOrders;
    /**
     * One entry per stock (name and code) whose orders have any matching, each holding those
     * orders; fed to tab 2.
     */
    public ArrayList<MatchedOrder> matchedGroups = new ArrayList<MatchedOrder>();
    /**
     * Orders with no matched quantity whose status is confirmed, reduced, amended or modified; fed
     * to tab 1.
     */
    public ArrayList<OrderStatusModel> confirmedOrders;
    public ViewPager viewPager;
    public PagerSlidingTabStrip tabStrip;
    public ArrayList<String> tabTitles = new ArrayList<String>();
    public OrderStatusPagerAdapter tabsAdapter;
    /**
     * Tab index reselected after each completed load and highlighted when the view is built.
     */
    public int currentTab = 0;
    public RelativeLayout loadingView;
    public RefreshThread refreshThread;
    /**
     * Set by onHiddenChanged before its load and cleared by every callback; the refresh thread and
     * non-streaming retries skip reloading while it is true.
     */
    public boolean loading = false;

    /**
     * Number of orders requested per page; also sets each page's start index, pageSize times page.
     */
    public int pageSize = 100;
    /**
     * Set while later pages are being fetched, so a new page-0 load cannot clear the lists halfway
     * through a multi-page load.
     */
    public boolean loadingMore = false;


    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }


    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible reloads the first page and, in streaming mode, wakes a paused refresh
        // thread; becoming hidden only pauses it, leaving the thread alive for reuse.
        if (!hidden) {

            if (LoginScraper.getInstance(activity).getLoginData() != null) {
                LoginScraper.getInstance(activity).getLoginData().getAccounts();
                if (LoginScraper.getInstance(activity).getLoginData().getAccounts().size() > 0) {
                    loading = true;
                    loadOrders(0);
                    if (userSession.getIntervals().equals(getString(R.string.streaming)) && refreshThread != null) {
                        synchronized (refreshThread.lock) {
                            refreshThread.paused = false;
                            // notifyAll must run while holding the lock, so the thread blocked in
                            // lock.wait() wakes, sees paused false and continues its loop.
                            refreshThread.lock.notifyAll();
                        }
                    }
                }
            }
        } else {


            if (LoginScraper.getInstance(activity).getLoginData() != null) {
                LoginScraper.getInstance(activity).getLoginData().getAccounts();
                if (LoginScraper.getInstance(activity).getLoginData().getAccounts().size() > 0) {

                    if (userSession.getIntervals().equals(getString(R.string.streaming)) && refreshThread != null) {
                        synchronized (refreshThread.lock) {
                            // No notify is needed here: the thread checks paused after its next
                            // sleep and then waits on the lock.
                            refreshThread.paused = true;
                        }
                    }
                }
            }

        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onRetryRequested(int request) {
        if (isAdded()) {
            // The session may not be set yet when a retry arrives, so it is fetched from the
            // settings store before its interval is read.
            if (userSession == null)
                userSession = SettingsStore.getInstance(activity);

            // Outside streaming mode, a retry is a one-shot reload posted to the UI thread and any
            // refresh thread is paused. In streaming mode, the retry resumes the existing thread
            // or starts one, whose first pass reloads at once.
            if (!userSession.getIntervals().equals(getString(R.string.streaming))) {
                if (refreshThread != null) {
                    synchronized (refreshThread.lock) {
                        refreshThread.paused = true;
                    }
                }
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!loading) {
                                loadOrders(0);
                            }
                        }
                    });
                }

            } else {
                if (refreshThread != null) {
                    synchronized (refreshThread.lock) {
                        refreshThread.paused = false;
                        refreshThread.lock.notifyAll();
                    }
                } else {
                    refreshThread = new RefreshThread();
                    refreshThread.start();
                }
            }
        }
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // The lists are recreated with each new view, so a rebuilt view starts empty.
        View layout = inflater.inflate(R.layout.fragment_order_status_main, container, false);
        allOrders = new ArrayList<OrderStatusModel>();
        matchedGroups = new ArrayList<MatchedOrder>();
        confirmedOrders = new ArrayList<OrderStatusModel>();
        tabStrip = (PagerSlidingTabStrip) layout.findViewById(R.id.order_status_tabs);
        viewPager = (ViewPager) layout.findViewById(R.id.order_status_pager);
        loadingView = (RelativeLayout) layout.findViewById(R.id.loadingLayout);

        // Titles are added in the order All, Confirmed, Matched, so tab positions 0, 1 and 2 match
        // the keys used in ordersByTab and the matched-group fragment at index 2.
        tabTitles.clear();
        tabTitles.add(getString(R.string.all));
        tabTitles.add(getString(R.string.confirmed_order));
        tabTitles.add(getString(R.string.matched_order));

        tabsAdapter = new OrderStatusPagerAdapter(getChildFragmentManager(), tabTitles);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(tabsAdapter);
        tabStrip.setTextSize((int) getResources().getDimension(R.dimen._13sdp));
        tabStrip.setAllCaps(false);
        tabStrip.setTabBackground(0);
        tabStrip.setViewPager(viewPager);
        highlightTab(currentTab);

        viewPager.addOnPageChangeListener(new PageSelectionListener(this));
        tabStrip.setOnPageChangeListener(this);
        // Orders load only when login data with at least one account exists; streaming starts the
        // periodic thread once, otherwise a single load runs.
        if (LoginScraper.getInstance(activity).getLoginData() != null) {
            LoginScraper.getInstance(activity).getLoginData().getAccounts();
            if (LoginScraper.getInstance(activity).getLoginData().getAccounts().size() > 0) {

                if (userSession.getIntervals().equals(getString(R.string.streaming))) {
                    if (refreshThread == null) {
                        refreshThread = new RefreshThread();
                        refreshThread.start();
                    }
                } else {
                    loadOrders(0);
                }
            }
        }
        return layout;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        if (LoginScraper.getInstance(activity).getLoginData() != null) {
            LoginScraper.getInstance(activity).getLoginData().getAccounts();
            if (LoginScraper.getInstance(activity).getLoginData().getAccounts().size() > 0) {

                // The thread is paused and then interrupted, which ends run() whether it is
                // sleeping or waiting. Nulling the field lets the next onCreateView start a new
                // one.
                if (userSession.getIntervals().equals(getString(R.string.streaming)) && refreshThread != null) {
                    synchronized (refreshThread.lock) {
                        refreshThread.paused = true;
                    }
                    refreshThread.interrupt();
                    refreshThread = null;
                }
            }
        }
        if (matchedGroups != null)
            matchedGroups.clear();
        // Once the adapter is detached, later callbacks see a null tabsAdapter and skip pushing
        // data into tab fragments.
        if (tabsAdapter != null) {
            tabsAdapter = null;
            viewPager.setAdapter(null);
        }
    }


    /**
     * Requests one page of orders for the current account; page 0 starts a full reload and shows
     * the spinner, while later pages append. The result arrives in a callback that classifies
     * orders and, once all pages are in, hands the lists to the tabs. Does nothing without a
     * current account.
     */
    public final void loadOrders(final int page) {
        // While later pages are still pending, a fresh page-0 load would clear the lists mid-load,
        // so it is dropped.
        if (loadingMore && page == 0)
            return;

        if (loadingView != null && page == 0) {
            loadingView.setVisibility(View.VISIBLE);
        }

        if (loadingView != null && page == 0) {
            // Re-read on each full reload, so the interval checks elsewhere use the currently
            // stored settings.
            userSession = SettingsStore.getInstance(activity);
        }

        final AccountItem accountItem = activity.getCurrentAccount();
        if (accountItem != null) {

            // Falls back to an empty id when login data or its user id is missing; the request is
            // still sent.
            String accountId = "";
            LoginScraper loginScraper = LoginScraper.getInstance(activity);

            if (loginScraper.getLoginData() != null && loginScraper.getLoginData().userId != null) {
                accountId = loginScraper.getLoginData().userId;
            }

            // Start offset of this page: with pageSize 100, page 0 starts at 0 and page 2 at 200.
            int toIndex = pageSize * page;

            new StockApiClient(activity, 1).fetchOrderStatus(accountItem, accountId, "" + toIndex, "" + pageSize, new StockApiClient.ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    // Responses arriving after the fragment is detached are dropped, since
                    // getString and the views need an attached fragment.
                    if (isAdded()) {
                        loading = false;
                        loadingMore = false;
                        if (loadingView != null)
                            loadingView.setVisibility(View.GONE);

                        // A blank response only hides the spinner and leaves the lists as they
                        // were.
                        if (!response.trim().equals("")) {
                            // A response containing the session-expired marker is parsed by the
                            // login scraper, and the activity shows the expiry instead of any
                            // orders.
                            if (response.contains("SESSEXPD")) {
                                LoginScraper loginScraper = LoginScraper.getInstance(activity);
                                loginScraper.parseSessionExpiry(response);
                                activity.showSessionExpired(loginScraper.sessionExpired);
                            } else {

                                OrderStatusParser p = new OrderStatusParser(response);
                                p.parse();

                                //For checking total count
                                int count = p.count;
                                // count is the server's total across all pages, not the size of
                                // this page; zero leads to the branch that empties the tabs.
                                if (count > 0) {
                                    final ArrayList<OrderStatusModel> orders = p.orders;
                                    // Only the first page clears the lists; later pages add to
                                    // what earlier pages collected.
                                    if (page == 0) {
                                        allOrders.clear();
                                        matchedGroups.clear();
                                        confirmedOrders.clear();
                                    }
                                    if (orders != null) {
                                        for (int i = 0; i < orders.size(); i++) {
                                            final OrderStatusModel orderDatum = orders.get(i);
                                            allOrders.add(orderDatum);
                                            // An order counts as matched when its status is
                                            // all-matched, contains partial-matched, or its
                                            // matchedQty is a positive number; such orders fall
                                            // through to grouping below. Other orders go to
                                            // confirmedOrders if confirmed, reduced, amended or
                                            // modified, and any other status stays only in
                                            // allOrders.
                                            if (!orderDatum.status.equals(getString(R.string.odr_all_matched)) && !orderDatum.status.contains(getString(R.string.odr_partial_matched)) && (orderDatum.matchedQty == null || orderDatum.matchedQty.length() <= 0 || Integer.parseInt(orderDatum.matchedQty) <= 0)) {
                                                if (orderDatum.status.equals(getString(R.string.odr_confirmed))) {
                                                    confirmedOrders.add(orderDatum);
                                                    continue;
                                                } else if ((orderDatum.status.contains(getString(R.string.odr_reduced)) || orderDatum.status.equals(getString(R.string.odr_amended)) || orderDatum.status.equals(getString(R.string.odr_modified)))) {
                                                    if (orderDatum.matchedQty == null || orderDatum.matchedQty.length() <= 0 || Integer.parseInt(orderDatum.matchedQty) <= 0) {
                                                        confirmedOrders.add(orderDatum);
                                                        continue;
                                                    }
                                                } else {
                                                    continue;
                                                }
                                            }
                                            if (matchedGroups != null) {

                                                // Orders are grouped by exact stock name and code;
                                                // the first matching group gets the order, and the
                                                // code moves on to the next order.
                                                MatchedOrder matchedOrder = null;
                                                boolean grouped = false;
                                                if (matchedGroups.size() != 0) {
                                                    for (int k = 0; k < matchedGroups.size(); k++) {
                                                        final MatchedOrder currentGroup = matchedGroups.get(k);
                                                        if (currentGroup.stockName.equals(orderDatum.stockName) && currentGroup.stockCode.equals(orderDatum.stockCode)) {
                                                            currentGroup.orders.add(orderDatum);
                                                            matchedOrder = currentGroup;
                                                            grouped = true;
                                                            break;
                                                        } else {
                                                            grouped = false;
                                                        }
                                                    }
                                                }
                                                if (grouped) {
                                                    continue;
                                                }
                                                if (!grouped) {
                                                    // No group exists for this stock yet, so a new one
                                                    // is made whose list holds just this order. It takes
                                                    // its header fields (code, name, price, time, side,
                                                    // type, colour) from that first order.
                                                    matchedOrder = new MatchedOrder();
                                                    ArrayList<OrderStatusModel> data = new ArrayList<OrderStatusModel>();
                                                    data.add(orderDatum);
                                                    if (matchedOrder.orders.size() > 0)
                                                        matchedOrder.orders.clear();
                                                    matchedOrder.orders.addAll(data);
                                                    grouped = false;
                                                }
                                                matchedOrder.stockCode = orderDatum.stockCode;
                                                matchedOrder.stockName = orderDatum.stockName;
                                                matchedOrder.price = orderDatum.price;
                                                matchedOrder.time = orderDatum.time;
                                                matchedOrder.side = orderDatum.side;
                                                matchedOrder.orderType = orderDatum.orderType;
                                                matchedOrder.colorCode = orderDatum.colorCode;
                                                matchedGroups.add(matchedOrder);

                                            }
                                        }
                                    }

                                    // More pages remain while the total exceeds what pages 0 to
                                    // page cover. With count 250 and pageSize 100, page 0 requests
                                    // page 1, page 1 requests page 2, and page 2 publishes because
                                    // 250 > 300 fails.
                                    if (count > (pageSize * (page + 1))) {
                                        loadOrders(page + 1);
                                        // Set after the next request is issued; that request's
                                        // callback clears it again, and the page-0 guard drops
                                        // reloads in between.
                                        loadingMore = true;
                                    } else {
                                        // Maps each tab position to its list: 0 to all orders and
                                        // 1 to confirmed orders; the matched tab gets the groups
                                        // separately.
                                        HashMap<Integer, ArrayList<OrderStatusModel>> ordersByTab = new HashMap<>();
                                        ordersByTab.put(0, allOrders);
                                        ordersByTab.put(1, confirmedOrders);
                                        if (tabsAdapter != null) {
                                            // Tab 2 holds the matched-order groups
                                            if (tabsAdapter.fragments.get(2) != null) {
                                                ((OrdersMatchedGroupFragment) tabsAdapter.fragments.get(2)).setOrders(matchedGroups);
                                            }
                                            tabsAdapter.matchedGroups = matchedGroups;
                                            // Each listing fragment the adapter already holds gets
                                            // the list for its own position; the adapter also
                                            // keeps the map and the groups.
                                            for (int pos = 0; pos < tabsAdapter.fragments.size(); pos++) {
                                                if (tabsAdapter.fragments.get(pos) instanceof OrderStatusListingFragment) {
                                                    ((OrderStatusListingFragment) tabsAdapter.fragments.get(pos)).replaceModels((ArrayList) ordersByTab.get(pos));
                                                }
                                            }
                                            tabsAdapter.ordersByPage = (java.util.Map) ordersByTab;
                                            // Reselects the remembered tab after the data is
                                            // replaced.
                                            viewPager.setCurrentItem(currentTab);
                                        }
                                        if (loadingView != null)
                                            loadingView.setVisibility(View.GONE);
                                        loadingMore = false;
                                    }
                                } else {
                                    // With a total count of zero, each existing tab fragment that
                                    // has entries gets its list emptied and its adapter notified,
                                    // so orders from an earlier load disappear.
                                    OrderStatusPagerAdapter tabsAdapter1 = tabsAdapter;
                                    if (tabsAdapter1 != null) {
                                        for (int pos = 0; pos < tabsAdapter1.fragments.size(); pos++) {
                                            if (tabsAdapter1.fragments.get(pos) instanceof OrderStatusListingFragment) {
                                                OrderStatusListingFragment fragment = (OrderStatusListingFragment) tabsAdapter1.fragments.get(pos);

                                                if (fragment != null && fragment.modelList != null) {
                                                    if (fragment.modelList != null && fragment.modelList.size() > 0) {
                                                        fragment.modelList.clear();
                                                        fragment.adapter.notifyDataSetChanged();
                                                    }
                                                }

                                            } else {
                                                // Any fragment that is not a listing fragment is
                                                // treated as the matched-group tab.
                                                OrdersMatchedGroupFragment fragment1 = (OrdersMatchedGroupFragment) tabsAdapter1.fragments.get(pos);
                                                if (fragment1 != null && fragment1.matchedOrders != null) {
                                                    if (fragment1.matchedOrders != null && fragment1.matchedOrders.size() > 0) {
                                                        fragment1.matchedOrders.clear();
                                                        if (fragment1.adapter != null)
                                                            fragment1.adapter.notifyDataSetChanged();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (loadingView != null)
                                        loadingView.setVisibility(View.GONE);
                                }
                            }
                        }


                    }
                }

                @Override
                public void showError(final String error) {
                    if (isAdded()) {
                        loading = false;
                        loadingMore = false;
                        if (loadingView != null)
                            loadingView.setVisibility(View.GONE);
                        // The message passed to showError is shown as is in a dialog.
                        showDialog(error);
                    }
                }

                @Override
                public void onError(Throwable cause) {
                    if (isAdded()) {
                        loading = false;
                        loadingMore = false;
                        if (loadingView != null)
                            loadingView.setVisibility(View.GONE);
                        // A timeout gets a dialog; any other failure is reported as a missing
                        // network in a toast.
                        if (cause instanceof SocketTimeoutException) {
                            OrderStatusFragment.this.showDialog(getString(R.string.connection_timeout));
                        } else {
                            activity.showToast(getString(R.string.no_network));
                        }
                    }
                }
            });


        }
    }

    /**
     * Colours the tab titles: the tab strip's first child is the row of title TextViews, and the
     * one at position gets the theme's selected colour while the rest get the unselected colour.
     */
    public final void highlightTab(int position) {
        LinearLayout RadioChild = (LinearLayout) tabStrip.getChildAt(0);
        for (int i = 0; i < RadioChild.getChildCount(); i++) {
            if (i != RadioChild.getChildCount())
                ((TextView) RadioChild.getChildAt(i)).setTextColor(ThemeUtils.resolveAttributeData(activity, i == position ? R.attr.selected_tab_color : R.attr.unselected_tab_color));
        }
    }

    //Page changed event listeners implementation
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public final void onPageSelected(int position) {
        // Page changes recolour the titles; the other two listener methods do nothing.
        highlightTab(position);

    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }


    /**
     * Background timer for streaming mode. Each pass posts a page-0 reload to the UI thread,
     * sleeps eight seconds, then blocks on lock while paused. Writers of paused hold lock, and
     * resuming needs notifyAll on it.
     */
    public final class RefreshThread extends Thread {
        public Object lock = new Object();
        public boolean paused = false;

        @Override
        public final void run() {
            super.run();

            while (true) {
                try {
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The reload is skipped while a load from onHiddenChanged is
                                // pending or when the fragment is no longer attached.
                                if (!loading) {
                                    if (isAdded()) {
                                        loadOrders(0);
                                    }
                                }
                            }
                        });
                    }
                    // An interrupt during the sleep ends the thread; other exceptions are printed
                    // and the loop continues.
                    Thread.sleep(8000);
                } catch (Exception e) {
                    if (e instanceof InterruptedException)
                        return;
                    e.printStackTrace();
                }

                synchronized (lock) {
                    // paused is re-checked after each wake-up, so a wake-up without resuming keeps
                    // the thread waiting.
                    while (paused) {
                        try {
                            lock.wait();
                        } catch (Exception e) {
                            // Interrupting a waiting thread also ends it, which is how
                            // onDestroyView stops a paused thread.
                            if (e instanceof InterruptedException)
                                return;
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
