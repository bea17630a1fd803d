/*
 * Shows the details of one order, chosen by the status code passed in the arguments, and lets the
 * user amend or cancel it. refreshOrderDetail sends an orderstatusdetail request from the UI
 * thread. Its callback parses the reply into orderDetail, passes it to any open amend dialog, and
 * processData then builds the list rows, sets the button visibility and sends a one-time live-feed
 * subscription. Live updates arrive through handleOrderUpdate, which stores code83 and code84 and
 * hides the progress view. In streaming mode a RefreshThread polls every five seconds and is
 * paused, resumed or stopped through its lock as the page is hidden, shown or destroyed. Amend and
 * cancel both get a trading password, either stored or typed, and then go through
 * submitOrderChange, whose cancelling flag chooses between the reducecancelorder and modifyorder
 * requests.
 */
package com.zenrevo.mystock.fragment;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrevo.mystock.R;

import app.adapter.OrderStatusDetailAdapter2;
import melbelio.MelbeLioDialog;
import melbelio.ConfirmDialog;
import melbelio.NoticeDialog;
import melbelio.TradingPasswordDialog;
import quote.QuoteData;
import app.format.MessageBuilder;
import app.fragment.handlers.OrderStatusDetailCallback;
import app.fragment.handlers.OrderStatusDetailIdCallback;
import response.ApiResponse;
import model.OrderDetail;
import api.network.ApiHelper;
import api.network.StockApiClient;
import app.parser.ResponseParser;
import chart.LoginScraper;
import app.socket.WebSocketManager;
import app.date.SettingsStore;
import app.date.ThemeUtils;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Most state is public so that static helpers and callback classes can read and change it;
 * onCreateView sets the views and the argument fields before any request runs.
 */
public class OrderStatusDetailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Comes from the DESC argument; processData shows it as the last status and compares it with
     * the rejected, amended and failed strings to decide which buttons to show.
     */
    public String description;
    public String entryDate;
    /**
     * Comes from the STATUSCODE argument and is sent as "status" in every request, so it is what
     * identifies this order to the server.
     */
    public String statusCode;
    /**
     * Start from the arguments, but processData may overwrite them for some descriptions before it
     * sets the button visibility.
     */
    public boolean hideAmend, hideCancel;

    public ListView listView;
    public TextView headerTitleLabel;

    public Button amendButton, cancelButton;

    /**
     * Holds the entry price from the last processData that had one; a cancel sends this as its
     * price.
     */
    public String price;

    /**
     * Stays null until the first successful fetch and is reset in onDestroyView; the amend click
     * handler returns early while it is null.
     */
    public OrderDetail orderDetail;
    public ApiResponse pendingRequest;
    public MelbeLioDialog amendDialog;
    public TradingPasswordDialog inputDialog;

    /**
     * Created only in streaming mode; its paused flag must be changed while holding its lock.
     */
    public RefreshThread refreshThread;
    /**
     * Set by the polling loop before a fetch and cleared by every callback outcome, so that polls
     * and retries do not start a new fetch while one is in flight.
     */
    public boolean refreshing;

    public RelativeLayout progressView;

    public boolean cancelling = false;
    /**
     * Last values of fields "83" and "84" from the live feed for this stock; zero means no live
     * value has arrived yet, which makes onResume fetch again and makes processData send the
     * subscription.
     */
    public int code83 = 0, code84 = 0;

    /**
     * Fetches again when there is no detail or when either live value is still zero; for example
     * code83 = 5 and code84 = 0 still triggers a fetch.
     */
    @Override
    public final void onResume() {
        super.onResume();
        // Check if data needs re-fetching
        if (orderDetail == null || code83 == 0 || code84 == 0)
            refreshOrderDetail();

    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The thread only runs for a logged-in user with at least one account in streaming mode,
        // so it is stopped under the same conditions.
        if (LoginScraper.getInstance(activity).getLoginData() != null) {
            if (LoginScraper.getInstance(activity).getLoginData().getAccounts().size() > 0)
                if (userSession.getIntervals().equals(getString(R.string.streaming))) {
                    if (refreshThread != null) {
                        // Setting paused before interrupting makes sure the thread ends up in
                        // lock.wait, which throws at once on the pending interrupt, so it exits
                        // whether it was sleeping, waiting or between the two.
                        synchronized (refreshThread.lock) {
                            refreshThread.paused = true;
                        }
                        refreshThread.interrupt();
                        // Clearing the reference lets the next onCreateView start a fresh thread.
                        refreshThread = null;
                    }
                }
        }

        // Dialogs are dismissed here so that none stays open over a view that no longer exists.
        if (amendDialog != null && amendDialog.isShowing())
            amendDialog.dismiss();

        if (inputDialog != null && inputDialog.isShowing())
            inputDialog.dismiss();

        if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing())
            cancelConfirmDialog.dismiss();

        // Clearing the detail makes the onResume check fetch again when the view comes back.
        orderDetail = null;
    }

    /**
     * Only the amend dialog is closed on pause; the password and cancel-confirm dialogs stay open.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (amendDialog != null && amendDialog.isShowing())
            amendDialog.dismiss();
    }

    /**
     * Static so that callback classes can call it with the fragment. Any open password dialog is
     * closed first, so only one is ever shown. The typed password goes to
     * OrderStatusDetailCallback, and the soft keyboard opens right away.
     */
    public static void showInputDialog(OrderStatusDetailFragment fragment) {
        if (fragment.inputDialog != null && fragment.inputDialog.isShowing())
            fragment.inputDialog.dismiss();

        fragment.inputDialog = new TradingPasswordDialog(fragment.activity, new OrderStatusDetailCallback(fragment));
        fragment.inputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        fragment.inputDialog.show();
    }

    /**
     * Same as showInputDialog, but the lot and price are carried into OrderStatusDetailIdCallback
     * so that the amend values reach submitOrderChange with the password.
     */
    public static void showInputDialogWithCallback(OrderStatusDetailFragment fragment, String lot, String price) {
        if (fragment.inputDialog != null && fragment.inputDialog.isShowing())
            fragment.inputDialog.dismiss();

        fragment.inputDialog = new TradingPasswordDialog(fragment.activity, new OrderStatusDetailIdCallback(fragment, lot, price));
        fragment.inputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        fragment.inputDialog.show();
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When hidden, the amend and password dialogs close and the poller is paused but kept, not
        // interrupted, so it can be woken again.
        if (hidden) {
            if (amendDialog != null && amendDialog.isShowing())
                amendDialog.dismiss();

            if (inputDialog != null && inputDialog.isShowing())
                inputDialog.dismiss();

            if (LoginScraper.getInstance(activity).getLoginData() != null) {
                if (LoginScraper.getInstance(activity).getLoginData().getAccounts().size() > 0)
                    if (userSession.getIntervals().equals(getString(R.string.streaming))) {
                        if (refreshThread != null)
                            synchronized (refreshThread.lock) {
                                refreshThread.paused = true;
                            }
                    }
            }
        } else {
            // When shown again, the page fetches once at once and then wakes the paused poller
            // with notifyAll on the same lock it waits on.
            if (LoginScraper.getInstance(activity).getLoginData() != null) {
                if (LoginScraper.getInstance(activity).getLoginData().getAccounts().size() > 0) {
                    refreshOrderDetail();
                    if (userSession.getIntervals().equals(getString(R.string.streaming)))
                        if (refreshThread != null)
                            synchronized (refreshThread.lock) {
                                refreshThread.paused = false;
                                refreshThread.lock.notifyAll();
                            }
                }

            }
        }
    }

    /**
     * The notice cannot be cancelled or dismissed by touching outside it, so the user must press
     * OK, which goes back and leaves this page; it is used for server errors and timeouts.
     */
    public final void showMessage(String message) {
        NoticeDialog dlg = new NoticeDialog(activity);
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        dlg.message = message;
        dlg.listener = new NoticeDialog.NoticeListener() {
            @Override
            public void onOk() {
                activity.onBackPressed();
            }
        };
        dlg.show();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_order_status_detail, container, false);

        // Arguments can be absent, in which case the fields keep their defaults (null strings,
        // false flags).
        Bundle args = getArguments();
        if (args != null) {
            description = args.getString("DESC");
            entryDate = args.getString("ENTRYDATE");
            statusCode = args.getString("STATUSCODE");
            hideAmend = args.getBoolean("HIDEAMEND");
            hideCancel = args.getBoolean("HIDECANCEL");
        }

        listView = (ListView) view.findViewById(R.id.view_order_details_list_view);
        headerTitleLabel = (TextView) view.findViewById(R.id.view_order_details_header_title_label);

        amendButton = (Button) view.findViewById(R.id.btnMelbeLio);
        cancelButton = (Button) view.findViewById(R.id.btnCancelOrder);
        // Both buttons start invisible and only processData makes them visible, so nothing can be
        // clicked before data arrives.
        amendButton.setVisibility(View.INVISIBLE);
        cancelButton.setVisibility(View.INVISIBLE);
        amendButton.setTypeface(ThemeUtils.getInstance().getTypeface(activity, "font/Roboto-Medium.ttf"));
        cancelButton.setTypeface(ThemeUtils.getInstance().getTypeface(activity, "font/Roboto-Medium.ttf"));

        LinearLayout accountLL = (LinearLayout) view.findViewById(R.id.accountll);
        progressView = (RelativeLayout) view.findViewById(R.id.progressView);

        // Apply theme colors
        GradientDrawable accBg = (GradientDrawable) accountLL.getBackground();
        // The backgrounds are cast to GradientDrawable, so the layout must give these views shape
        // drawables or the cast throws; the colors come from theme attributes.
        accBg.setColor(ThemeUtils.resolveAttributeData(activity, R.attr.account_tab));
        GradientDrawable bg4 = (GradientDrawable) amendButton.getBackground();
        bg4.setColor(ThemeUtils.resolveAttributeData(activity, R.attr.header_bar_color));
        GradientDrawable bg5 = (GradientDrawable) cancelButton.getBackground();
        bg5.setColor(ThemeUtils.resolveAttributeData(activity, R.attr.header_bar_color));

        amendButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The else belongs to the streaming check, so a logged-in user with accounts gets either a
        // poller, whose first loop fetches at once, or a single fetch; with no accounts nothing is
        // fetched here.
        if (LoginScraper.getInstance(activity).getLoginData() != null) {
            if (LoginScraper.getInstance(activity).getLoginData().getAccounts().size() > 0)
                if (userSession.getIntervals().equals(getString(R.string.streaming))) {
                    if (refreshThread == null) {
                        refreshThread = new RefreshThread();
                        refreshThread.start();
                    }
                } else
                    refreshOrderDetail();
        }

        return view;
    }

    /**
     * Uses SystemClock.elapsedRealtime, which is monotonic, so changing the wall clock cannot
     * break the double-click guard.
     */
    public long lastClickTime = 0;

    @Override
    public final void onClick(View v) {
        // Each branch picks a dialog and falls through to one show call; any other view id returns
        // without showing anything.
        int id = v.getId();
        Dialog dialog;
        if (id == R.id.btnMelbeLio) {
            // Prevent double clicking
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                return;
            // Clicks within 1000 ms of the last accepted one are ignored; for example a click at
            // 5000 ms followed by one at 5600 ms gives a difference of 600, so the second is
            // dropped.
            lastClickTime = SystemClock.elapsedRealtime();
            if (orderDetail == null) // Data not loaded yet
                return;
            // The quantities are compared as strings; when the whole order is matched there is
            // nothing left to amend, so a failure notice is shown and OK leaves the page.
            if (orderDetail.orderQty.equals(orderDetail.matchedQty)) {
                showNonCancelableDialog(getString(R.string.action_failed), new NoticeDialog.NoticeListener() {
                    @Override
                    public void onOk() {
                        activity.onBackPressed();
                    }
                });
                return;
            }
            // A new dialog is built on every accepted click and given the current detail; later
            // fetches and live updates replace its order while it is showing.
            amendDialog = new MelbeLioDialog(getActivity(), new MelbeLioListener(OrderStatusDetailFragment.this));
            amendDialog.order = orderDetail;
            if (amendDialog.isShowing() && amendDialog.title != null)
                amendDialog.populateOrderFields();

            dialog = amendDialog;
        } else if (id == R.id.btnCancelOrder) {
            // Uses the same fully-matched check as amend: nothing left means nothing to cancel.
            if (orderDetail.orderQty.equals(orderDetail.matchedQty)) {
                showNonCancelableDialog(getString(R.string.action_failed), new NoticeDialog.NoticeListener() {
                    @Override
                    public void onOk() {
                        activity.onBackPressed();
                    }
                });
                return;
            }
            cancelConfirmDialog = new ConfirmDialog(activity, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    // Marks the next submitOrderChange call as a cancel instead of an amend.
                    cancelling = true;

                    if (userSession == null)
                        userSession = SettingsStore.getInstance(activity);
                    // With skip-trading-password on and a non-empty stored password, the cancel is
                    // sent at once with empty lot and price; otherwise the password dialog
                    // collects it first.
                    if (userSession.isSkipTradingPassword() && userSession.getPassword() != null
                            && userSession.getPassword().length() > 0)
                        submitOrderChange(OrderStatusDetailFragment.this, userSession.getPassword(), "", "");
                    else
                        showInputDialog(OrderStatusDetailFragment.this);
                }
            });
            cancelConfirmDialog.title = getString(R.string.order_cancellation);
            cancelConfirmDialog.message = getString(R.string.confirm_cancel_msg);
            dialog = cancelConfirmDialog;
        } else
            return;

        dialog.show();
    }

    /**
     * Kept as a field so that onDestroyView can dismiss it.
     */
    public ConfirmDialog cancelConfirmDialog;

    /**
     * Static so that password callbacks can call it. The cancelling flag picks the request: a
     * cancel sends the remaining lots at the stored price, and an amend sends the given lot and
     * price along with the remaining lots.
     */
    public static void submitOrderChange(OrderStatusDetailFragment fragment, String password, String lot, String price) {
        if (fragment.cancelling) {
            /*
             * A cancellation sends the remaining lots at the entry price
             */
            // Get Total Qty
            int totalQty = 0;
            // A "-" means the quantity is unknown, and then the total stays 0. For example
            // orderQty "5000" with lotSize "100" gives 50 lots.
            if (!fragment.orderDetail.orderQty.equals("-")
                    && !fragment.orderDetail.lotSize.equals("-"))
                totalQty = Integer.parseInt(fragment.orderDetail.orderQty) / Integer.parseInt(fragment.orderDetail.lotSize);

            // Get Matched Qty
            int balanceQty = 0;
            // Matched lots use the same lot size; for example matchedQty "2000" gives 20, so with
            // 50 total lots the remainder is 30.
            if (fragment.orderDetail.matchedQty != null
                    && !fragment.orderDetail.matchedQty.equals("-"))
                balanceQty = Integer.parseInt(fragment.orderDetail.matchedQty) / Integer.parseInt(fragment.orderDetail.lotSize);

            // Compute Remaining Qty
            int remainQty = totalQty - balanceQty;
            // In this branch the lot and price arguments are not used; the lot is the computed
            // remainder and the price is the one processData captured.
            String lots = String.valueOf(remainQty);
            String price2 = fragment.price;

            if (fragment.progressView != null)
                fragment.progressView.setVisibility(View.VISIBLE);

            if (fragment.userSession == null)
                fragment.userSession = SettingsStore.getInstance(fragment.activity);

            if (fragment.pendingRequest != null) {
                fragment.pendingRequest = null;
            }

            LoginScraper loginSession = LoginScraper.getInstance(fragment.activity);
            String uid = "";
            // The uid stays empty when there is no login data or no user id.
            if (loginSession.getLoginData() != null && loginSession.getLoginData().userId != null)
                uid = loginSession.getLoginData().userId;

            final StockApiClient apiClient = new StockApiClient(fragment.activity, 1);
            String stat = fragment.statusCode;
            StockApiClient.ResponseCallback callback = new CancelOrderCallback(fragment, password);
            // The password is encoded with xorEncodeUpper and the key resource before it is placed
            // in the request.
            String spwd = ApiHelper.xorEncodeUpper(password, fragment.activity.getString(R.string.EN_KEY));
            // LinkedHashMap keeps insertion order, so the parameters are sent in the order
            // written; the entry with the empty key carries the action name.
            Map<String, String> mapData = new LinkedHashMap<>();
            mapData.put("", "reducecancelorder");
            mapData.put("msg", "10");
            mapData.put("uid", uid);
            mapData.put("pwd", spwd);
            mapData.put("status", stat);
            mapData.put("lot", lots);
            mapData.put("price", price2);

            // The callback must be set before enqueueCall so the reply has somewhere to go.
            apiClient.callback = callback;
            apiClient.enqueueCall(apiClient.service.requestCancelOrder(mapData));
        } else {
            // Get Total Qty
            int totalQty = 0;
            // The remaining lots are worked out exactly as in the cancel branch, but here they go
            // into "remainqty", while "lot" carries the amount the user entered.
            if (!fragment.orderDetail.orderQty.equals("-")
                    && !fragment.orderDetail.lotSize.equals("-"))
                totalQty = Integer.parseInt(fragment.orderDetail.orderQty) / Integer.parseInt(fragment.orderDetail.lotSize);

            // Get Matched Qty
            int balanceQty = 0;
            if (fragment.orderDetail.matchedQty != null
                    && !fragment.orderDetail.matchedQty.equals("-"))
                balanceQty = Integer.parseInt(fragment.orderDetail.matchedQty) / Integer.parseInt(fragment.orderDetail.lotSize);

            // Compute Remaining Qty
            int remainQty = totalQty - balanceQty;

            // For example, amending to lot "40" while 30 lots remain sends lot 40 and remainqty
            // 30.
            String lots = lot;
            String remainder = String.valueOf(remainQty);

            // Puts the open amend dialog into its loading state while the request is in flight.
            if (fragment.amendDialog != null)
                fragment.amendDialog.setLoading(0);

            if (fragment.userSession == null)
                fragment.userSession = SettingsStore.getInstance(fragment.activity);

            if (fragment.pendingRequest != null) {
                fragment.pendingRequest = null;
            }

            LoginScraper loginSession = LoginScraper.getInstance(fragment.activity);
            String uid = "";
            if (loginSession.getLoginData() != null && loginSession.getLoginData().userId != null)
                uid = loginSession.getLoginData().userId;

            final StockApiClient apiClient = new StockApiClient(fragment.activity, 1);
            String stat = fragment.statusCode;
            // The password, lot and price are given to MelbeLioCallback along with the fragment.
            StockApiClient.ResponseCallback callback = new MelbeLioCallback(fragment, password, lot, price);
            String spwd = ApiHelper.xorEncodeUpper(password, fragment.activity.getString(R.string.EN_KEY));
            Map<String, String> mapData = new LinkedHashMap<>();
            mapData.put("", "modifyorder");
            mapData.put("msg", "10");
            mapData.put("uid", uid);
            mapData.put("pwd", spwd);
            mapData.put("status", stat);
            mapData.put("lot", lots);
            mapData.put("remainqty", remainder);
            mapData.put("price", price);

            apiClient.callback = callback;
            apiClient.enqueueCall(apiClient.service.requestMelbeLio(mapData));
        }
    }

    /**
     * The work is posted to the UI thread because it touches progressView and is also reached from
     * the polling thread; if activity is null, nothing is fetched.
     */
    public final void refreshOrderDetail() {
        if (userSession == null)
            userSession = SettingsStore.getInstance(activity);

        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressView.setVisibility(View.VISIBLE);

                    //Get UID
                    LoginScraper loginSession = LoginScraper.getInstance(activity);
                    String uid = "";
                    if (loginSession.getLoginData() != null && loginSession.getLoginData().userId != null)
                        uid = loginSession.getLoginData().userId;

                    // A new client and callback are made for each fetch, so overlapping fetches do
                    // not share state.
                    final StockApiClient apiClient = new StockApiClient(activity, 1);
                    String stat = statusCode;

                    // Define callback
                    StockApiClient.ResponseCallback callback = new StockApiClient.ResponseCallback() {
                        @Override
                        public void onSuccess(final String data) {
                            // A reply can arrive after the fragment has been detached, and
                            // touching views or calling getString then would fail, so the reply is
                            // ignored.
                            if (isAdded()) {
                                // Clearing the flag lets the next poll or retry start a fetch.
                                refreshing = false;
                                // Hide loading view once live quantities have been received
                                if (code83 != 0 || code84 != 0)
                                    progressView.setVisibility(View.GONE);

                                // Process data
                                if (!data.trim().equals("")) {
                                    // A reply with the session-expiry marker replaces the order
                                    // data; it is parsed by LoginScraper and handed to the
                                    // activity instead of being shown as an order.
                                    if (data.contains("SESSEXPD")) {
                                        progressView.setVisibility(View.GONE);
                                        // Extract SESSEXPD content
                                        LoginScraper session = LoginScraper.getInstance(activity);
                                        session.parseSessionExpiry(data);
                                        activity.showSessionExpired(session.sessionExpired);
                                    } else {
                                        // Get orderDetail content
                                        ResponseParser parser = new ResponseParser(1, data);
                                        // Parser type 1 produces an OrderDetail, which the cast
                                        // relies on.
                                        parser.parse();
                                        OrderDetail detail = (OrderDetail) parser.parsed;
                                        orderDetail = detail;
                                        // An open amend dialog is given the fresh detail, so it
                                        // always edits the latest quantities.
                                        if (amendDialog != null && amendDialog.isShowing()) {
                                            amendDialog.order = detail;
                                            if (amendDialog.isShowing() && amendDialog.title != null)
                                                amendDialog.populateOrderFields();
                                        }

                                        processData(detail);
                                    }
                                }
                            }
                        }

                        /**
                         * Fills the detail list and buttons, then subscribes to the live feed.
                         * @param detail parsed order detail
                         */
                        private void processData(OrderDetail detail) {
                            // Builds the header, all list rows and the button states from one
                            // detail, then subscribes to live data once.
                            String stockCode = detail.stockCode;
                            String indexBoard = detail.stockName;

                            String spannable = stockCode + " - " + indexBoard;
                            headerTitleLabel.setText(spannable);
                            // The header color comes from colorLevel parsed as an int, so that
                            // field must be numeric.
                            headerTitleLabel.setTextColor(ThemeUtils.getTextColorForLevel(activity, Integer.parseInt(detail.colorLevel)));

                            //Special parse data
                            String orderDate = detail.orderDate != null && detail.orderDate.length() > 0 ? detail.orderDate : "-";
                            String orderTime = detail.orderTime != null && detail.orderTime.length() > 0 ? detail.orderTime : "-";
                            String lastUpdateDateTime = detail.lastUpdate != null && detail.lastUpdate.length() > 0 ? detail.lastUpdate : "-";
                            // When a last status is present, the row shows the description from
                            // the arguments, not the server's own text.
                            String lastStatus = detail.lastStatus != null && detail.lastStatus.length() > 0 ? description : "-";
                            // "B" means buy; any other non-empty side is shown as sell.
                            String orderType = detail.side != null && detail.side.length() > 0 ? getString(detail.side.equals("B") ? R.string.stock_buy : R.string.stock_sell): "-";
                            String orderQty = detail.orderQty != null && detail.orderQty.length() > 0 ? detail.orderQty : "-";
                            String entryPrice = detail.entryPrice != null && detail.entryPrice.length() > 0 ? detail.entryPrice : "-";
                            // The stored price changes only when the entry price is present, so a
                            // reply without one keeps the earlier price for cancels.
                            if (detail.entryPrice != null && detail.entryPrice.length() > 0)
                                price = entryPrice;
                            String matchedQty = detail.matchedQty != null && detail.matchedQty.length() > 0 ? detail.matchedQty : "-";
                            String qtyChanged;
                            // The change is orderQty minus originalQty; for example 3000 - 5000
                            // gives -2000, and a result of 0 is shown as "-".
                            if (detail.originalQty != null && detail.orderQty != null) {
                                if (!detail.originalQty.equals("-") && !detail.orderQty.equals("-")) {
                                    qtyChanged = String.valueOf(Long.parseLong(detail.orderQty) - Long.parseLong(detail.originalQty));
                                    if (qtyChanged.equals("0"))
                                        qtyChanged = "-";
                                } else if (!detail.originalQty.equals("-")) {
                                    qtyChanged = String.valueOf(0 - Long.parseLong(detail.originalQty));
                                } else {
                                    qtyChanged = "-";
                                }
                            } else {
                                qtyChanged = "-";
                            }
                            String lcp = detail.lcp != null && detail.lcp.length() > 0 ? detail.lcp : "-";
                            String matchedAmt = detail.matchedAmount != null && detail.matchedAmount.length() > 0 ? detail.matchedAmount : "-";
                            String source = detail.source != null && detail.source.length() > 0 ? detail.source : "-";
                            String validity = detail.validity != null && detail.validity.length() > 0 ? detail.validity : "-";
                            String expiryDate = detail.expiryDate != null && detail.expiryDate.length() > 0 ? detail.expiryDate : "-";
                            String orderNo = detail.orderNo != null && detail.orderNo.length() > 0 ? detail.orderNo : "-";
                            String branch = detail.branch != null && detail.branch.length() > 0 ? detail.branch : "-";
                            String seqNo = detail.seqNo != null && detail.seqNo.length() > 0 ? detail.seqNo : "-";
                            String oldSeqNo = detail.oldSeqNo != null && detail.oldSeqNo.length() > 0 ? detail.oldSeqNo : "-";
                            String tid = detail.tid != null && detail.tid.length() > 0 ? detail.tid : "-";
                            String dealer = detail.dealer != null && detail.dealer.length() > 0 ? detail.dealer : "-";
                            String matchedAmtStr = matchedAmt;
                            String matchedQtyStr = matchedQty;
                            String averageMatchedPricePattern = "%.6f";
                            // Commas are removed from the amount; an empty amount gives "-". When
                            // the amount and quantity are both above zero, the average is amount
                            // over quantity to six decimals, for example "1,050,000" / "2000"
                            // gives 525.000000; otherwise it is "-".
                            String averageMatchedPrice = (!matchedAmt.equals("-") && !matchedQty.equals("-")) ?
                                    ((matchedAmtStr.contains(",")) ?
                                            matchedAmtStr.replace(",", "") : matchedAmtStr).equals("") ?
                                            "-" :
                                            (Double.parseDouble((matchedAmtStr.contains(",")) ?
                                                    matchedAmtStr.replace(",", "") : matchedAmtStr) > 0 &&
                                                    Double.parseDouble(matchedQtyStr) > 0) ?
                                                    String.format(averageMatchedPricePattern, Double.parseDouble((matchedAmtStr.contains(",")) ?
                                                            matchedAmtStr.replace(",", "") : matchedAmtStr) /
                                                            Double.parseDouble(matchedQtyStr)) :
                                                    "-" :
                                    "-";

                            //Format quantities
                            if (!orderQty.equals("-")) orderQty = MessageBuilder.NumberFormatter.formatGroupedString(orderQty);
                            if (!matchedQty.equals("-")) matchedQty = MessageBuilder.NumberFormatter.formatGroupedString(matchedQty);
                            // A change with no minus sign after grouping gets a leading "+", so
                            // 2000 is shown with a "+" and -2000 keeps its sign.
                            if (!qtyChanged.equals("-")) {
                                qtyChanged = MessageBuilder.NumberFormatter.formatGroupedString(qtyChanged);
                                if (!qtyChanged.contains("-"))
                                    qtyChanged = "+" + qtyChanged;
                            }

                            //Add to list
                            List<String[]> valuesList = new ArrayList<>();
                            valuesList.add(new String[]{getString(R.string.order_date), orderDate, getString(R.string.order_time), orderTime});
                            valuesList.add(new String[]{getString(R.string.last_update), lastUpdateDateTime, getString(R.string.last_status), lastStatus});
                            valuesList.add(new String[]{getString(R.string.order_type), orderType, getString(R.string.entry_date), entryDate != null ? entryDate : "-"});
                            valuesList.add(new String[]{getString(R.string.order_qty), orderQty, getString(R.string.entry_price), entryPrice});
                            valuesList.add(new String[]{getString(R.string.matched_qty), matchedQty, "Qty. Changed", qtyChanged});
                            valuesList.add(new String[]{getString(R.string.average_matched_price), averageMatchedPrice, getString(R.string.lcp), lcp});
                            valuesList.add(new String[]{getString(R.string.matched_amt), matchedAmt ,getString(R.string.source), source});
                            valuesList.add(new String[]{getString(R.string.validity), validity, getString(R.string.expiry_date), expiryDate});
                            valuesList.add(new String[]{getString(R.string.order_no), orderNo, getString(R.string.branch), branch});
                            valuesList.add(new String[]{getString(R.string.seq_no), seqNo, getString(R.string.old_seq_no), oldSeqNo});
                            valuesList.add(new String[]{getString(R.string.tid), tid, getString(R.string.dealer), dealer});
                            // For rejected or amended orders, the argument flags are replaced:
                            // both buttons hide exactly when the whole order is matched.
                            if (description.equals(getString(R.string.cancel_rejected)) || description.equals(getString(R.string.amend_rejected)) || description.equals(getString(R.string.modify_rejected)) || description.equals(getString(R.string.amended))) {
                                hideAmend = (detail.orderQty.equals(detail.matchedQty));
                                hideCancel = (detail.orderQty.equals(detail.matchedQty));
                            }

                            // For failed orders, both buttons hide when there is no order number
                            // or when the whole order is matched; other descriptions keep the
                            // flags from the arguments.
                            if (description.equals(getString(R.string.failed)))
                                hideAmend = hideCancel = !(detail.orderNo != null && !detail.orderNo.equals("")) || detail.orderQty.equals(detail.matchedQty);

                            //Set visibility
                            if (hideAmend)
                                amendButton.setVisibility(View.INVISIBLE);
                            else
                                amendButton.setVisibility(View.VISIBLE);

                            if (hideCancel)
                                cancelButton.setVisibility(View.INVISIBLE);
                            else
                                cancelButton.setVisibility(View.VISIBLE);

                            // A new adapter is set on every refresh, so the list always shows the
                            // newest rows.
                            OrderStatusDetailAdapter2 adapter = new OrderStatusDetailAdapter2(activity.getLayoutInflater(), (java.util.ArrayList) valuesList);
                            listView.setAdapter(adapter);

                            //Prepare live feed
                            if (code83 == 0 && code84 == 0) {
                                // ======================================================
                                // Socket
                                // ======================================================
                                if (orderDetail != null) {
                                    String instrumentOrder = orderDetail.stockCode;
                                    if (instrumentOrder != null) {
                                        String fmt = "{\"data\":{\"66\":7005,\"67\":2,\"20\":-1,\"52\":0,\"229\":1,\"2\":[\"%s\"],\"21\":[0],\"60\":[0],\"69\":[0]},\"mt\":\"RS\"}";
                                        // The order's stock code is placed into the message
                                        // template before it goes through the shared
                                        // WebSocketManager.
                                        String msg = String.format(java.util.Locale.ENGLISH, fmt, instrumentOrder);
                                        WebSocketManager.getInstance(activity).send(msg);
                                    }
                                }
                            } else {
                                MessageBuilder.NumberFormatter.formatThousands(code83);
                                MessageBuilder.NumberFormatter.formatThousands(code84);
                            }
                            // ======================================================
                            // ======================================================
                        }

                        @Override
                        public void showError(final String err) {
                            if (isAdded()) {
                                refreshing = false;
                                progressView.setVisibility(View.GONE);
                                showMessage(err);
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            if (isAdded()) {
                                refreshing = false;
                                progressView.setVisibility(View.GONE);
                                if (error instanceof SocketTimeoutException) {
                                    showMessage(getString(R.string.connection_timeout));
                                } else {
                                    activity.showErrorDialog(getString(R.string.no_network));
                                }
                            }
                        }
                    };
                    // The callback is attached before the request is queued so that the reply has
                    // a handler.
                    apiClient.callback = callback;

                    // The fetch sends the action name, message number "9" and the status code; the
                    // uid goes to requestOrderStatusDetail as a separate argument.
                    Map<String, String> mapData = new LinkedHashMap<>();
                    mapData.put("", "orderstatusdetail");
                    mapData.put("msg", "9");
                    mapData.put("status", stat);

                    apiClient.enqueueCall(apiClient.service.requestOrderStatusDetail(uid, mapData));
                }
            });
    }

    /**
     * A missing session is treated like streaming mode, so the poller is woken or created.
     * Otherwise the poller is paused and a single fetch is posted, unless one is already in flight
     * or the fragment is detached.
     */
    @Override
    public final void onRetryRequested(int reqCode) {
        if (userSession == null || userSession.getIntervals().equals(getString(R.string.streaming))) {
            if (refreshThread != null)
                synchronized (refreshThread.lock) {
                    refreshThread.paused = false;
                    refreshThread.lock.notifyAll();
                }
            else {
                refreshThread = new RefreshThread();
                refreshThread.start();
            }
        } else {
            if (refreshThread != null)
                synchronized (refreshThread.lock) {
                    refreshThread.paused = true;
                }
            if (activity != null)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!refreshing) {
                            if (!isAdded())
                                return;
                            refreshOrderDetail();
                        }
                    }
                });
        }
    }

    /**
     * Polls the order while the page is in streaming mode: each loop posts one fetch, sleeps five
     * seconds, then blocks while paused. Because the fetch is posted at the top of the loop, a
     * woken thread fetches at once.
     */
    public final class RefreshThread extends Thread {
        /**
         * Both the thread and the UI code lock this object, so changes to paused and the wait and
         * notify calls on it stay in step.
         */
        public Object lock = new Object();
        public boolean paused = false;

        @Override
        public void run() {
            super.run();
            while (true) {
                try {
                    if (activity != null)
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The refreshing guard skips this loop's fetch when the previous
                                // one has not finished, so a slow server never has two fetches
                                // running.
                                if (!refreshing) {
                                    refreshing = true;
                                    if (!isAdded())
                                        return;
                                    refreshOrderDetail();
                                }
                            }

                        });
                    // An interrupt during this sleep ends the thread; any other exception is
                    // printed and the loop goes on.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Pause thread if paused
                synchronized (lock) {
                    // The while loop waits again after any wake-up while paused is still true, so
                    // only a real resume lets polling go on; an interrupt here also ends the
                    // thread.
                    while (paused) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Handle a live update for the shown order
     */
    public final void handleOrderUpdate(QuoteData data) {
        if (!isAdded()) {
            return;
        }
        String stockCode = data.getValue("2").toString();
        OrderDetail detailDatum = orderDetail;
        if (detailDatum != null) {
            String optionCode = detailDatum.stockCode;
            if (stockCode.equals(optionCode)) {

                // A value is stored only when the update carries it, so an update with only "84"
                // keeps the earlier code83.
                if (data.getValue("83") != null) {
                    code83 = (Integer) data.getValue("83");
                    MessageBuilder.NumberFormatter.formatThousands((Integer) data.getValue("83"));
                }
                if (data.getValue("84") != null) {
                    code84 = (Integer) data.getValue("84");
                    MessageBuilder.NumberFormatter.formatThousands((Integer) data.getValue("84"));
                }

                /*
                 * If amend dialog is open, refresh it with the current order
                 */
                if (amendDialog != null && amendDialog.isShowing()) {
                    amendDialog.order = orderDetail;
                    if (amendDialog.isShowing() && amendDialog.title != null)
                        amendDialog.populateOrderFields();
                }

                // The first live update for this stock hides the spinner, which onSuccess alone
                // leaves visible until a live value exists.
                progressView.setVisibility(View.GONE);
            }
        }
    }


    /** The amend dialog's link back to this order's page. */
    public static final class MelbeLioListener implements MelbeLioDialog.AmendCallback {
        public final OrderStatusDetailFragment fragment;

        public MelbeLioListener(OrderStatusDetailFragment fragment) {
            this.fragment = fragment;
        }
    }
}
