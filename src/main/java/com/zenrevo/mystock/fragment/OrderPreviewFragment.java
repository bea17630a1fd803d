/*
 * Shows a pending stock order as label/value rows in a list and submits it when the user confirms.
 * onCreateView builds the rows from the order and orderId fields, and backs out of the screen if
 * either is null. Tapping the payment-type row opens an option dialog. Its choice updates both
 * that row and the paymentType field. On confirm, paymentType and the order's token number go to
 * StockApiClient, with an OrderSubmitCallback receiving the reply. showMessageDialog decides, on
 * OK, how many screens to close from its flag and closeOnConfirm.
 */
package com.zenrevo.mystock.fragment;

import android.os.Bundle;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrevo.mystock.MainActivity;
import com.zenrevo.mystock.R;

import melbelio.NoticeDialog;
import melbelio.OptionListDialog;
import api.network.StockApiClient;
import app.adapter.OrderPreviewAdapter;
import app.date.SettingsStore;
import app.date.ThemeUtils;
import app.format.MessageBuilder;
import app.fragment.handlers.OrderSubmitCallback;
import trade.OrderInfo;
import chart.LoginScraper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/*
 Tech Spec:
    1. Fragment Name: OrderPreviewFragment.java
    2. Purpose: Handling the order preview
    3. Dependent Layout: fragment_order_preview.xml
 */

public class OrderPreviewFragment extends BaseFragment implements View.OnClickListener {

    public OptionListDialog loader;
    /**
     * Elapsed-realtime timestamp of the last accepted confirm tap, used to drop repeat taps that
     * come within one second.
     */
    public long lastClickTime = 0;
    public TextView headerTitle;
    public ListView orderDetailsList;
    /**
     * Both order and orderId must be non-null before onCreateView runs, otherwise the fragment
     * backs out.
     */
    public OrderInfo order;
    public String orderId;
    /**
     * showMessageDialog casts this to TradeOrderListener, so anything assigned here must be that
     * type by the time a dialog's OK is pressed.
     */
    public OrderPreviewListener listener;
    /**
     * Raw list whose elements are String[] pairs of {label, value}; rebuilt in onCreateView and
     * cleared in onDestroyView.
     */
    public ArrayList detailRows;
    public Button confirmButton, cancelButton;
    public OrderPreviewAdapter detailAdapter;
    public RelativeLayout loadingLayout;
    /**
     * Payment code sent with the confirm request; "5" is the default and the dialog's fallback,
     * and while it is "3" a buy order cannot be confirmed.
     */
    public String paymentType = "5";
    public String placeholderText = "N/A";
    /**
     * Read only by showMessageDialog when closeScreen is true; it decides whether OK also leaves
     * the screen.
     */
    public boolean closeOnConfirm = false;
    public OrderPreviewFragment() {
    }

    /**
     * Handles the two buttons: confirm validates, then sends the order, and cancel pops the
     * screen.
     */
    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:

                // Debounce: a tap at 5000 ms after an accepted tap at 4400 ms gives 600, under
                // 1000, so it is ignored and lastClickTime is not moved.
                long clickElapsedTime = SystemClock.elapsedRealtime() - lastClickTime;

                if (clickElapsedTime < 1000) {
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();

                // A null or empty token number shows the error_trade message instead of sending
                // anything.
                if(order.tokenNo != null && order.tokenNo.length() > 0){
                    final String orderIdentifier = orderId;

                    // A buy still at payment code "3" gets a warning and breaks out before the
                    // loading layout appears, so no request is sent; closeOnConfirm is cleared so
                    // OK keeps the screen open.
                    if(paymentType.equals("3")){
                        if(order.side.equalsIgnoreCase("B")){
                            closeOnConfirm = false;
                            showMessageDialog("Please select Payment Type before confirm the transaction", true);
                            break;
                        }
                    }

                    loadingLayout.setVisibility(View.VISIBLE);

                    final MainActivity mainActivity = activity;

                    // userSession is filled lazily from SettingsStore if nothing has set it yet.
                    if(userSession == null) { userSession = SettingsStore.getInstance(mainActivity); }

                    String token = "";

                    // The request token is the scraped login's userId, or an empty string when no
                    // login data or userId exists.
                    LoginScraper scraper = LoginScraper.getInstance(mainActivity);
                    if(scraper.getLoginData()!=null && scraper.getLoginData().userId!=null) {
                        token = scraper.getLoginData().userId;
                    }

                    StockApiClient client = new StockApiClient(mainActivity, 1);
                    // The callback gets this fragment and the order id, so it can act on the
                    // screen when the reply arrives.
                    client.confirmOrder(new OrderSubmitCallback(this, orderIdentifier), token, order.tokenNo, paymentType);


                } else {
                    showDialog(getString(R.string.error_trade));
                }
                break;
            case R.id.btn_cancel:
                activity.onBackPressed();
                break;
        }
    }

    @Override
    public final void onRetryRequested(int code) {

    }


    /**
     * Inflates the layout, themes the buttons and account panel, wires the click handlers and
     * fills the list from the order.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_order_preview, container, false);
        orderDetailsList = (ListView) v.findViewById(R.id.order_preview_details_list_view);
        headerTitle = (TextView) v.findViewById(R.id.order_preview_details_header_title_label);
        confirmButton = (Button) v.findViewById(R.id.btn_confirm);
        cancelButton = (Button) v.findViewById(R.id.btn_cancel);
        confirmButton.setTypeface( ThemeUtils.getInstance().getTypeface(activity, "font/Roboto-Medium.ttf"));
        cancelButton.setTypeface( ThemeUtils.getInstance().getTypeface(activity, "font/Roboto-Medium.ttf"));
        loadingLayout = (RelativeLayout) v.findViewById(R.id.loadingLayout);
        LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.accountll);
        ((GradientDrawable) confirmButton.getBackground()).setColor(ThemeUtils.resolveAttributeData(activity, R.attr.header_bar_color));
        ((GradientDrawable) cancelButton.getBackground()).setColor(ThemeUtils.resolveAttributeData(activity, R.attr.header_bar_color));
        ((GradientDrawable) linearLayout.getBackground()).setColor(ThemeUtils.resolveAttributeData(activity, R.attr.account_tab));
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        orderDetailsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position,
                                    long id) {
                // Only rows with both a label and a value are considered, and only the
                // payment-type row reacts to a tap.
                if(detailRows.size() > 0 && ((String[]) detailRows.get(position)).length > 1){
                    String[] str = (String[]) detailRows.get(position);

                    if (str[0].equals(getString(R.string.pay_type))) {
                        final OptionListDialog listDialog = new OptionListDialog(activity);
                        listDialog.OLD_TEXT = str[1];

                        // Orders whose payType is "0", "1" or "2" get the second set of option
                        // arrays; any other or null payType gets the default set.
                        if (order.payType != null && (order.payType.equals("0") || order.payType.equals("1") || order.payType.equals("2"))) {
                            listDialog.setOptions(R.array.paymentTypeList2, R.array.paymentTypeValues2);
                        } else {
                            listDialog.setOptions(R.array.paymentTypeList, R.array.paymentTypeValues);
                        }

                        listDialog.show();

                        listDialog.setDialogResult(new OptionListDialog.OnMyDialogResult(){
                            public void finish(String result) {
                                // Rebinds the tapped row's current child view; the child index is
                                // position minus the first visible position, e.g. position 10 with
                                // 8 first visible gives child 2.
                                orderDetailsList.getAdapter().getView(position, orderDetailsList.getChildAt(position - orderDetailsList.getFirstVisiblePosition()), orderDetailsList);
                                // The three recognised labels store the dialog's chosen value; any
                                // other result resets the row to placeholderText and the code to
                                // "5".
                                if(result.equals(getString(R.string.trading_purchase))){
                                    detailAdapter.updateData(listDialog.value, result);
                                    paymentType = listDialog.value;
                                } else if(result.equals(getString(R.string.committed_purchase))){
                                    detailAdapter.updateData(listDialog.value, result);
                                    paymentType = listDialog.value;
                                } else if(result.equals(getString(R.string.cash_cust))){
                                    detailAdapter.updateData(listDialog.value, result);
                                    paymentType = listDialog.value;
                                } else {
                                    detailAdapter.updateData("5", placeholderText);
                                    paymentType = "5";
                                }
                            }
                        });
                    }
                }

            }
        });


        if(order!=null && orderId!=null ) {
            // update the header title
            headerTitle.setText(order.title);

            // Rows are added in a fixed order: stock, side, price, currency, quantity, amount,
            // validity, expiry, token, remarks, then payment type last.
            detailRows = new ArrayList<String[]>();
            String stockEntry = order.stockCode + " - " + order.stockName;

            detailRows.add(new String[] {getString(R.string.stock), stockEntry});

            String side;

            // Any side other than exactly "B" is shown as sell.
            if (order.side.equals("B")) {
                side = getString(R.string.lbl_btn_buy);
            } else {
                side = getString(R.string.lbl_btn_sell);
            }

            detailRows.add(new String[] {getString(R.string.order_type), side });

            String price = order.price;

            detailRows.add(new String[] {getString(R.string.price), price });

            detailRows.add(new String[] { "Currency", order.currency });

            String lotRaw = order.lots;
            // Quantity is lots times lot size, e.g. "3" lots of 100 gives 300; a non-numeric lots
            // string throws NumberFormatException here.
            int lot = Integer.parseInt(lotRaw) * order.lotSize;
            detailRows.add(new String[] {getString(R.string.quantity_label), MessageBuilder.NumberFormatter.formatGroupedString(String.valueOf(lot)) });

            int lotSizeRaw = order.lotSize;

            String lotPrice = order.price;
            double lotPriceDouble = Double.parseDouble(lotPrice);
            double lotSizeRawDouble = (double) lotSizeRaw;
            double lotDouble = (double) Integer.parseInt(lotRaw);
            // Amount is price × lot size × lots, e.g. 1.50 × 100 × 3 = 450.0, formatted to
            // "450.00" before abbreviation with two decimals.
            double calculatedAmount = lotPriceDouble * lotSizeRawDouble * lotDouble;

            String amount = MessageBuilder.NumberFormatter.formatAbbreviated(2, String.format("%.2f", calculatedAmount));

            detailRows.add(new String[] {getString(R.string.amount), amount });
            detailRows.add(new String[] {getString(R.string.validity), order.orderTypeLabel });

            String expDate = order.expiryDate;
            String converted = null;

            // A yyyyMMdd expiry is rewritten as dd/MM/yyyy; if it fails to parse, converted stays
            // null, and with no expiry today's date is shown.
            if (expDate !=null) {
                DateFormat originalFormat = new SimpleDateFormat("yyyyMMdd");
                Date date = null;
                try {
                    date = originalFormat.parse(expDate);
                    DateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy");
                    converted = targetFormat.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();

                }
            } else {
                DateFormat formattedDate = new SimpleDateFormat("dd/MM/yyyy");
                Date date = new Date();
                converted = formattedDate.format(date);
            }
            detailRows.add(new String[] {getString(R.string.expiry_date), converted });
            detailRows.add(new String[] {getString(R.string.token_no), order.tokenNo });

            String remark = order.remarks;

            // Null or empty remarks are shown as "-".
            if (remark != null && remark.length() > 0) {
                detailRows.add(new String[] {getString(R.string.remarks), order.remarks });
            } else {
                detailRows.add(new String[] {getString(R.string.remarks), "-" });
            }



            // Only buys with a payType show a real payment label: codes "0" to "3" map to fixed
            // labels and other codes show N/A. In every case the code is copied into paymentType.
            // Sells, or a missing payType, show N/A and keep the default paymentType.
            if (order.payType != null && order.side.equalsIgnoreCase("B")) {
                String type;
                if(order.payType.equals("0")){
                    type = "N/A";
                    paymentType = "0";
                } else if(order.payType.equals("1")){
                    type = "Trading Purchase";
                    paymentType = "1";
                } else if(order.payType.equals("2")){
                    type = "Committed Purchase";
                    paymentType = "2";
                } else if(order.payType.equals("3")){
                    type = "Please choose";
                    paymentType = "3";
                } else {
                    type = "N/A";
                    paymentType = order.payType;
                }
                detailRows.add(new String[]{getString(R.string.pay_type), type});
            } else {
                detailRows.add(new String[]{getString(R.string.pay_type), "N/A"});
            }


            String receivedStatus = order.stockLevel;

            detailAdapter = new OrderPreviewAdapter(activity, detailRows, receivedStatus);
            // The adapter gets payType and side when payType is present or the order is a buy, so
            // a buy with no payType passes a null status.
            if (order.payType != null || order.side.equalsIgnoreCase("B")) {
                detailAdapter.status = order.payType;
                detailAdapter.side = order.side;
            }
            orderDetailsList.setAdapter(detailAdapter);
        } else {
            // Without an order or order id the screen is backed out of, though the inflated view
            // is still returned.
            activity.onBackPressed();
        }

        return v;
    }

    // listener for the fragment actions
    public interface OrderPreviewListener {

    }


    /**
     * Dropping order here means a later onCreateView backs out unless order and orderId are set
     * again.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.order = null;
        this.detailRows = null;
    }

    /**
     * Shows a notice that cannot be dismissed by back or an outside touch. On OK with closeScreen
     * true, it backs out once only if closeOnConfirm is set. With false, it backs out twice and
     * resets the trade form. A null listener makes OK just dismiss.
     */
    public final void showMessageDialog(String message, final boolean closeScreen) {
        NoticeDialog d = new NoticeDialog(activity);
        d.message = message;
        d.setCancelable(false);
        d.setCanceledOnTouchOutside(false);
        d.listener = new NoticeDialog.NoticeListener() {
            public void onOk() {
                if (listener != null) {
                    if(closeScreen) {
                        if(closeOnConfirm) {
                            ((TradeOrderListener) listener).tradeFragment.activity.onBackPressed();
                        }
                    } else {
                        ((TradeOrderListener) listener).tradeFragment.activity.onBackPressed();
                        ((TradeOrderListener) listener).tradeFragment.activity.onBackPressed();
                        ((TradeOrderListener) listener).tradeFragment.resetForm();
                    }
                }
            }
        };
        d.show();
    }
}
