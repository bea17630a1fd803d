/*
 * Runs a dashboard screen made of a market header pager above a list of widgets: favourite groups,
 * an order status entry, a portfolio entry and a trailing add entry. It also keeps that list's
 * stream subscriptions in step with the fragment's visibility. onCreateView seeds the list with
 * the add entry and requests the favourite groups; GroupsResponseCallback, GroupDataTask and
 * GroupDataUiUpdater then rebuild the widgets from the shared AddStocksRequest store and trigger
 * loadOrderStatus and loadPortfolioData. Quote pushes arrive in onQuoteMessage and are applied to
 * the adapter on worker threads. Showing the fragment resubscribes and reloads, while hiding it or
 * destroying its view resends groups and portfolio codes with mode 0 and dismisses dialogs.
 */
package com.zenrevo.mystock.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.api.parser.data.OrderStatusModel;
import com.google.android.material.tabs.TabLayout;

import app.adapter.FavoriteUpdater;
import app.adapter.MarketPagerAdapter;
import app.adapter.OrderStatusUpdater;
import app.adapter.PortfolioUpdater;
import app.adapter.WidgetListAdapter;
import melbelio.ChoiceListDialog;
import melbelio.GroupEditDialog;
import melbelio.OptionListDialog;
import app.format.MessageBuilder;
import app.fragment.handlers.DashboardListener;
import app.fragment.handlers.DashboardPageChangeListener;
import app.fragment.handlers.FavoriteClickListener;
import chart.LoginScraper;
import api.network.StockApiClient;
import app.parser.OrderStatusParser;
import news.ResponseParser;
import quote.QuoteData;
import app.date.SettingsStore;
import app.socket.WebSocketManager;
import store.AddStocksRequest;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragment extends BaseFragment {

    /**
     * Mode sent with the portfolio codes while the fragment is hidden. Elsewhere the shown code
     * sends 1 when the session interval equals the streaming string and 2 when it does not.
     */
    public static final int NO_OFFSET = 0;

    public ListView widgetList;
    /** Codes of the portfolio rows shown; used for the stream subscription. */
    public ArrayList<String> streamCodes = new ArrayList<>();
    /**
     * Portfolio quote pushes reach PortfolioUpdater only while this is false; loadPortfolioData
     * sets it to false once a non-blank response arrives.
     */
    public boolean loadPending = false;
    /**
     * Nine-element rows built in loadPortfolioData from at most five portfolio lines, handed to
     * PortfolioUpdater with each portfolio quote.
     */
    public ArrayList<String[]> orderRows;
    public WidgetListAdapter dashboardAdapter;
    /**
     * Raw list whose elements are all string maps keyed by resource strings. onCreateView seeds it
     * with the add entry, and every later insert goes just before the last element, so that entry
     * stays at the end.
     */
    public ArrayList dashboardItems;
    public View headerView;
    public MarketPagerAdapter headerPagerAdapter;
    public ViewPager headerPager;
    public TabLayout headerTabs;
    public LayoutInflater inflater;
    /**
     * Set in onCreateView to the shared AddStocksRequest instance; its getWidgets() array gives
     * the stored widget order used both to rebuild the list and to pick which groups to subscribe.
     */
    public AddStocksRequest favoriteStore;
    /**
     * Lines taken from LoginScraper.results after a portfolio response; each is a comma-separated
     * record that loadPortfolioData splits into a row.
     */
    public List<String> orderLines;
    /**
     * ResponseParser singleton; GroupDataTask parses the group response into it and reads the rows
     * back from its payload.
     */
    public ResponseParser dataCache;
    /**
     * Assigned by GroupDataTask. It is cleared on hide and nulled in y().
     */
    public List<Map<String, String>> favoriteGroupRows;
    /**
     * These three dialogs are dismissed both when the fragment is hidden and when its view is
     * destroyed, so none outlives the screen.
     */
    public OptionListDialog alertDialog;
    public ChoiceListDialog groupPickerDialog;
    public GroupEditDialog orderDialog;

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        try {
        // Shown again: fetch the groups with subscribe true and no dialog, so
        // GroupsResponseCallback resends each stored favourite group with mode 1 or 2, then
        // refresh the orders.
        if (hidden == false) {
            requestFavoriteGroups(true, false);

            // call order status
            loadOrderStatus();
        } else {

            // Stops the chart's update timer through its JavaScript function and removes the
            // WebSocketFactory interface from the chart WebView; the same steps run in
            // onDestroyView.
            if (headerPagerAdapter != null) {
                if (headerPagerAdapter.indicesFragment != null) {
                    WebView w = headerPagerAdapter.indicesFragment.chartView;

                    if (w != null) {
                        w.loadUrl("javascript:stopUpdateInterval()");
                        w.removeJavascriptInterface("WebSocketFactory");
                    }
                }
            }

            //dismiss the dialog when away
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            if (groupPickerDialog != null && groupPickerDialog.isShowing()) {
                groupPickerDialog.dismiss();
            }
            if (orderDialog != null && orderDialog.isShowing()) {
                orderDialog.dismiss();
            }
            // For each stored favourite widget whose group id matches a row in favoriteGroupRows,
            // the row's stocks are sent with mode 0, but only while the session is streaming. The
            // rows are then cleared, and showing the fragment fetches them again.
            if (favoriteGroupRows != null && favoriteStore != null) {

                try {
                    JSONArray myJsonArray = favoriteStore.getWidgets();
                    if (myJsonArray != null) {
                        for (int i = 0; i < myJsonArray.length(); i++) {
                            JSONObject j = myJsonArray.getJSONObject(i);

                            // JSONObject.getString throws JSONException when a widget lacks the
                            // type key; that abandons the remaining widgets and also skips the
                            // clear below.
                            if (j.getString(getString(R.string.fav_type).toString()).equals(getString(R.string.type_favorite).toString())) {
                                for (int cf = 0; cf < favoriteGroupRows.size(); cf++) {
                                    Map<String, String> ctf = favoriteGroupRows.get(cf);
                                    if (j.getString(getString(R.string.fav_group_id).toString()).equals(ctf.get("ID"))) {
                                        int qtoverride = 0;
                                        String stocks = ctf.get("Stocks");
                                        String initSend = MessageBuilder.buildAddRequest(ctf.get("ID"), qtoverride, stocks);
                                        if (userSession != null) {
                                            if (userSession.getIntervals().
                                                    equals(getString(R.string.streaming).toString())) {
                                                WebSocketManager.getInstance(activity).send(initSend);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (favoriteGroupRows != null && favoriteGroupRows.size() > 0) {
                        favoriteGroupRows.clear();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // Send the portfolio stream codes with mode 0 while the fragment is hidden.
            if (streamCodes != null && streamCodes.size() > 0) {
                if (userSession != null) {
                    if (userSession.getIntervals().
                            equals(getString(R.string.streaming).toString())) {

                        int qtoverride = NO_OFFSET;
                        sendStreamSubscription(qtoverride, streamCodes);
                    }
                }

            }
        }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public final void onFirstVisible() {
        // Forwards first visibility to whichever of the two header child fragments the pager
        // adapter has created.
        if (headerPagerAdapter != null) {
            if (headerPagerAdapter.indicesFragment != null) {
                headerPagerAdapter.indicesFragment.onFirstVisible();
            }
            if (headerPagerAdapter.mktSummaryFragment != null) {
                headerPagerAdapter.mktSummaryFragment.onFirstVisible();
            }
        }
    }

    @Override
    public final void onRefresh() {
        // Only the indices child fragment is refreshed; the market summary page is left alone.
        if (headerPagerAdapter != null) {
            if (headerPagerAdapter.indicesFragment != null) {
                headerPagerAdapter.indicesFragment.onRefresh();
            }
        }
    }

    @Override
    public final void onRetryRequested(int qtoverride) {
        // Nothing is retried while hidden or detached. The given mode is reused for both the
        // favourite groups and the portfolio codes, and unlike the hide path these sends do not
        // check the session's streaming setting.
        if (isHidden() || isDetached())
            return;

        if (favoriteStore != null) {
            // Orders are reloaded only when an order status widget is stored and the login data
            // lists at least one account.
            if (favoriteStore.hasWidget(getString(R.string.type_vieworders).toString())) {

                //refresh the order status
                if(activity!=null) {
                    if (LoginScraper.getInstance(activity).getLoginData() != null) {
                        LoginScraper.getInstance(activity).getLoginData().getAccounts();
                        if (LoginScraper.getInstance(activity).getLoginData().getAccounts().size() > 0) {
                            loadOrderStatus();
                        }
                    }
                }
            }
        }

        if (favoriteStore != null) {

            try {
                JSONArray myJsonArray = favoriteStore.getWidgets();
                if (myJsonArray != null) {
                    for (int i = 0; i < myJsonArray.length(); i++) {
                        JSONObject j = myJsonArray.getJSONObject(i);

                        // Matching is by group id. Example: a stored favourite widget with id "7"
                        // and rows with IDs "3" and "7" sends exactly one add request, the one for
                        // row "7".
                        if (j.getString(getString(R.string.fav_type).toString()).equals(getString(R.string.type_favorite).toString())) {

                            if (favoriteGroupRows != null) {
                                for (int cf = 0; cf < favoriteGroupRows.size(); cf++) {
                                    Map<String, String> ctf = favoriteGroupRows.get(cf);
                                    if (j.getString(getString(R.string.fav_group_id).toString()).equals(ctf.get("ID"))) {
                                        String stocks = ctf.get("Stocks");
                                        String initSend = MessageBuilder.buildAddRequest(ctf.get("ID"), qtoverride, stocks);

                                        WebSocketManager.getInstance(activity).send(initSend);
                                    }
                                }
                            }

                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Resubscribe the portfolio stream codes.
            if (streamCodes != null && streamCodes.size() > 0) {
                sendStreamSubscription(qtoverride, streamCodes);
            }
        }
    }

    /**
     * Adds a favourite group entry. When an entry with the same group id already exists, only its
     * stocks value is replaced and its name stays. The method then refreshes the adapter and sends
     * the group's add request.
     */
    public final void upsertFavoriteGroup(String id, String name, String stocks) {
        Map<String, String> map = new HashMap<String, String>();

        // Populate the Map

        map.put(getString(R.string.fav_type).toString(), getString(R.string.type_favorite).toString());
        map.put(getString(R.string.fav_group_id).toString(), id);
        map.put(getString(R.string.fav_group_name).toString(), name);
        map.put(getString(R.string.fav_group_stocks).toString(), stocks);

        boolean existed = false;
        if (dashboardItems != null) {
            for (int i = 0; i < dashboardItems.size(); i++) {
                Map<String, String> ctx = (Map<String, String>) dashboardItems.get(i);

                // Entries without the group id key are skipped by the comparison.
                if (ctx.get(getString(R.string.fav_group_id).toString()) != null) {
                    if (ctx.get(getString(R.string.fav_group_id).toString()).equals((String) id)) {
                        // already present
                        ctx.put(getString(R.string.fav_group_stocks).toString(), stocks);
                        existed = true;
                        break;
                    }
                }

            }
        }
        // A new entry goes just before the last element. Example: with [group A, add] (size 2) the
        // map lands at index 1, giving [group A, new, add]. With only [add], both branches insert
        // at index 0.
        if (existed == false) {
            if (dashboardItems == null) {
                dashboardItems = new ArrayList();
            }
            if (dashboardItems.size() == 1) {
                dashboardItems.add(0, map);
            } else {
                dashboardItems.add(dashboardItems.size() - 1, map);
            }
        }
        if (dashboardAdapter != null) {
            dashboardAdapter.items = dashboardItems;
            dashboardAdapter.notifyDataSetChanged();

            // A fresh FavoriteClickListener is installed after every list change, here and in both
            // add methods.
            dashboardAdapter.listener = new FavoriteClickListener(this);
        }

        if (userSession != null) {
            // Mode 1 when the session interval equals the streaming string, otherwise 2; the
            // initial 1 is always overwritten by one of the branches.
            int qtoverride = 1;

            if (userSession.getIntervals().
                    equals(getString(R.string.streaming).toString())) {
                qtoverride = 1;
            } else {
                qtoverride = 2;
            }

            // No request goes out for a group with null or empty stocks, or when building the
            // message throws.
            if (stocks != null && stocks.length() > 0) {

                String initSend = null;
                try {
                    initSend = MessageBuilder.buildAddRequest(id, qtoverride, stocks);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (initSend != null && initSend.length() > 0) {

                    WebSocketManager.getInstance(activity).send(initSend);
                }
            }
        }
    }

    /**
     * Inserts the order status entry before the trailing add entry; no check is made for an
     * existing order status entry.
     */
    public final void addOrderStatusEntry() {
        Map<String, String> map = new HashMap<String, String>();

        // Populate the Map

        map.put(getString(R.string.fav_type).toString(), getString(R.string.type_vieworders).toString());
        map.put(getString(R.string.view_order_name).toString(), getString(R.string.order_status));
        map.put(getString(R.string.view_order_id).toString(), getString(R.string.order_id));
        if (dashboardItems == null) {
            dashboardItems = new ArrayList();
        }
        if (dashboardItems.size() == 1) {
            dashboardItems.add(0, map);
        } else {
            dashboardItems.add(dashboardItems.size() - 1, map);
        }
        if (dashboardAdapter != null) {
            dashboardAdapter.items = dashboardItems;
            dashboardAdapter.notifyDataSetChanged();

            dashboardAdapter.listener = new FavoriteClickListener(this);
        }
    }

    /**
     * Same placement and adapter refresh as addOrderStatusEntry, using the portfolio type, name
     * and id keys.
     */
    public final void addPortfolioEntry() {
        Map<String, String> map = new HashMap<String, String>();
        // Populate the Map
        map.put(getString(R.string.fav_type).toString(), getString(R.string.type_portfolio).toString());
        map.put(getString(R.string.portfolio_name).toString(), getString(R.string.portfolio));
        map.put(getString(R.string.portfolio_id).toString(), getString(R.string.pf_id));
        if (dashboardItems == null) {
            dashboardItems = new ArrayList();
        }
        if (dashboardItems.size() == 1) {
            dashboardItems.add(0, map);
        } else {
            dashboardItems.add(dashboardItems.size() - 1, map);
        }
        if (dashboardAdapter != null) {
            dashboardAdapter.items = dashboardItems;
            dashboardAdapter.notifyDataSetChanged();
            dashboardAdapter.listener = new FavoriteClickListener(this);
        }
    }

    /**
     * Fetches the portfolio summary for the current account, keeps the first five lines as rows
     * and subscribes their codes. Does nothing without a current account. Every callback returns
     * early when isAdded() is false.
     */
    public final void loadPortfolioData() {

        if (activity.getCurrentAccount() != null) {

            StockApiClient apiClient = new StockApiClient(activity, 1);
            String userAccountNewness = activity.getCurrentAccount().accountNo;
            String userAccountNewnessUserId = activity.getCurrentAccount().branchCode;

            // The account number and branch code of the current account are passed after the
            // callback.
            apiClient.fetchPortfolioSummary(new StockApiClient.ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    if (!DashboardFragment.this.isAdded()) return;

                    // A blank response returns before loadPending is touched, so the previous rows
                    // and codes stay in place.
                    if (response.trim().equals("")) {
                        return;
                    }
                    loadPending = false;

                    // A response containing SESSEXPD is parsed as a session expiry and shown by
                    // the activity instead of being treated as portfolio data.
                    if (response.contains("SESSEXPD")) {
                        LoginScraper scraper = LoginScraper.getInstance(activity);
                        scraper.parseSessionExpiry(response);
                        activity.showSessionExpired(scraper.sessionExpired);
                    } else {
                        // Parsing runs on a new thread and the rows are built back on the UI
                        // thread. The post is skipped if the activity was released by onDetach in
                        // the meantime.
                        new Thread(new Runnable() {
                            public void run() {

                                LoginScraper scraper = LoginScraper.getInstance(activity);
                                scraper.parseResults(response);
                                orderLines = (ArrayList<String>) scraper.results;
                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            // An empty result leaves the existing orderRows and
                                            // streamCodes as they were; otherwise both lists are
                                            // replaced with new ones.
                                            if (orderLines != null && orderLines.size() > 0) {

                                                orderRows = new ArrayList<String[]>();
                                                streamCodes = new ArrayList<String>();
                                                if (orderLines != null) {
                                                    // Only the first five lines become rows; the sixth
                                                    // and any later lines are ignored.
                                                    int MAX_STOCKS = 5;
                                                    int index = 0;
                                                    for (String line : orderLines) {
                                                        if (index >= MAX_STOCKS) {
                                                            break;
                                                        }
                                                        // Each line needs at least seven comma-separated
                                                        // fields, since indexes up to 6 are read. For fields
                                                        // f0 to f6 the row is {f1, f3 to three decimals, f2,
                                                        // "", f5, f6 as a percent string, "", "", f0}, and
                                                        // f0 is the code added to streamCodes. Under a
                                                        // dot-decimal locale an f3 of "12.5" becomes
                                                        // "12.500".
                                                        String[] columns = line.split(",");
                                                        orderRows.add(new String[]{columns[1],
                                                                String.format("%.3f", Double.parseDouble(columns[3])),
                                                                columns[2], "", columns[5],
                                                                MessageBuilder.DeltaFormatter.formatPercentString(columns[6]),
                                                                "", "", columns[0]});
                                                        streamCodes.add(columns[0]);

                                                        index++;
                                                    }
                                                    // The new codes are subscribed with mode 1 when
                                                    // streaming and 2 otherwise, and only when
                                                    // userSession is set.
                                                    if (streamCodes != null && streamCodes.size() > 0) {
                                                        if (userSession != null) {
                                                            int qtoverride;
                                                            if (userSession.getIntervals().
                                                                    equals(getString(R.string.streaming).toString())) {
                                                                qtoverride = 1;
                                                            } else {
                                                                qtoverride = 2;
                                                            }
                                                            sendStreamSubscription(qtoverride, streamCodes);
                                                        }

                                                    }
                                                }

                                            }
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                }

                @Override
                public void showError(String errorMessage) {
                    if (!DashboardFragment.this.isAdded()) return;
                    showDialog(errorMessage);
                }

                @Override
                public void onError(Throwable t) {
                    if (!DashboardFragment.this.isAdded()) return;
                    // A timeout gets the connection timeout message through the activity; any
                    // other failure is reported as no network.
                    if (t instanceof SocketTimeoutException) {
                        activity.showErrorDialog(getString(R.string.connection_timeout));
                    } else {
                        showDialog(getString(R.string.no_network));
                    }
                }
            }, userAccountNewness, userAccountNewnessUserId);
        }
    }

    public final void loadOrderStatus() {
        // userSession may have been nulled by onDestroyView, so it is reloaded from SettingsStore
        // before use.
        if (userSession == null) {
            userSession = SettingsStore.getInstance(activity);
        }

        if (activity != null) {
            // A current account with both a branch code and an account number is required;
            // otherwise no request is made.
            if (!(activity.getCurrentAccount() != null &&
                    activity.getCurrentAccount().branchCode != null &&
                    activity.getCurrentAccount().accountNo != null)) {
                return;
            }

            LoginScraper lm = LoginScraper.getInstance(activity);
            // The login data's userId is passed as the access token, or an empty string when there
            // is none.
            String accessToken = "";
            if (lm.getLoginData() != null && lm.getLoginData().userId != null) {
                accessToken = lm.getLoginData().userId;
            }
            StockApiClient apiClient = new StockApiClient(
                    activity,
                    1);
            apiClient.fetchOrderStatus(
                    activity.getCurrentAccount(), accessToken, "0", "6",
                    new StockApiClient.ResponseCallback() {
                        @Override
                        public void onSuccess(String response) {
                            if (!DashboardFragment.this.isAdded()) return;
                            if (response.trim().equals("")) {
                                return;
                            }

                            if (response.contains("SESSEXPD")) {
                                LoginScraper scraper = LoginScraper.getInstance(activity);
                                scraper.parseSessionExpiry(response);
                                activity.showSessionExpired(scraper.sessionExpired);
                            } else {
                                new Thread(new Runnable() {
                                    public void run() {

                                        OrderStatusParser parser = new OrderStatusParser(response);
                                        parser.parse();
                                        if (activity != null) {
                                            activity.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    // With no parsed orders an empty list is still
                                                    // pushed to the adapter, so earlier order rows are
                                                    // cleared.
                                                    if (parser.count > 0) {
                                                        updateOrderStatusList(parser.orders);
                                                    } else {
                                                        // Clear orders from adapter
                                                        if (dashboardAdapter != null) {
                                                            ArrayList<OrderStatusModel> emptyList = new ArrayList<>();
                                                            new Thread(new OrderStatusUpdater(dashboardAdapter, emptyList)).start();
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }).start();
                            }
                        }

                        @Override
                        public void showError(String errorMessage) {
                            if (!DashboardFragment.this.isAdded()) return;
                            showDialog(errorMessage);
                        }

                        @Override
                        public void onError(Throwable t) {
                            if (!DashboardFragment.this.isAdded()) return;
                            if (t instanceof SocketTimeoutException) {
                                activity.showErrorDialog(getString(R.string.connection_timeout));
                            } else {
                                showDialog(getString(R.string.no_network));
                            }
                        }
                    });
        }
    }

    /**
     * Copies the parsed orders, casting each to OrderStatusModel, keeps the first five and hands
     * them to OrderStatusUpdater on a worker thread. Example: 8 orders give a diff of 3, so three
     * removals from the end leave orders 0 to 4. A null list still sends an empty list.
     */
    private void updateOrderStatusList(ArrayList orders) {
        ArrayList<OrderStatusModel> listItems = new ArrayList<>();
        if (orders != null) {
            for (int i = 0; i < orders.size(); i++) {
                listItems.add((OrderStatusModel) orders.get(i));
            }

            int MAX_ORDERS = 5;
            if (listItems.size() > MAX_ORDERS) {
                int diff = listItems.size() - MAX_ORDERS;
                for (int i = 0; i < diff; i++) {
                    listItems.remove(listItems.size() - 1);
                }
            }
        }

        if (dashboardAdapter != null) {
            // Update the adapter off the UI thread
            new Thread(new OrderStatusUpdater(dashboardAdapter, listItems)).start();
        }
    }

    public final void onQuoteMessage(QuoteData qm) {
        if (!isAdded()) return;

        // Field "66" must hold an Integer. 9999998 is the same list id that sendStreamSubscription
        // passes, so those quotes update the portfolio rows and all others update the favourite
        // groups.
        if (((Integer) qm.getValue("66")).intValue() == 9999998) {
            // Portfolio updates are dropped while loadPending is true.
            if (loadPending == false) {
                if (dashboardAdapter != null) {
                    // Update the portfolio rows off the UI thread
                    new Thread(new PortfolioUpdater(dashboardAdapter, qm, orderRows)).start();
                }
            }
        } else {
            if (dashboardAdapter != null) {
                new Thread(new FavoriteUpdater(dashboardAdapter, qm)).start();
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);

        this.inflater = inflater;


        // Shared parser used later by GroupDataTask; GroupsResponseCallback recreates it if it is
        // null.
        dataCache = ResponseParser.getInstance();

        widgetList = (ListView) rootView.findViewById(R.id.widgetView);
        widgetList.setScrollingCacheEnabled(false);

        headerView = this.inflater.inflate(R.layout.dashboard_headerpager, widgetList, false);
        headerPager = (ViewPager) headerView.findViewById(R.id.defaultPage);

        // Keeps one header page on each side of the current one alive in the pager.
        headerPager.setOffscreenPageLimit(1);

        headerTabs = (TabLayout) headerView.findViewById(R.id.titles);

        // Shared widget store, created on first use
        AddStocksRequest store;
        // The shared store is created at most once under the class lock, so every fragment
        // instance gets the same object.
        synchronized (AddStocksRequest.class) {
            if (AddStocksRequest.instance == null) {
                AddStocksRequest.instance = new AddStocksRequest(activity);
            }
            store = AddStocksRequest.instance;
        }
        favoriteStore = store;

        headerPagerAdapter = new MarketPagerAdapter(getChildFragmentManager());
        headerPager.setAdapter(headerPagerAdapter);
        headerTabs.setupWithViewPager(headerPager);


        // The list starts with the single add entry; GroupDataUiUpdater rebuilds the widgets only
        // while the size is still 1.
        dashboardItems = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();
        map.put(getString(R.string.fav_type).toString(), getString(R.string.type_add).toString());


        dashboardItems.add(map);
        dashboardAdapter = new WidgetListAdapter(activity, activity.getLayoutInflater(), dashboardItems);

        // The header is added with no data and not selectable. It is counted in ListView
        // positions, so position 0 given to DashboardItemClickListener is the header.
        widgetList.addHeaderView(headerView, null, false);
        widgetList.setAdapter(dashboardAdapter);

        // Fetches the groups without subscribing or a dialog; the response rebuilds the widget
        // list from the store.
        requestFavoriteGroups(false, false);

        headerPager.addOnPageChangeListener(new DashboardPageChangeListener(this));

        widgetList.setOnItemClickListener(new DashboardItemClickListener(this));

        dashboardAdapter.listener = new FavoriteClickListener(this);
        headerPagerAdapter.callback = new DashboardListener(this);

        return rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // 1. Cleanup Header Pager & WebView (JavaScript Bridge)
        if (headerPagerAdapter != null) {
            if (headerPagerAdapter.indicesFragment != null) {
                WebView w = headerPagerAdapter.indicesFragment.chartView;
                if (w != null) {
                    w.loadUrl("javascript:stopUpdateInterval()");
                    w.removeJavascriptInterface("WebSocketFactory");
                }
            }
            headerPagerAdapter = null; // Clear reference
            headerPager.setAdapter(null);
        }

        // 2. Dismiss all Dialogs/Popups
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (groupPickerDialog != null && groupPickerDialog.isShowing()) {
            groupPickerDialog.dismiss();
        }
        if (orderDialog != null && orderDialog.isShowing()) {
            orderDialog.dismiss();
        }

        // 3. Clean WebSocket Hooks
        if (streamCodes != null && streamCodes.size() > 0 && userSession != null) {
            // The portfolio codes get mode 0 only when the session interval equals the streaming
            // string.
            if (userSession.getIntervals().equals(getString(R.string.streaming).toString())) {
                sendStreamSubscription(0, streamCodes);
            }
        }

        // 4. Send the favourite groups with mode 0
        try {
            // Same matching as the hide path: each stored favourite widget whose group id matches
            // a row sends that row's stocks with mode 0, only while streaming, and the rows are
            // then cleared.
            JSONArray myJsonArray = favoriteStore.getWidgets();
            if (myJsonArray != null) {
                for (int i = 0; i < myJsonArray.length(); i++) {
                    JSONObject j = myJsonArray.getJSONObject(i);
                    if (j.getString(getString(R.string.fav_type).toString()).equals(getString(R.string.type_favorite).toString())) {
                        if (favoriteGroupRows != null) {
                            for (int cf = 0; cf < favoriteGroupRows.size(); cf++) {
                                Map<String, String> ctf = favoriteGroupRows.get(cf);
                                if (j.getString(getString(R.string.fav_group_id).toString()).equals(ctf.get("ID"))) {
                                    String stocks = ctf.get("Stocks");
                                    String initSend = MessageBuilder.buildAddRequest(ctf.get("ID"), 0, stocks);
                                    if (userSession != null && userSession.getIntervals().equals(getString(R.string.streaming).toString())) {
                                        WebSocketManager.getInstance(activity).send(initSend);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (favoriteGroupRows != null && favoriteGroupRows.size() > 0) {
                favoriteGroupRows.clear();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 5. Clear Lists and objects
        favoriteGroupRows = null;
        // After this, most fields are null. loadOrderStatus reloads userSession on its next call,
        // but the other fields are rebuilt only by the next onCreateView.
        streamCodes = null;
        dashboardItems = null;
        orderLines = null;
        orderRows = null;

        // 6. Reset UI Component Cache
        dashboardAdapter = null;
        widgetList = null;
        headerPager = null;
        headerTabs = null;
        headerView = null;
        favoriteStore = null;
        dataCache = null;
        alertDialog = null;
        groupPickerDialog = null;
        orderDialog = null;
        inflater = null;
        userSession = null;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The background threads above check activity for null before posting to the UI thread, so
        // they stop quietly once it is released here.
        activity = null; // Release the Activity reference
    }

    /**
     * The parameters come in the order (subscribe, showDialog), the reverse of
     * GroupsResponseCallback's constructor, which takes showDialog first.
     */
    public final void requestFavoriteGroups(boolean subscribe, boolean showDialog) {
        StockApiClient apiClient = new StockApiClient(activity, 1);
        apiClient.fetchFavGroupList(new GroupsResponseCallback(this, showDialog, subscribe));
    }

    /**
     * Builds picker rows {name, ID, "0", added flag} from favoriteGroupRows, where the flag is "1"
     * when the store already holds a favourite widget for that ID.
     */
    public static void showFavoriteGroupDialog(DashboardFragment frag) {
        ArrayList<String[]> favoriteInfo = new ArrayList<String[]>();

        if (frag.favoriteGroupRows != null) {
            for (int i = 0; i < frag.favoriteGroupRows.size(); i++) {
                Map<String, String> ctx = frag.favoriteGroupRows.get(i);

                String isaddedToFav = "0";
                if (frag.favoriteStore.hasWidgetItem(frag.getString(R.string.type_favorite).toString(), ctx.get("ID"))) {
                    isaddedToFav = "1";
                }
                String grpName = ctx.get("Name");
                // Names longer than 20 characters are cut to 20 and given "..."; for example, a
                // 25-character name becomes 23 characters.
                if (grpName.length() > 20) {
                    grpName = grpName.substring(0, 20) + "...";
                }
                favoriteInfo.add(new String[]{grpName, ctx.get("ID"), "0", isaddedToFav});

            }

            // The add-new row with ID "-1" is offered only while there are fewer than 10 groups.
            // When favoriteGroupRows is null the list is empty, so that row is always added.
            if (favoriteInfo.size() < 10) {
                favoriteInfo.add(new String[]{frag.getString(R.string.add_new_fav_group).toString(), "-1", "0", "0"});
            }
        } else {
            if (favoriteInfo.size() < 10) {
                favoriteInfo.add(new String[]{frag.getString(R.string.add_new_fav_group).toString(), "-1", "0", "0"});
            }
        }

        // Any open picker is dismissed before the new one replaces the field.
        if (frag.groupPickerDialog != null && frag.groupPickerDialog.isShowing()) {
            frag.groupPickerDialog.dismiss();
        }
        frag.groupPickerDialog = new ChoiceListDialog(frag.activity, favoriteInfo, new FavoriteGroupSelectListener(frag));
        frag.groupPickerDialog.title = frag.getString(R.string.favorite_group);
        frag.groupPickerDialog.show();
    }

    /** Sends the portfolio codes to the stream manager with the given mode. */
    public final void sendStreamSubscription(int qtOverride, ArrayList<String> codes) {
        // All codes go in one list request under the id 9999998, the value onQuoteMessage checks
        // to route quotes to the portfolio rows.
        String msg = MessageBuilder.buildListAddRequest(codes, 9999998, qtOverride);
        WebSocketManager.getInstance(activity).send(msg);
    }




}
