/*
 * Shows the orders for one stock that have a matched quantity, fetched from the order-status
 * service in pages of pageSize rows. Each response is filtered into modelList; if more rows
 * remain, the next page is requested, and after the last page updateList narrows the list by
 * orderType into filteredModels when one is set, sorts it by sortMode and points the adapter at
 * it. Header taps re-sort the shown list in place, and tapping a row opens a detail fragment whose
 * amend and cancel buttons depend on the order status. When type is non-zero, the user has an
 * account and the interval is streaming, a RefreshThread posts a page-0 reload to the UI thread
 * every eight seconds. onDestroyView and onRetryRequested pause, stop or resume that thread
 * through its shared lock and paused flag.
 */
package com.zenrevo.mystock.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.api.parser.data.OrderStatusModel;

import account.AccountItem;
import app.adapter.OrderStatusListAdapter;
import api.network.StockApiClient;
import app.fragment.handlers.DateComparator;
import app.fragment.handlers.OrderDateComparator;
import app.fragment.handlers.QuantityComparator;
import app.fragment.handlers.TimeComparator;
import app.parser.OrderStatusParser;
import chart.LoginScraper;
import app.date.SettingsStore;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;

public class OrderStatusListingFragment extends BaseFragment implements View.OnClickListener {

    public ListView listView;
    public OrderStatusListAdapter adapter;
    public RelativeLayout loadingLayout;
    /**
     * Non-null while a polling thread exists; onDestroyView clears it after interrupting the
     * thread.
     */
    public RefreshThread refreshThread;
    /**
     * When non-null, updateList keeps only rows of this order type in filteredModels, and row
     * clicks and header sorts use that list instead of modelList.
     */
    public String orderType;
    // 1001/1002 sort by time, 1003/1004 by price, 1005/1006 by quantity
    public int type = 0, sortMode = 1004;
    public String stockCode;
    /**
     * Accumulates the accepted orders across pages: page 0 clears it and later pages append to it,
     * and onDestroy sets it to null.
     */
    public ArrayList<OrderStatusModel> modelList = new ArrayList<>();
    /**
     * Rebuilt as a new list on every updateList call while orderType is set, so sorting it never
     * reorders modelList; it stays null until then.
     */
    public ArrayList<OrderStatusModel> filteredModels;

    /**
     * Set just before a request is sent and reset in every callback; the polling thread and the
     * retry path skip loadPage(0) while it is true.
     */
    public boolean loading = false;
    /**
     * Rows per request; page p starts at offset p * pageSize, so page 2 starts at row 200.
     */
    public int pageSize = 100;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // This runs after onCreateView, so updateList has already created the adapter, and
        // replaceModels copies the saved rows into modelList, sorts them and notifies that
        // adapter.
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            if (savedInstanceState.get("MODELLIST") != null) {
                replaceModels(savedInstanceState.getParcelableArrayList("MODELLIST"));
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_status_listing, container, false);

        listView = view.findViewById(R.id.view_order_list_view);

        Bundle b = this.getArguments();

        if (b != null) {
            if (b.get("STOCK_CODE") != null) {
                stockCode = b.getString("STOCK_CODE");
            }

            if (b.get("ORDER_TYPE") != null) {
                orderType = b.getString("ORDER_TYPE");
            }

            if (b.get("TYPE") != null) {
                type = b.getInt("TYPE");
            }

            if (b.get("MODELLIST") != null) {
                // Unlike replaceModels, this replaces the modelList reference with the argument
                // list instead of copying into it.
                modelList = b.getParcelableArrayList("MODELLIST");
            }
        }

        RelativeLayout header1 = view.findViewById(R.id.header1);
        RelativeLayout header2 = view.findViewById(R.id.header2);
        RelativeLayout header3 = view.findViewById(R.id.header3);

        TextView qtyHeader = view.findViewById(R.id.view_order_header_qty_label);

        loadingLayout = view.findViewById(R.id.loadingLayout);

        // Type 0 only relabels the quantity header and never fetches; any other type fetches only
        // when login data exists and lists at least one account.
        if (type == 0) {
            qtyHeader.setText(getString(R.string.quantity));
        } else if (LoginScraper.getInstance(activity).getLoginData() != null) {
            LoginScraper.getInstance(activity).getLoginData().getAccounts();

            if (LoginScraper.getInstance(activity).getLoginData().getAccounts().size() > 0) {
                // Streaming starts the polling thread, which loads page 0 at once and then every
                // eight seconds; any other interval does a single page-0 load.
                if (userSession.getIntervals().equals(getString(R.string.streaming))) {
                    if (refreshThread == null) {
                        refreshThread = new RefreshThread();
                        refreshThread.start();
                    }
                } else {
                    loadPage(0);
                }
            }
        }

        header1.setOnClickListener(this);
        header2.setOnClickListener(this);
        header3.setOnClickListener(this);

        // Creates the adapter and click listener for this view and shows whatever modelList
        // already holds, for example rows passed as arguments, before any response arrives.
        updateList();

        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The thread is stopped only for type 1 with a streaming interval.
        if (type == 1 && LoginScraper.getInstance(activity).getLoginData() != null) {
            LoginScraper.getInstance(activity).getLoginData().getAccounts();

            if (LoginScraper.getInstance(activity).getLoginData().getAccounts().size() > 0 && userSession.getIntervals().equals(getString(R.string.streaming))) {
                if (refreshThread != null) {
                    // paused is written under the lock that the thread's wait loop uses; the
                    // interrupt then makes its pending sleep or wait throw InterruptedException,
                    // on which run returns.
                    synchronized (refreshThread.lock) {
                        refreshThread.paused = true;
                    }
                    refreshThread.interrupt();
                    refreshThread = null;
                }
            }
        }

        // Dropping the adapter makes the next onCreateView's updateList build a new one for the
        // new ListView.
        adapter = null;
        listView.setAdapter(null);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        modelList = null;
    }

    /**
     * Requests one page of orders for the current account; the loading overlay is shown only for
     * page 0, so follow-up pages load without raising it again.
     */
    public final void loadPage(final int page) {
        if (loadingLayout != null && page == 0) {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        if (userSession == null) {
            userSession = SettingsStore.getInstance(activity);
        }

        AccountItem item = activity.getCurrentAccount();

        // Without a current account nothing is sent and loading keeps its previous value.
        if (item != null) {
            // The response callbacks reset it.
            loading = true;
            StockApiClient client = new StockApiClient(activity, 1);
            // Stays empty when there is no login data or no userId.
            String cookie = "";

            LoginScraper scraper = LoginScraper.getInstance(activity);
            if (scraper.getLoginData() != null) {
                if (scraper.getLoginData().userId != null) {
                    cookie = scraper.getLoginData().userId;
                }
            }

            // Offset and row count are sent as strings; for page 1 these are "100" and "100".
            client.fetchOrderStatus(item, cookie, String.valueOf(page * pageSize), String.valueOf(pageSize), new StockApiClient.ResponseCallback() {
                @Override
                public void onSuccess(String responseStr) {
                    // Every callback does nothing at all unless isAdded() returns true, including
                    // resetting loading and hiding the overlay.
                    if (isAdded()) {
                        loading = false;
                        if (loadingLayout != null) {
                            loadingLayout.setVisibility(View.GONE);
                        }

                        // A blank response leaves the list as it was.
                        if (!responseStr.trim().equals("")) {
                            // A response containing SESSEXPD is handed to the session-expiry
                            // handling and the list is left unchanged.
                            if (responseStr.contains("SESSEXPD")) {
                                LoginScraper scraper = LoginScraper.getInstance(activity);
                                scraper.parseSessionExpiry(responseStr);
                                activity.showSessionExpired(scraper.sessionExpired);
                            } else {
                                OrderStatusParser parser = new OrderStatusParser(responseStr);
                                parser.parse();

                                // count is compared below with the number of rows requested so
                                // far, so it acts as the total the server holds, not the size of
                                // this page.
                                int count = parser.count;

                                if (count > 0) {
                                    ArrayList<OrderStatusModel> models = parser.orders;

                                    // Clearing on page 0 makes each refresh replace the list
                                    // rather than append to it.
                                    if (page == 0) {
                                        modelList.clear();
                                    }

                                    // If the parser returns no order list, neither the next page
                                    // nor updateList runs; the overlay has already been hidden
                                    // above.
                                    if (models != null) {
                                        for (int i = 0; i < models.size(); i++) {
                                            OrderStatusModel model = models.get(i);

                                            // only orders with a matched quantity for this stock are listed
                                            if (model.status.equals(getString(R.string.odr_all_matched)) || model.status.contains(getString(R.string.odr_partial_matched)) ||
                                                    (model.matchedQty != null && model.matchedQty.length() > 0 && Integer.parseInt(model.matchedQty) > 0) ||
                                                    (model.status.contains(getString(R.string.odr_reduced)) || model.status.equals(getString(R.string.odr_amended)) || model.status.equals(getString(R.string.odr_modified))) && model.matchedQty != null && model.matchedQty.length() > 0 && Integer.parseInt(model.matchedQty) > 0) {
                                                // When stockCode is null, equals returns false and
                                                // no row is added.
                                                if (model.stockCode.equals(stockCode)) {
                                                    modelList.add(model);
                                                }
                                            }
                                        }

                                        // With count 250: page 0 fetches page 1 (100 < 250), page
                                        // 1 fetches page 2 (200 < 250), and page 2 stops (300 >=
                                        // 250). The list is filtered and sorted only after the
                                        // last page; the adapter hears of each earlier one.
                                        if ((page + 1) * pageSize < count) {
                                            if (adapter != null) {
                                                adapter.notifyDataSetChanged();
                                            }
                                            // load more
                                            loadPage(page + 1);
                                        } else {
                                            updateList();
                                            if (loadingLayout != null) {
                                                loadingLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                } else {
                                    // total count is 0
                                    if (modelList != null && modelList.size() > 0) {
                                        // A zero total empties the list in place, and updateList
                                        // filters it again into whichever list the adapter shows.
                                        modelList.clear();
                                        updateList();
                                    }

                                    if (loadingLayout != null) {
                                        loadingLayout.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void showError(String errorMessage) {
                    if (isAdded()) {
                        loading = false;
                        if (loadingLayout != null) {
                            loadingLayout.setVisibility(View.GONE);
                        }

                        showDialog(errorMessage);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (isAdded()) {
                        loading = false;
                        if (loadingLayout != null) {
                            loadingLayout.setVisibility(View.GONE);
                        }

                        // A timeout gets the fragment's timeout dialog; any other failure shows
                        // the activity's no-network error.
                        if (e instanceof SocketTimeoutException) {
                            showDialog(getString(com.zenrevo.mystock.R.string.connection_timeout));
                        } else {
                            activity.showErrorDialog(getString(R.string.no_network));
                        }
                    }
                }
            });
        }
    }

    /**
     * Creates the adapter and click listener once per view, then filters and sorts the current
     * data and notifies the adapter.
     */
    public final void updateList() {
        if (adapter == null) {
            adapter = new OrderStatusListAdapter(getActivity(), getActivity().getLayoutInflater());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Position indexes the list the adapter shows: modelList without an order
                    // type, filteredModels with one.
                    OrderStatusModel model = (orderType == null ? modelList : filteredModels).get(position);

                    String status;
                    status = model.status;

                    // Every branch below assigns both flags, so these starting values never reach
                    // the detail fragment.
                    boolean hideAmend = true, hideCancel = false;

                    // Partial-matched and reduced are tested with contains and ahead of the
                    // exact-match branches, so a status containing the partial text is always
                    // treated as partial. Only some branches swap the raw status for a display
                    // string; the others keep the raw text.
                    if (status.contains(getString(R.string.odr_partial_matched))) {
                        hideAmend = false;
                        hideCancel = false;
                        status = getString(R.string.partial_matched);
                    } else if (status.contains(getString(R.string.odr_reduced))) {
                        hideAmend = false;
                        hideCancel = false;
                        status = getString(R.string.reduced);
                    } else if (status.equals(getString(R.string.odr_all_matched))) {
                        hideAmend = true;
                        hideCancel = true;
                        status = getString(R.string.all_matched);
                    } else if (status.equals(getString(R.string.odr_queued))) {
                        hideAmend = true;
                        hideCancel = false;
                    } else if (status.equals(getString(R.string.odr_removed)) ||
                                status.equalsIgnoreCase(getString(R.string.odr_failed)) ||
                                status.equals(getString(R.string.odr_pending)) ||
                                status.equals(getString(R.string.odr_expired)) ||
                                status.equals(getString(R.string.odr_cancelled))) {
                        hideAmend = true;
                        hideCancel = true;
                    } else if (status.equals(getString(R.string.odr_confirmed)) ||
                                status.equals(getString(R.string.odr_modified)) ||
                                status.equals(getString(R.string.odr_amended))) {
                        hideAmend = false;
                        hideCancel = false;
                    } else if (status.equals(getString(R.string.odr_cancelled_rejected))) {
                        hideAmend = true;
                        hideCancel = true;
                        status = getString(R.string.cancel_rejected);
                    } else if (status.equals(getString(R.string.odr_modify_rejected))) {
                        hideAmend = false;
                        hideCancel = false;
                        status = getString(R.string.modify_rejected);
                    } else if (status.equals(getString(R.string.amend_rejected))) {
                        hideAmend = true;
                        hideCancel = true;
                        status = getString(R.string.amend_rejected);
                    } else if (status.contains(getString(R.string.odr_eliminated))) {
                        hideAmend = true;
                        hideCancel = true;
                    } else {
                        hideAmend = false;
                        hideCancel = false;
                    }

                    // Dots are removed from the displayed text unless the raw status contains the
                    // partial-matched text; for example, "A.B" becomes "AB".
                    if (!model.status.contains(getString(R.string.odr_partial_matched)) && status.contains(".")) {
                        status = status.replace(".", "");
                    }

                    // The detail fragment receives the display text, entry date, status code and
                    // the two button flags.
                    OrderStatusDetailFragment fragment = new OrderStatusDetailFragment();
                    Bundle b = new Bundle();
                    b.putString("DESC", status);
                    b.putString("ENTRYDATE", model.date);
                    b.putString("STATUSCODE", model.statusCode);
                    b.putBoolean("HIDEAMEND", hideAmend);
                    b.putBoolean("HIDECANCEL", hideCancel);
                    fragment.setArguments(b);

                    activity.showFragment(fragment, -1, false);
                }
            });
        }

        // After onDestroy, modelList is null and only the adapter set-up above runs.
        if (modelList != null) {
            if (orderType != null) {
                ArrayList<OrderStatusModel> list = new ArrayList<>();

                for (int i = 0; i < modelList.size(); i++) {
                    OrderStatusModel model = modelList.get(i);

                    if (model.orderType.equals(orderType)) {
                        list.add(model);
                    }
                }

                filteredModels = list;

                // Odd codes pass 8888 and even codes pass 9999 to the comparators; any other
                // sortMode, such as 1000, leaves the order as it is.
                if (sortMode == 1001) {
                    sortByTime(8888, filteredModels);
                } else if (sortMode == 1002) {
                    sortByTime(9999, filteredModels);
                } else if (sortMode == 1005) {
                    sortByQuantity(8888, filteredModels);
                } else if (sortMode == 1006) {
                    sortByQuantity(9999, filteredModels);
                } else if (sortMode == 1003) {
                    sortByPrice(8888, filteredModels);
                } else if (sortMode == 1004) {
                    sortByPrice(9999, filteredModels);
                }

                adapter.orders = filteredModels;
            } else {
                if (sortMode == 1001) {
                    sortByTime(8888, modelList);
                } else if (sortMode == 1002) {
                    sortByTime(9999, modelList);
                } else if (sortMode == 1005) {
                    sortByQuantity(8888, modelList);
                } else if (sortMode == 1006) {
                    sortByQuantity(9999, modelList);
                } else if (sortMode == 1003) {
                    sortByPrice(8888, modelList);
                } else if (sortMode == 1004) {
                    sortByPrice(9999, modelList);
                }

                adapter.orders = modelList;
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies the given rows into the existing modelList, which must be non-null, so references to
     * it stay valid. It then sorts by sortMode and points the adapter at modelList without
     * applying orderType.
     */
    public final void replaceModels(ArrayList<OrderStatusModel> models) {
        if (modelList.size() > 0) {
            modelList.clear();
        }

        modelList.addAll(models);

        if (sortMode == 1001) {
            sortByTime(8888, modelList);
        } else if (sortMode == 1002) {
            sortByTime(9999, modelList);
        } else if (sortMode == 1005) {
            sortByQuantity(8888, modelList);
        } else if (sortMode == 1006) {
            sortByQuantity(9999, modelList);
        } else if (sortMode == 1003) {
            sortByPrice(8888, modelList);
        } else if (sortMode == 1004) {
            sortByPrice(9999, modelList);
        }

        if (adapter != null) {
            adapter.orders = modelList;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Collections.sort is stable, so sorting by time and then by date leaves the list in date
     * order, with rows of equal date kept in time order. The date pass takes no direction, so both
     * time modes share one date order.
     */
    public static void sortByTime(int sort, ArrayList<OrderStatusModel> list) {
        if (list != null) {
            TimeComparator comparator = new TimeComparator(sort);
            Collections.sort(list, comparator);

            DateComparator dateComparator = new DateComparator();
            Collections.sort(list, dateComparator);
        }
    }

    /**
     * Sorts in place; a null list is ignored.
     */
    public static void sortByQuantity(int sort, ArrayList<OrderStatusModel> list) {
        if (list != null) {
            QuantityComparator comparator = new QuantityComparator(sort);
            Collections.sort(list, comparator);
        }
    }

    /**
     * The price modes 1003 and 1004 sort with OrderDateComparator, passing it the direction code.
     */
    public static void sortByPrice(int sort, ArrayList<OrderStatusModel> list) {
        if (list != null) {
            OrderDateComparator comparator = new OrderDateComparator(sort);
            Collections.sort(list, comparator);
        }
    }

    @Override
    public final void onClick(View v) {
        // Each header toggles between its own pair of codes, and the first tap from any other
        // listed code picks the odd one. For example, with the default 1004, header3 gives 1003
        // (8888), tapping it again gives 1004 (9999), and header1 then gives 1001. The shown list
        // is sorted in place without refiltering.
        switch (v.getId()) {
            case R.id.header1:
                if (sortMode == 1000 || sortMode == 1002 || sortMode == 1003 || sortMode == 1004 || sortMode == 1005 || sortMode == 1006) {
                    sortMode = 1001;

                    if (orderType != null) {
                        sortByTime(8888, filteredModels);
                    } else {
                        sortByTime(8888, modelList);
                    }
                } else if (sortMode == 1001) {
                    sortMode = 1002;

                    if (orderType != null) {
                        sortByTime(9999, filteredModels);
                    } else {
                        sortByTime(9999, modelList);
                    }
                } else {
                    // A code outside the listed set, for example 1001 for this header, leaves both
                    // the list and the adapter untouched.
                    break;
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                break;
            case R.id.header2:
                if (sortMode == 1000 || sortMode == 1006 || sortMode == 1003 || sortMode == 1004 || sortMode == 1001 || sortMode == 1002) {
                    sortMode = 1005;

                    if (orderType != null) {
                        sortByQuantity(8888, filteredModels);
                    } else {
                        sortByQuantity(8888, modelList);
                    }
                } else if (sortMode == 1005) {
                    sortMode = 1006;

                    if (orderType != null) {
                        sortByQuantity(9999, filteredModels);
                    } else {
                        sortByQuantity(9999, modelList);
                    }
                } else {
                    break;
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                break;
            case R.id.header3:
                if (sortMode == 1000 || sortMode == 1004 || sortMode == 1005 || sortMode == 1006 || sortMode == 1001 || sortMode == 1002) {
                    sortMode = 1003;

                    if (orderType != null) {
                        sortByPrice(8888, filteredModels);
                    } else {
                        sortByPrice(8888, modelList);
                    }
                } else if (sortMode == 1003) {
                    sortMode = 1004;

                    if (orderType != null) {
                        sortByPrice(9999, filteredModels);
                    } else {
                        sortByPrice(9999, modelList);
                    }
                } else {
                    break;
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                break;
        }
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hides the overlay while the fragment is hidden; the next page-0 load shows it again.
        if (hidden) {
            if (loadingLayout.getVisibility() == View.VISIBLE) {
                loadingLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Saves the full unfiltered list; onActivityCreated restores it through replaceModels.
        outState.putParcelableArrayList("MODELLIST", modelList);
    }

    @Override
    public final void onRetryRequested(int errorCode) {
        if (isAdded()) {
            if (type == 1) {
                if (userSession == null) {
                    userSession = SettingsStore.getInstance(activity);
                }
                if (!userSession.getIntervals().equals(getString(R.string.streaming))) {
                    if (refreshThread != null) {
                        // Pausing does not interrupt the thread, so it finishes its current sleep
                        // and then blocks in its wait loop.
                        synchronized (refreshThread.lock) {
                            refreshThread.paused = true;
                        }
                    }
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!loading && isAdded()) {
                                    loadPage(0);
                                }
                            }
                        });
                    }
                } else {
                    // enable streaming again
                    if (refreshThread != null) {
                        synchronized (refreshThread.lock) {
                            refreshThread.paused = false;
                            // notifyAll wakes the wait loop, which sees paused as false and goes
                            // on to its next reload.
                            refreshThread.lock.notifyAll();
                        }
                    } else {
                        refreshThread = new RefreshThread();
                        refreshThread.start();
                    }
                }
            }
        }
    }

    /**
     * Runs off the UI thread and hands each reload to the UI thread, because loadPage touches
     * views. Each cycle posts a reload, sleeps eight seconds and then blocks for as long as paused
     * is true.
     */
    public final class RefreshThread extends Thread {

        public Object lock = new Object();
        public boolean paused = false;

        @Override
        public final void run() {
            super.run();

            while (true) {
                try {
                    // With no activity, nothing is posted but the thread still sleeps, so polling
                    // resumes on the next cycle.
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked when the runnable runs on the UI thread, so a tick that
                                // arrives while a load is still in progress is skipped.
                                if (!loading && isAdded()) {
                                    loadPage(0);
                                }
                            }
                        });
                    }

                    // 1000 * 8 = 8000 ms between reload posts.
                    Thread.sleep(1000 * 8);
                } catch (Exception e) {
                    // An interrupt during the sleep ends the thread; any other exception is
                    // printed and the loop continues.
                    if (e instanceof InterruptedException)
                        return;
                    e.printStackTrace();
                }

                synchronized (lock) {
                    // paused is checked again after every wake-up, so a notify that arrives while
                    // paused is still true blocks the thread again.
                    while (paused) {
                        try {
                            lock.wait();
                        } catch (Exception e) {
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
