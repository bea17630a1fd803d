/*
 * Order-entry screen for buying or selling one stock. onCreateView binds the views, reads the
 * StockInfo argument, sets up the validity picker, loads the trading limit and subscribes to the
 * quote stream. Quotes then reach onStockUpdate, which shows price and change, and
 * onBestPriceUpdate, which keeps short best-buy and best-sell lists that updatePriceList turns
 * into a price wheel. On the order button, onClick checks price, tick size and limits, gets a PIN,
 * and submitOrder sends the order with an OrderCallback. Its follow-up dialogs come back through
 * showOrderPreview, showPinDialog and submitOrder, reading the fragment's public fields directly.
 */
package com.zenrevo.mystock.fragment;

import android.database.DataSetObserver;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrevo.mystock.MainActivity;
import com.zenrevo.mystock.R;
import com.zenrevo.mystock.custom_views.antistatic.spinnerwheel.AbstractWheel;
import com.zenrevo.mystock.custom_views.antistatic.spinnerwheel.WheelChangedListener;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import account.AccountItem;
import melbelio.ConfirmDialog;
import melbelio.NoticeDialog;
import melbelio.OptionListDialog;
import melbelio.TradingPasswordDialog;
import api.network.ApiHelper;
import api.network.StockApiClient;
import app.adapter.PriceListAdapter;
import app.date.DecimalKeyListener;
import app.date.SettingsStore;
import app.date.ThemeUtils;
import app.format.MessageBuilder;
import app.format.MessageBuilder.NumberFormatter;
import app.format.MessageBuilder.PercentFormatter;
import app.fragment.handlers.BuyTabClickListener;
import app.fragment.handlers.CheckBoxCheckedListener;
import app.fragment.handlers.PriceComparator;
import app.fragment.handlers.PriceOrderComparator;
import app.fragment.handlers.SellTabClickListener;
import app.fragment.handlers.TradeOrderCallback;
import app.socket.WebSocketManager;
import chart.LoginScraper;
import model.OrderRequest;
import model.StockInfo;
import news.ResponseParser;
import quote.QuoteData;
import trade.OrderInfo;

import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TradeFragment extends BaseFragment implements View.OnClickListener {

    public static final int DEFAULT_REQUEST_CODE = 0;

    /**
     * Integer reference price from the quote's "153" value. It decides price colours and the
     * change figure unless previousCloseOverride is positive.
     */
    public int previousClose;
    /**
     * Taken from the quote's "152" value when present. When above zero it replaces previousClose
     * as the reference in onStockUpdate and as the price adapter's mode.
     */
    public int previousCloseOverride;
    /**
     * Raw "87" value from the last stock update. Zero makes the change and percent texts show "-".
     */
    public int lastChangeValue;
    /**
     * Formatted price last shown. It is null until the first stock update and afterwards only
     * detects a change that should animate.
     */
    public String lastPrice;
    /**
     * Makes only the first onBestPriceUpdate copy the selected price into the price field.
     */
    public boolean firstPriceLoad = true;
    /**
     * Set by OrderCallback from payType. true makes showOrderPreview open the preview pane; false
     * confirms the order by token at once.
     */
    public boolean canSubmitDirectly = true;
    /**
     * Set by NextDayConfirmListener before a resubmission and cleared again in OrderCallback.
     * While set, a Today-validity reply keeps the request's expiry date.
     */
    public boolean nextDayOrder = false;
    /**
     * Once true, updatePriceList and onBestPriceUpdate stop moving the wheel to a default price.
     * The wheel listener sets it, and so does updatePriceList when it finds its default.
     */
    public boolean priceSelectedByUser = false;
    /**
     * Time of the last accepted order click, used for the one-second debounce in onClick.
     */
    public long lastClickTime = 0;
    /**
     * Copied into OrderInfo.lotSize by OrderCallback and read in submitOrder. This class never
     * assigns it.
     */
    public int lastQty;
    /**
     * Most entries kept per side in onBestPriceUpdate. It starts at 3 and is replaced in
     * onCreateView by the resource value and then by the login data, if given.
     */
    public int dataSizeLimit = 3;
    /**
     * Index into priceList and priceLabelList. It is -1 until the first rebuild and clamped to the
     * last index after each one.
     */
    public int selectedPriceIndex = -1;

    public AccountItem tradingSession;
    /**
     * Each entry maps "price", "qty", "total_trx" and "type" (1 for sells, 0 for buys) to
     * integers. Prices are the integer form that NumberFormatter.formatThousands turns into text.
     */
    public ArrayList<Map<String, Integer>> sellList;
    public ArrayList<Map<String, Integer>> buyList;
    /**
     * Parallel raw lists with the sell levels first, then the buy levels. priceList holds
     * formatted prices and priceLabelList the best-sell or best-buy label for each.
     */
    public ArrayList priceList = null;
    public ArrayList priceLabelList = null;
    /**
     * Created on the first rebuild and reused afterwards. onDestroyView clears it so a new view
     * gets a new adapter.
     */
    public PriceListAdapter priceAdapter;
    /**
     * 1001 for the Today validity and 1003 once a date is picked. submitOrder turns them into 1002
     * and 1004 for next-day orders.
     */
    public int priceType = 1001;

    /**
     * action 1 sends a buy and any other value a sell, as submitOrder maps it. onCreateView treats
     * 0 as 1.
     */
    public static TradeFragment newInstance(int action, StockInfo model) {
        TradeFragment frag = new TradeFragment();
        Bundle b = new Bundle();
        b.putInt("action", action);
        b.putSerializable("stock_info_model", model);
        frag.setArguments(b);
        return frag;
    }

    /**
     * Created again on each order click. validatePrice and the limit checks show their messages
     * through it, so it must exist before validatePrice runs.
     */
    public NoticeDialog errorDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            action = bundle.getInt("action");
        }
    }

    public StockInfo stockInfo;
    public AbstractWheel pricePicker;
    public TextView pickerPrefix;
    public CheckBox skipConfirmation;
    public TextView stockNameCode;
    public TextView stockPriceText;
    public EditText priceEditText;
    public RelativeLayout progressLayout;
    public EditText qtyEditText;
    public Button orderButton;
    public Button sellButton;
    public Button buyButton;
    public TextView buyDivider;
    public TextView sellDivider;
    public RelativeLayout validitySpinner;
    public TextView validityText;
    public TextView tradingLimitText;
    public TextView qtyLabel;
    public TextView currencyLabel;
    public RelativeLayout validityLayout;
    public TextView changeText;
    public TextView changePercentText;

    public OptionListDialog validityDialog;
    public TradingPasswordDialog pinDialog;
    /**
     * Set by updatePriceLabel. submitOrder and OrderCallback read its "180" text, so it must be
     * set before an order is sent.
     */
    public QuoteData quote;
    /**
     * Holds the next-day prompt opened by OrderCallback so that onDestroyView can dismiss it.
     */
    public ConfirmDialog noticeDialog;
    public DatePickerDialog datePicker;
    public int action;

    /**
     * Picking the Today item writes its label and sets priceType to 1001 at once. Any other item
     * opens the date picker, and priceType becomes 1003 only when a date is actually set. The list
     * dialog is dismissed in every case, including a null selection.
     */
    public OptionListDialog.ListSelectListener validityListener = new OptionListDialog.ListSelectListener() {
        @Override
        public void onItemSelected(int defaultRequestCode, String[] itemMeta) {
            if (itemMeta != null) {
                if (itemMeta[0].equals(getString(R.string.today))) {
                    validityText.setText(itemMeta[0]);
                    priceType = 1001;
                } else {
                    datePicker.show(getParentFragmentManager(), "Datepickerdialog");
                }
            }
            validityDialog.dismiss();
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Turns the month/day/year text written by onDateSet into year, month, day with two-digit
     * month and day. For example month 3, day 7 and year YYYY give YYYY0307. The text must have
     * three slash-separated parts, or the indexing throws.
     */
    public String getValidityDate() {
        String orderDate = validityText.getText().toString();
        String[] dParts = orderDate.split("/");
        String month = dParts[0];
        String day = dParts[1];
        String year = dParts[2];

        if (day.length() == 1) {
            day = "0" + day;
        }
        if (month.length() == 1) {
            month = "0" + month;
        }
        String result = year + month + day;
        return result;
    }

    /**
     * Builds the validity list dialog and the GTD date picker. The picker allows dates from
     * tomorrow up to 29 days ahead, or 30 days once the exchange time is past 17:00. It opens on
     * the latest allowed date.
     */
    public void setupValidityPicker() {
        ArrayList<String[]> items = new ArrayList<>();
        items.add(new String[]{getString(R.string.today), "0", "1"});
        items.add(new String[]{getString(R.string.gtd), "0", "0"});

        validityDialog = new OptionListDialog(3, activity,
                items, validityListener);
        validityDialog.title = getResources().getString(R.string.validity_label);

        DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
                validityText.setText((month + 1) + "/" + day + "/" + year);
                priceType = 1003;
            }
        };
        // earliest selectable date is tomorrow
        Calendar minDate = Calendar.getInstance();
        minDate.add(Calendar.DATE, 1);
        // latest selectable date, also the initially selected one
        Calendar defaultDate = Calendar.getInstance();

        try {
            // Both times are parsed from HH:mm text only, so after() compares time of day on the
            // same base day. An exchange time of 17:30 gives the 30-day range and 16:59 the 29-day
            // one. If parsing throws, defaultDate stays at today.
            Date d1 = new SimpleDateFormat("HH:mm").parse("17:00");
            MainActivity act = activity;
            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            String currentTime = df.format(act.exchangeTime);
            Date d2 = df.parse(currentTime);
            // after 17:00 the range reaches one day further
            if (d2.after(d1)) {
                defaultDate.add(Calendar.DATE, 30);
            } else {
                defaultDate.add(Calendar.DATE, 29);
            }
        } catch (ParseException e1) {

        }
        int maxYear = defaultDate.get(Calendar.YEAR);
        int maxMonth = defaultDate.get(Calendar.MONTH);
        int maxDay = defaultDate.get(Calendar.DAY_OF_MONTH);

        datePicker = DatePickerDialog.newInstance(datePickerListener, maxYear, maxMonth, maxDay);
        datePicker.setMinDate(minDate);
        datePicker.setMaxDate(defaultDate);
    }

    /**
     * Rebuilds the wheel data from sellList (reversed) and buyList and picks a selection. A buy
     * defaults to the level equal to stockInfo.bestSellPrice and a sell to the one equal to
     * bestBuyPrice, and finding it marks the choice as made. Any exception is printed and the
     * previous wheel state stays.
     */
    @SuppressWarnings("unchecked")
    public void updatePriceList() {
        try {
            // Until the user has chosen, each rebuild restarts the selection at the top entry.
            if (!priceSelectedByUser) {
                selectedPriceIndex = 0;
            }
            if (buyList != null && sellList != null) {
                // Total number of levels, used as the end bound of the buy loop, whose position
                // counter continues after the sells.
                int maxPrice = buyList.size() + sellList.size();
                priceList = new ArrayList<>();
                priceLabelList = new ArrayList<>();

                if (sellList.size() > 0) {
                    List<Map<String, Integer>> sortedSells = new ArrayList<>(sellList);
                    Collections.reverse(sortedSells);
                    // The reversed copy leaves sellList untouched. Because sells are added first,
                    // position i in priceList is the i-th reversed sell.
                    for (int i = 0; i < sellList.size(); i++) {
                        int currPrice = sortedSells.get(i).get("price");
                        priceList.add(NumberFormatter.formatThousands(currPrice));

                        if (action == 1) {
                            // if this is a buy transaction, set the best sell
                            // price to default
                            if (priceList.get(i).equals(stockInfo.bestSellPrice) && !priceSelectedByUser) {
                                priceSelectedByUser = true;
                                selectedPriceIndex = i;
                            }
                        }
                        priceLabelList.add(getString(R.string.best_sell));
                    }
                }
                if (buyList.size() > 0) {
                    // i walks buyList while j is the matching position in priceList. With 2 sells
                    // and 3 buys, j runs from 2 to 4 while i runs from 0 to 2.
                    for (int i = 0, j = sellList.size(); j < maxPrice; j++, i++) {
                        int currPrice = buyList.get(i).get("price");
                        priceList.add(NumberFormatter.formatThousands(currPrice));
                        if (action == 2) {
                            // if this is a sell transaction, set the best buy
                            // price to default
                            if (priceList.get(j).equals(stockInfo.bestBuyPrice) && !priceSelectedByUser) {
                                priceSelectedByUser = true;
                                selectedPriceIndex = j;
                            }
                        }

                        priceLabelList.add(getString(R.string.best_buy));
                    }
                }
                //from top, if only buy orders, set price to first buy, if only sell, to first sell
                if (!priceSelectedByUser) {
                    boolean setFirstBuy = true;
                    if (priceLabelList.contains(getString(R.string.best_sell))) {
                        setFirstBuy = false;
                    }
                    if (setFirstBuy) {
                        for (int i = 0; i < priceList.size(); i++) {
                            if (priceList.get(i).equals(stockInfo.bestBuyPrice)) {
                                selectedPriceIndex = i;
                                pricePicker.setCurrentItem(selectedPriceIndex);
                            }
                        }
                    }
                    boolean setFirstSell = true;
                    if (priceLabelList.contains(getString(R.string.best_buy))) {
                        setFirstSell = false;
                    }
                    if (setFirstSell) {
                        for (int i = 0; i < priceList.size(); i++) {
                            if (priceList.get(i).equals(stockInfo.bestSellPrice)) {
                                selectedPriceIndex = i;
                                pricePicker.setCurrentItem(selectedPriceIndex);

                            }
                        }
                    }
                }

                // The adapter mode uses the same reference price as onStockUpdate:
                // previousCloseOverride when positive, else previousClose.
                if (priceAdapter == null) {
                    int mode = previousClose;

                    if (previousCloseOverride > 0) {
                        mode = previousCloseOverride;
                    }
                    priceAdapter = new PriceListAdapter(activity, priceList, mode);
                    pricePicker.setViewAdapter(priceAdapter);
                } else {
                    int mode = previousClose;
                    if (previousCloseOverride > 0) {
                        mode = previousCloseOverride;
                    }
                    // The existing adapter is refilled in place, and its registered observers are
                    // told the data was invalidated so that the wheel redraws.
                    priceAdapter.mode = mode;
                    // replace the adapter items and notify its observers
                    List<String> items = priceAdapter.items;
                    if (items == null) {
                        priceAdapter.items = new ArrayList<>();
                    } else {
                        items.clear();
                    }
                    priceAdapter.items.addAll(priceList);
                    List observers = priceAdapter.dataSetObservers;
                    if (observers != null) {
                        for (DataSetObserver observer : (List<DataSetObserver>) observers) {
                            observer.onInvalidated();
                        }
                    }
                }
                // Keeps the index inside the rebuilt list. An empty list gives -1.
                if (selectedPriceIndex >= priceList.size()) {
                    selectedPriceIndex = priceList.size() - 1;
                }
                // A new listener is added on every rebuild, and each one copies the chosen label
                // and price into the prefix and price field.
                pricePicker.changingListeners.add(new WheelChangedListener() {
                    @Override
                    public void onChanged(int newValue) {
                        priceSelectedByUser = true;
                        selectedPriceIndex = newValue;
                        pickerPrefix.setText((String) priceLabelList.get(newValue));
                        priceEditText.setText((String) priceList.get(newValue));
                    }
                });
                pricePicker.setCurrentItem(selectedPriceIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the tick size by turning the price into thousandths and requiring a multiple of 5
     * below 1, 10 below 10, 20 below 100 and 100 above that. For example "0.555" gives 555, which
     * is valid, and "1.234" gives 1234, whose remainder 4 by 10 makes it invalid. An invalid price
     * shows errorDialog with the nearest suggestions and returns false.
     */
    public boolean validatePrice(String price) {
        String newprice = price;
        float tick_size = 0;

        try {
            tick_size = Float.parseFloat(price);
        } catch (Exception e) {
        }
        // Formatting to one decimal absorbs float error, so a product like 554.9999 becomes
        // "555.0" before the integer check.
        tick_size *= 1000;
        String tick = String.format("%.1f", tick_size);

        // The last typed digit and the text without it are used only to build the suggestion
        // texts. For "0.557" the digit is 7 and newprice is "0.55", giving suggestions 0.555 and
        // 0.560.
        int last_digit = 0;
        if (price.length() > 2) {
            String lastChar = price.substring(price.length() - 1);
            newprice = price.substring(0, price.length() - 1);
            if (!lastChar.equals(".")) {
                last_digit = Integer.parseInt(lastChar);
            }
        }

        String err_msg = "";
        double low_target_price_point_three = Double.parseDouble(tick) / 1000;
        int factor = 5;

        // tick size: below MYR 1 is 0.005, below MYR 10 is 0.01, below MYR 100 is 0.02, otherwise 0.1
        if (low_target_price_point_three < 1) {
            if (last_digit != 5 && last_digit > 5) {
                err_msg = "Price entered is not valid. The closest valid price are MYR " + newprice + "5 and MYR " + String.format("%.3f", Double.parseDouble(newprice) + 0.01);
            } else if (last_digit != 0 && last_digit < 5) {
                // For example "0.552" has last digit 2, so the suggestions are 0.550 and 0.555.
                err_msg = "Price entered is not valid. The closest valid price are MYR " + newprice + "0 and MYR " + newprice + "5";
            }
        } else if (low_target_price_point_three < 10) {
            // The message is built even for valid prices; it is only shown when the remainder
            // check fails.
            factor = 10;
            err_msg = "Price entered is not valid. The closest valid price are MYR " + String.format("%.3f", Double.parseDouble(newprice)) + " and MYR " + String.format("%.3f", Double.parseDouble(newprice) + 0.01);
        } else if (low_target_price_point_three < 100) {
            factor = 20;
            String lower = "";
            String upper = "";
            String[] parts = price.split("\\.");
            if (parts.length > 1) {
                // With three decimals the first two decide the suggestions. An even pair keeps the
                // price and adds 0.02; an odd pair goes 0.01 either side, so "56.810" suggests
                // 56.80 and 56.82.
                if (parts[1].length() > 2) {
                    //condition with 2 decimal places because user/client might entered - 56.800
                    int currentChar = Integer.parseInt(parts[1].substring(0, 2));
                    if (currentChar % 2 == 0) {
                        lower = String.format("%.2f", Double.parseDouble(price));
                        upper = String.format("%.2f", Double.parseDouble(price) + 0.02);
                    } else {
                        lower = String.format("%.2f", Double.parseDouble(price) - 0.01);
                        upper = String.format("%.2f", Double.parseDouble(price) + 0.01);
                    }
                } else {
                    //normal condition
                    lower = String.format("%.2f", Double.parseDouble(price) - 0.01);
                    upper = String.format("%.2f", Double.parseDouble(price) + 0.01);
                }
                err_msg = "Price entered is not valid. The closest valid price are MYR " + lower + " and MYR " + upper;
            }
        } else {
            factor = 100;
            err_msg = "Price entered is not valid. The closest valid price are MYR " + String.format("%.1f", Double.parseDouble(price)) + "0 and MYR " + String.format("%.1f", Double.parseDouble(price) + 0.1) + "0";
        }

        // Integer part of the scaled price against the step. "56.81" gives 56810, and 56810 mod 20
        // is 10, so it is rejected.
        if (((int) Double.parseDouble(tick)) % factor != 0) {
            errorDialog.message = err_msg;
            errorDialog.show();
            return false;
        }

        return true;
    }

    /**
     * Fills the stream-setting template with the interval and the stock id and sends it over the
     * shared WebSocketManager. Nothing is sent when there is no stock id.
     */
    public void sendStreamSetting(int interval) {
        String result = "";

        if (stockInfo != null && stockInfo.stockId != null) {
            result = "{\"data\":{\"66\":122,\"67\":[SETTING],\"1\":[STOCK_INDEX]},\"mt\":\"RP\"}";
            result = result.replace("[STOCK_INDEX]", stockInfo.stockId);
            result = result.replace("[SETTING]", interval + "");
            WebSocketManager.getInstance(activity).send(result);
        }
    }

    /**
     * Callers pass 1 in streaming mode, 2 otherwise, and 0 when the screen is hidden or its view
     * destroyed.
     */
    public void sendStreamRequest(int interval) {
        if (stockInfo != null && stockInfo.stockId != null) {
            String result = MessageBuilder.buildSubscribeRequest("7004", interval, stockInfo.stockId);
            WebSocketManager.getInstance(activity).send(result);
        }
    }

    /**
     * Asks the server for the current account's trading limit. On success the rendered HTML is
     * searched off the main thread for the TD with id AVAILLIMIT, and its text is shown in
     * tradingLimitText. The value travels in the scraper's username field, so the text shown is
     * whatever that field holds when no such cell is found.
     */
    public void loadTradingLimit() {
        if (userSession == null) {
            userSession = SettingsStore.getInstance(activity);
        }

        if (tradingSession != null) {
            StockApiClient stockClient = new StockApiClient(activity, 1);

            String bid = tradingSession.branchCode;
            String clientCode = tradingSession.accountNo;
            String uid = userSession.getUserId();
            stockClient.callback = new StockApiClient.ResponseCallback() {
                @Override
                public void onSuccess(final String result) {
                    if (isAdded()) {
                        if (result.trim().equals("")) {
                            ///do nothing
                        } else if (result.contains("SESSEXPD")) {
                            LoginScraper scraper = LoginScraper.getInstance(activity);
                            scraper.parseSessionExpiry(result);
                            String sessExp = scraper.sessionExpired;
                            activity.showSessionExpired(sessExp);
                        } else {
                            // Rendering and Jsoup parsing run on a new thread, and only the
                            // TextView update is posted back to the UI thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    final LoginScraper scraper = LoginScraper.getInstance(activity);
                                    String serverTemplate = scraper.renderTemplate(result);
                                    if (serverTemplate != null) {
                                        Document document = Jsoup.parse(serverTemplate);
                                        Element body = document.body();
                                        Element tableElement = document.getElementById("table");
                                        // Cells are scanned only when the page has an element with
                                        // id "table".
                                        if (null != tableElement) {
                                            Elements all = body.getElementsByTag("TD");
                                            for (Element elem : all) {
                                                if (elem.attr("id").equals("AVAILLIMIT")) {
                                                    scraper.username = elem.text();
                                                }
                                            }
                                        }
                                    }
                                    if (activity != null)
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                tradingLimitText.setText(scraper.username);
                                            }
                                        });

                                }
                            }).start();
                        }
                    }
                }

                @Override
                public void showError(String message) {
                    if (isAdded()) {
                        showDialog(message);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (isAdded()) {
                        if (e instanceof SocketTimeoutException)
                            showDialog(getString(R.string.connection_timeout));
                        else
                            activity.showErrorDialog(getString(R.string.no_network));
                    }
                }
            };

            // Nothing is requested when there is no trading account.
            stockClient.enqueueCall(stockClient.service.requestTradingLimit(clientCode, bid, uid));
        }
    }

    /**
     * The quote is stored even while detached, because submitOrder and OrderCallback read its
     * "180" text later. The label is only updated on an attached view.
     */
    public void updatePriceLabel(QuoteData quoteData) {
        quote = quoteData;

        if (isAdded() && quote != null) {
            currencyLabel.setText("Price (" + quote.getText("180") + ")");
        }
    }

    @SuppressWarnings("unchecked")
    public void onBestPriceUpdate(QuoteData quoteData) {
        if (isAdded()) {
            String stock_id = String.valueOf(quoteData.get("1"));
            // Quotes for another stock are ignored. The id is compared as text.
            if (!stockInfo.stockId.equals(stock_id)) {
                //skip stock id not match
                return;
            }
            int numBuy = Integer.parseInt(String.valueOf(quoteData.get("79")));
            int numSell = Integer.parseInt(String.valueOf(quoteData.get("80")));
            int nexthalt = Integer.parseInt(String.valueOf(quoteData.get("153")));
            int changeFlag = (int) quoteData.get("71"); // 1 starts new lists, 0 updates the existing ones
            ArrayList<Integer> priceList = (ArrayList) quoteData.get("209");
            ArrayList<Integer> qtyList = (ArrayList) quoteData.get("210");
            ArrayList<Integer> trx = (ArrayList) quoteData.get("91");
            // dynamic adjustment for previous close based on the condition
            if (quoteData.get("152") != null) {
                previousCloseOverride = (int) quoteData.get("152");
            }
            int curr_index = 0;
            // Before a changeFlag 1 quote, or after onDestroyView nulls the lists, update-only
            // quotes are skipped by the null checks below.
            if (changeFlag == 1) {
                buyList = new ArrayList<>();
                sellList = new ArrayList<>();
            }

            //insert buy price data
            if (buyList != null && numBuy > 0) {

                for (int i = 0; i < numBuy; i++) {
                    Map<String, Integer> bestBuy = new HashMap<>();
                    bestBuy.put("price", priceList.get(i));
                    bestBuy.put("qty", qtyList.get(i));
                    bestBuy.put("total_trx", trx.get(i));
                    bestBuy.put("type", 0);
                    curr_index = findOrderIndex(priceList.get(i), "buy");
                    // In update mode a price already listed is removed when its quantity and count
                    // are both 0, or replaced otherwise. A zero price not in the list is ignored,
                    // and any other level is appended. In full mode every level is appended.
                    if (changeFlag == 0 && (curr_index != -1 || priceList.get(i) == 0)) {
                        // If buy order already in list and its 0, then
                        // remove it
                        if (curr_index == -1) {
                            // zero price not in the list, nothing to update
                        } else if (qtyList.get(i) == 0 && trx.get(i) == 0) {
                            buyList.remove(curr_index);
                        } else {
                            // else replace it with current item
                            buyList.set(curr_index, bestBuy);
                        }
                    } else {
                        buyList.add(bestBuy);
                    }
                }
                // Walking backwards keeps later indexes valid while entries are removed.
                for (int i = buyList.size() - 1; i >= 0; i--) {
                    Map<String, Integer> temp = buyList.get(i);
                    //if price is 0 and qty is 0, remove it
                    if (temp.get("price") == 0 && temp.get("qty") == 0) {
                        buyList.remove(i);
                    }
                }
                // After sorting with PriceOrderComparator, entries past dataSizeLimit are dropped
                // from the end. With a limit of 3 and 5 levels the last 2 in comparator order go.
                Collections.sort(buyList, new PriceOrderComparator());
                //to remove quotation after limited limit
                if (buyList.size() > dataSizeLimit) {
                    int diff = buyList.size() - dataSizeLimit;
                    for (int i = 0; i < diff; i++) {
                        buyList.remove(buyList.size() - 1);
                    }
                }
                // check for any 0 price with non zero qty firsts and
                // remove it
                for (int i = 0; i < buyList.size(); i++) {
                    Map<String, Integer> temp = buyList.get(i);
                    if (temp.get("price") == 0 && temp.get("qty") > 0) {
                        buyList.remove(i);
                    }
                }
            }

            if (sellList != null && numSell > 0) {
                //insert sell data
                for (int i = numBuy; i < qtyList.size(); i++) {
                    Map<String, Integer> bestSell = new HashMap<String, Integer>();
                    bestSell.put("price", priceList.get(i));
                    bestSell.put("qty", qtyList.get(i));
                    bestSell.put("total_trx", trx.get(i));
                    bestSell.put("type", 1);
                    curr_index = findOrderIndex(priceList.get(i), "sell");

                    if (changeFlag == 0 && (curr_index != -1 || priceList.get(i) == 0)) {
                        // If sell order already in list and its 0, then
                        // remove it
                        if (curr_index == -1) {
                            // zero price not in the list, nothing to update
                        } else if (qtyList.get(i) == 0 && trx.get(i) == 0) {
                            sellList.remove(curr_index);
                        } else {
                            // else replace it with current item
                            sellList.set(curr_index, bestSell);
                        }
                    } else {
                        sellList.add(bestSell);
                    }
                }

                //first remove all order with price 0 and qty 0
                for (int i = sellList.size() - 1; i >= 0; i--) {
                    Map<String, Integer> temp = sellList.get(i);
                    if (temp.get("price") == 0 && temp.get("qty") == 0) {
                        sellList.remove(i);
                    }
                }
                // then sort
                Collections.sort(sellList, new PriceComparator());
                //to remove quotation after limited limit
                if (sellList.size() > dataSizeLimit) {
                    int diff = sellList.size() - dataSizeLimit;
                    for (int i = 0; i < diff; i++) {
                        sellList.remove(sellList.size() - 1);
                    }
                }

                // check for any 0 price with non zero qty and remove it
                for (int i = 0; i < sellList.size(); i++) {
                    Map<String, Integer> temp = sellList.get(i);
                    if (temp.get("price") == 0 && temp.get("qty") > 0) {
                        sellList.remove(i);
                    }
                }
            }
            // The wheel is rebuilt once both sides are updated.
            updatePriceList();

            // If first price load, and price list is not empty,
            // load the selected value onto the price edittext
            if (firstPriceLoad) {
                firstPriceLoad = false;
                if (this.priceList != null && this.priceList.size() > 0) {
                    pricePicker.setCurrentItem(selectedPriceIndex);
                    priceEditText.setText((CharSequence) this.priceList.get(selectedPriceIndex));
                    pickerPrefix.setText((CharSequence) priceLabelList.get(selectedPriceIndex));
                } else {
                    // use last price
                    if (stockPriceText != null && !stockPriceText.getText().toString().equals("-")) {
                        priceEditText.setText(stockPriceText.getText().toString());
                    }
                }
            }

            // Until the user picks a price, the wheel is moved to stockInfo.initialPrice if
            // listed. It is then moved again to bestBuyPrice for a sell, or to bestSellPrice
            // otherwise, so the later match wins.
            if (!priceSelectedByUser) {
                if (this.priceList != null) {
                    if (stockInfo.initialPrice != null) {
                        for (int i = 0; i < this.priceList.size(); i++) {
                            if (((String) this.priceList.get(i)).equals(stockInfo.initialPrice)) {
                                selectedPriceIndex = i;
                                pricePicker.setCurrentItem(selectedPriceIndex);
                                pickerPrefix.setText((String) priceLabelList.get(selectedPriceIndex));
                            }
                        }
                    }
                    if (action == 2) {
                        if (stockInfo.bestBuyPrice != null) {
                            for (int i = 0; i < this.priceList.size(); i++) {
                                if (((String) this.priceList.get(i)).equals(stockInfo.bestBuyPrice)) {
                                    selectedPriceIndex = i;
                                    pricePicker.setCurrentItem(selectedPriceIndex);
                                    pickerPrefix.setText((String) priceLabelList.get(selectedPriceIndex));
                                }
                            }
                        }
                    } else {
                        if (stockInfo.bestSellPrice != null) {
                            for (int i = 0; i < this.priceList.size(); i++) {
                                if (((String) this.priceList.get(i)).equals(stockInfo.bestSellPrice)) {
                                    selectedPriceIndex = i;
                                    pricePicker.setCurrentItem(selectedPriceIndex);
                                    pickerPrefix.setText((String) priceLabelList.get(selectedPriceIndex));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies one stock quote. It hides the progress, stores the "83" and "84" values as the max
     * and min prices used by onClick, and shows the current price with animation on change. It
     * then colours price and change against previousClose, or previousCloseOverride when positive.
     */
    public void onStockUpdate(QuoteData quoteData) {
        if (isAdded()) {
            // reset UI
            View v = progressLayout;
            if (v != null) {
                v.setVisibility(View.GONE);
            }

            // The quote id is compared as an int with the parsed stockId, so a non-numeric stockId
            // throws here.
            if (stockInfo == null || (int) quoteData.get("1") != Integer.parseInt(stockInfo.stockId)) {
                //skip for stock id not match
                return;
            }
            if (quoteData.get("83") != null) {
                stockInfo.maxPrice = NumberFormatter.formatThousands((int) quoteData.get("83"));
            }
            if (quoteData.get("84") != null) {
                stockInfo.minPrice = NumberFormatter.formatThousands((int) quoteData.get("84"));
            }
            if (quoteData.get("87") != null) {
                lastChangeValue = (int) quoteData.get("87");
                int currentPrice = (int) quoteData.get("87");
                previousClose = (int) quoteData.get("153");
                if (quoteData.get("152") != null) {
                    previousCloseOverride = (int) quoteData.get("152");
                }

                // A zero current price falls back to previousClose. Below, currentPrice is
                // therefore 0 only when previousClose is 0 too.
                if (currentPrice == 0) {
                    currentPrice = previousClose;
                }
                if (lastPrice == null) {
                    // save last price
                    lastPrice = NumberFormatter.formatThousands(currentPrice);
                    stockPriceText.setText(NumberFormatter.formatThousands(currentPrice));
                } else {
                    String newPrice = NumberFormatter.formatThousands(currentPrice);
                    // Values are compared as numbers, so the slide animation runs only when the
                    // price really changes.
                    if (Float.parseFloat(lastPrice) != Float.parseFloat(newPrice)) {
                        // if new price
                        lastPrice = newPrice;
                        // play animation
                        Animation a = AnimationUtils.loadAnimation(activity, R.anim.anim_slide_down);
                        a.setDuration(500);
                        // start on price text
                        stockPriceText.startAnimation(a);
                        // start on change values too
                        changeText.startAnimation(a);
                        changePercentText.startAnimation(a);
                    }
                    stockPriceText.setText(newPrice);
                }

                int mode = previousClose;
                if (previousCloseOverride > 0) {
                    mode = previousCloseOverride;
                }
                if (currentPrice > mode) {
                    stockPriceText.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.up_text_color));
                } else if (currentPrice < mode) {
                    stockPriceText.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.down_text_color));
                } else {
                    stockPriceText.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.unchange_text_color));
                }

                // The percentage is "0.00%" for a zero price and "-" when the raw change is 0;
                // otherwise PercentFormatter computes it against the reference price.
                String pc;
                if (currentPrice == 0) {
                    pc = "0.00%";
                } else if (lastChangeValue == 0) {
                    pc = "-";
                } else {
                    pc = String.valueOf(PercentFormatter.formatPercentChange(currentPrice, mode));
                }
                // For example currentPrice 1250 against reference 1200 gives a change of 50,
                // formatted and shown with a leading "+" in the up colour.
                int change = (currentPrice - (mode));
                String priceChange;
                if (lastChangeValue == 0) {
                    priceChange = "-";
                } else {
                    priceChange = String.valueOf(NumberFormatter.formatThousands(change));
                }
                if (change > 0) {
                    priceChange = "+" + priceChange;

                    changeText.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.up_text_color));
                    changePercentText.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.up_text_color));
                } else if (change < 0) {
                    changeText.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.down_text_color));
                    changePercentText.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.down_text_color));
                } else {
                    changeText.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.unchange_text_color));
                    changePercentText.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.unchange_text_color));
                }
                if (currentPrice == 0) {
                    stockPriceText.setText(NumberFormatter.formatThousands(previousClose));
                    changeText.setText("-");
                    changePercentText.setText("-");
                    stockPriceText.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.unchange_text_color));
                    changeText.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.unchange_text_color));
                    changePercentText.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.unchange_text_color));
                } else if (priceChange.equals("0.000")) {
                    changeText.setText("-");
                    changePercentText.setText("-");
                } else {
                    changeText.setText(priceChange);
                    changePercentText.setText(pc);
                }
            }
        }
    }

    /**
     * With dismiss false, pressing OK resets the form and leaves the screen through the activity's
     * back handling. With true the dialog just closes.
     */
    public void showErrorDialog(String message, final boolean dismiss) {
        NoticeDialog dialog = new NoticeDialog(activity);
        dialog.message = message;
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.listener = new NoticeDialog.NoticeListener() {
            @Override
            public void onOk() {
                if (!dismiss) {
                    resetForm();
                    activity.onBackPressed();
                }
            }
        };
        dialog.show();
    }

    /**
     * Builds and sends a new order. A null orderDate sends a normal order. A non-null orderDate
     * sends a next-day order: with Today validity it becomes the expiry and action 1002, and with
     * a picked date action 1004 keeps the picked expiry. Nothing happens without a trading
     * account.
     */
    public void submitOrder(String pin, String orderDate) {
        if (tradingSession != null) {
            progressLayout.setVisibility(View.VISIBLE);
            OrderRequest request = new OrderRequest();
            if (userSession == null) {
                userSession = SettingsStore.getInstance(activity);
            }
            LoginScraper scraper = LoginScraper.getInstance(activity);
            // The user id falls back to an empty string when the scraper has no login data.
            request.userId = scraper.getLoginData() != null && scraper.getLoginData().userId != null ? scraper.getLoginData().userId : "";
            request.bidCode = tradingSession.branchCode;
            request.clientCode = tradingSession.accountNo;
            request.orderType = (action == 1) ? "B" : "S";
            request.stockCode = stockInfo.code;
            request.lot = qtyEditText.getText().toString();

            // Prices below 10 are sent with three decimals and the rest with two, so "9.5" becomes
            // "9.500" and "12.5" becomes "12.50". The field must hold a number or parsing throws.
            if (Double.parseDouble(priceEditText.getText().toString()) < 10) {
                request.price = String.format("%.3f", Double.parseDouble(priceEditText.getText().toString()));
            } else {
                request.price = String.format("%.2f", Double.parseDouble(priceEditText.getText().toString()));
            }

            request.action = priceType;
            if (orderDate != null) {
                // next day order
                if (priceType == 1001) {
                    request.expiryDate = orderDate;
                } else if (priceType == 1003) {
                    request.expiryDate = getValidityDate();
                }
            } else {
                // manual date
                if (priceType == 1003) {
                    request.expiryDate = getValidityDate();
                }
            }

            if (orderDate != null) {
                if (priceType == 1003) {
                    // set to gtd next day
                    request.action = 1004;
                } else if (priceType == 1001) {
                    // set to gtd next day normal
                    request.action = 1002;
                }
                request.orderDate = orderDate;
            }
            int qty = lastQty;
            String stockName = stockInfo.name;
            String lastPrice = quote.getText("180");

            // disable order action until a response is obtained
            orderButton.setEnabled(false);
            orderButton.setFocusable(false);

            StockApiClient stockClient = new StockApiClient(activity, 1);
            // The callback keeps the raw PIN for resubmission, while the request carries it
            // encoded with ApiHelper.xorEncodeUpper as "pwd".
            OrderCallback callback = new OrderCallback(this, request, pin);
            String encodedPin = ApiHelper.xorEncodeUpper(pin, activity.getString(R.string.EN_KEY));
            // LinkedHashMap keeps the parameters in insertion order. The first entry uses an empty
            // key.
            AbstractMap<String, String> params = new LinkedHashMap<>();
            params.put("", "neworder");
            params.put("msg", "6");
            params.put("serial", "1");
            params.put("uid", request.userId);
            params.put("bid", request.bidCode);
            params.put("pwd", encodedPin);
            params.put("clnt", request.clientCode);
            params.put("orderType", request.orderType);
            params.put("sCode", request.stockCode);
            params.put("lot", request.lot);
            params.put("price", request.price);
            // Parameters added per action: 1002 adds orderdate, 1004 adds orderdate and then
            // expdate by falling through, 1003 adds expdate, and 1001 adds neither.
            switch (request.action) {
                case 1002:
                    params.put("orderdate", request.orderDate);
                    break;
                case 1004:
                    params.put("orderdate", request.orderDate);
                    // falls through, the expiry date is sent as well
                case 1003:
                    params.put("expdate", request.expiryDate);
                    break;
                default:
                    break;
            }
            stockClient.callback = callback;
            stockClient.enqueueCall(stockClient.service.requestSendNewOrder(params));
        }
    }

    /**
     * Returns the first index whose price equals the given one, or -1 when there is none, the list
     * is null or the type is neither "buy" nor "sell".
     */
    public int findOrderIndex(int price, String type) {
        if (type.equals("buy")) {
            if (buyList != null) {
                for (int i = 0; i < buyList.size(); i++) {
                    if (buyList.get(i).get("price") == price) {
                        return i;
                    }
                }
            }
        } else if (type.equals("sell")) {
            if (sellList != null) {
                for (int i = 0; i < sellList.size(); i++) {
                    if (sellList.get(i).get("price") == price) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Next step after a confirmable reply, called by OrderCallback and ProceedConfirmListener.
     * With canSubmitDirectly the preview fragment opens with the parsed order and a
     * TradeOrderListener. Otherwise the token is confirmed straight away with confirm type "5",
     * and TradeOrderCallback handles the result. target.userSession must already be set, as
     * OrderCallback ensures.
     */
    public static void showOrderPreview(TradeFragment target, String pin,
                                        ResponseParser response) {
        if (target.canSubmitDirectly) {
            // enable order action
            target.orderButton.setEnabled(true);
            target.orderButton.setFocusable(true);

            // When the skip-PIN option is on, the PIN is stored so that onClick can reuse it for
            // the next order.
            if (target.userSession.isSkipTradingPassword()) {
                target.userSession.setPassword(pin);
            }
            // launch the preview pane
            OrderPreviewFragment orderPlacement = new OrderPreviewFragment();
            orderPlacement.order = (OrderInfo) response.stocks;
            // The field named orderId receives the PIN.
            orderPlacement.orderId = pin;
            orderPlacement.listener = new TradeOrderListener(target);
            target.activity.showFragment(orderPlacement, -1, false);

        } else {
            if (((OrderInfo) response.stocks).tokenNo.length() > 0) {
                // remember the pin if skipping the trading password is enabled
                if (target.userSession.isSkipTradingPassword()) {
                    target.userSession.setPassword(pin);
                }
                String orderNumber = ((OrderInfo) response.stocks).tokenNo;
                target.progressLayout.setVisibility(View.VISIBLE);
                if (target.userSession == null) {
                    target.userSession = SettingsStore.getInstance(target.activity);
                }
                LoginScraper scraper = LoginScraper.getInstance(target.activity);
                String uid = scraper.getLoginData() != null && scraper.getLoginData().userId != null ? scraper.getLoginData().userId : "";
                StockApiClient stockClient = new StockApiClient(target.activity, 1);

                String confirmType = "5";
                stockClient
                        .confirmOrder(new TradeOrderCallback(target, pin), uid, orderNumber, confirmType);
            } else {
                target.showDialog(target.getString(R.string.error_trade));
                // enable order action
                target.orderButton.setEnabled(true);
                target.orderButton.setFocusable(true);
            }
        }
    }

    /**
     * Puts the form back to its starting state: empty quantity and Today validity text. It
     * rebuilds the wheel, reloads the trading limit, recreates the validity pickers and copies the
     * selected level into the price field and prefix again.
     */
    public void resetForm() {
        if (isAdded()) {
            if (qtyEditText != null) {
                qtyEditText.setText("");
            }
            if (validityText != null) {
                validityText.setText(getString(R.string.today));
            }
            updatePriceList();
            loadTradingLimit();
            setupValidityPicker();
            if (priceList != null && priceList.size() > 0) {
                if (pricePicker != null) {
                    pricePicker.setCurrentItem(selectedPriceIndex);
                }
                if (priceEditText != null) {
                    priceEditText.setText((CharSequence) priceList.get(selectedPriceIndex));
                }
                if (pickerPrefix != null) {
                    pickerPrefix.setText((CharSequence) priceLabelList.get(selectedPriceIndex));
                }
            }
        }
    }

    /**
     * The order button is debounced to one accepted click per second on the monotonic clock.
     * Checks run in order: empty price, empty quantity, tick size, maximum, minimum. The PIN then
     * comes from the session or from a dialog. Any exception, such as a non-numeric limit, is
     * printed and the click is dropped.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_btn:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                try {
                    if (priceEditText.getText().toString().length() == 0) {
                        showDialog(getString(R.string.insert_price));
                    } else if (qtyEditText.getText().toString().length() == 0) {
                        showDialog(getString(R.string.insert_qty));
                    } else {
                        String price = priceEditText.getText().toString();
                        errorDialog = new NoticeDialog(getActivity());
                        String max = stockInfo.maxPrice;
                        String min = stockInfo.minPrice;

                        //validate price
                        if (!validatePrice(price)) {
                            break;
                        }
                        // An unparsable price stays 0 and is then judged against the min and max
                        // limits.
                        double priceValue = 0;
                        try {
                            priceValue = Double.parseDouble(price);
                        } catch (Exception e) {

                        }
                        if (priceValue > Double.parseDouble(max)) {
                            errorDialog.message = "Price entered is above limit.\nMaximum allowed is MYR " + max;
                            errorDialog.show();
                            return;
                        }

                        if (priceValue < Double.parseDouble(min)) {
                            errorDialog.message = "Price entered is below limit.\nMinimum allowed is MYR " + min;
                            errorDialog.show();
                            return;
                        }

                        if (userSession == null) {
                            userSession = SettingsStore.getInstance(activity);
                        }

                        // With the skip-PIN option on and a stored password, the order is sent at
                        // once as a normal order. Otherwise the PIN dialog asks for it.
                        if (userSession.isSkipTradingPassword()
                                && userSession.getPassword() != null
                                && userSession.getPassword().length() > 0) {
                            priceEditText.requestFocus();
                            ThemeUtils.hideKeyboardForView(activity, priceEditText);
                            submitOrder(userSession.getPassword(), null);
                        } else {
                            showPinDialog();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.cspinner:
                validityDialog.show();
                break;
        }
    }

    /**
     * Asks for the trading PIN with the keyboard shown and sends a normal, not next-day, order
     * with it. PinErrorListener also reopens it after an invalid-PIN error.
     */
    public void showPinDialog() {
        pinDialog = new TradingPasswordDialog(activity, new TradingPasswordDialog.PasswordListener() {
            @Override
            public void onPasswordEntered(String password) {
                submitOrder(password, null);
            }
        });
        pinDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        pinDialog.show();
    }

    /**
     * Binds and themes the views, then reads the account and StockInfo argument and sets
     * dataSizeLimit. It applies the buy or sell tab look, wires listeners, loads the trading limit
     * and subscribes to quotes. The progress stays visible until onStockUpdate hides it. A missing
     * StockInfo triggers back navigation, but setup continues.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_trade, container,
                false);
        tradingSession = activity.getCurrentAccount();

        Bundle bundle = getArguments();
        if (bundle != null) {
            stockInfo = (StockInfo) bundle.getSerializable("stock_info_model");
        }

        progressLayout = (RelativeLayout) viewRoot.findViewById(R.id.progresLayout);

        RelativeLayout pickerLayout = (RelativeLayout) viewRoot.findViewById(R.id.picker_layout);
        buyDivider = (TextView) viewRoot.findViewById(R.id.buyButtonDivider);
        sellDivider = (TextView) viewRoot.findViewById(R.id.sellButtonDivider);
        skipConfirmation = (CheckBox) viewRoot
                .findViewById(R.id.skipConfirmation);
        skipConfirmation.setTypeface(ThemeUtils.getInstance().getTypeface(activity,
                "font/Roboto-Medium.ttf"));

        orderButton = (Button) viewRoot.findViewById(R.id.order_btn);
        orderButton.setTypeface(ThemeUtils.getInstance().getTypeface(activity,
                "font/Roboto-Medium.ttf"));

        validitySpinner = (RelativeLayout) viewRoot.findViewById(R.id.cspinner);
        validityText = (TextView) viewRoot.findViewById(R.id.text_spinner);
        buyButton = (Button) viewRoot.findViewById(R.id.trade_buy_button);
        sellButton = (Button) viewRoot.findViewById(R.id.trade_sell_button);
        buyButton.setTypeface(ThemeUtils.getInstance().getTypeface(activity,
                "font/Roboto-Medium.ttf"));
        sellButton.setTypeface(ThemeUtils.getInstance().getTypeface(activity,
                "font/Roboto-Medium.ttf"));
        priceEditText = (EditText) viewRoot
                .findViewById(R.id.trade_price_edit_text);
        qtyEditText = (EditText) viewRoot
                .findViewById(R.id.trade_qty_edit_text);
        priceEditText.setTypeface(ThemeUtils.getInstance().getTypeface(activity,
                "font/Roboto-Medium.ttf"));
        qtyEditText.setTypeface(ThemeUtils.getInstance().getTypeface(activity,
                "font/Roboto-Medium.ttf"));

        stockNameCode = (TextView) viewRoot.findViewById(R.id.buy_screen_stock_name_code);
        stockPriceText = (TextView) viewRoot.findViewById(R.id.buy_screen_stock_price);
        tradingLimitText = (TextView) viewRoot.findViewById(R.id.trading_limit);
        changeText = (TextView) viewRoot.findViewById(R.id.buy_screen_change_text);
        changePercentText = (TextView) viewRoot.findViewById(R.id.buy_screen_change_percent_text);
        pickerPrefix = (TextView) viewRoot.findViewById(R.id.picker_prefix);
        pricePicker = (AbstractWheel) viewRoot.findViewById(R.id.pricePicker);
        qtyLabel = (TextView) viewRoot.findViewById(R.id.lblQty);
        currencyLabel = (TextView) viewRoot.findViewById(R.id.price_currency);
        validityLayout = (RelativeLayout) viewRoot
                .findViewById(R.id.validity_lay);

        GradientDrawable buyButtonBg = (GradientDrawable)orderButton.getBackground();
        buyButtonBg.setColor(ThemeUtils.resolveAttributeData(activity,R.attr.stock_btn_color));

        GradientDrawable priceEditTextbg = (GradientDrawable)priceEditText.getBackground();
        priceEditTextbg.setColor(ThemeUtils.resolveAttributeData(activity, R.attr.account_tab));
        priceEditText.setTextColor(ThemeUtils.resolveAttributeData(activity,R.attr.text_color1));
        priceEditTextbg.setStroke(1, ThemeUtils.resolveAttributeData(activity, R.attr.stroke_color));

        GradientDrawable qtyEditTextbg = (GradientDrawable)qtyEditText.getBackground();
        qtyEditTextbg.setColor(ThemeUtils.resolveAttributeData(activity,R.attr.account_tab));
        qtyEditText.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.text_color1));
        qtyEditTextbg.setStroke(1, ThemeUtils.resolveAttributeData(activity, R.attr.stroke_color));

        GradientDrawable validitySpinnerbg = (GradientDrawable)validitySpinner.getBackground();
        validitySpinnerbg.setColor(ThemeUtils.resolveAttributeData(activity,R.attr.account_tab));
        validitySpinnerbg.setStroke(1,ThemeUtils.resolveAttributeData(activity, R.attr.stroke_color));

        GradientDrawable pickerLayoutbg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {ThemeUtils.resolveAttributeData(activity,R.attr.picker_top_layer),
                        ThemeUtils.resolveAttributeData(activity,R.attr.picker_center_layer),
                        ThemeUtils.resolveAttributeData(activity,R.attr.picker_bottom_layer)});
        pickerLayoutbg.setCornerRadius(0f);
        pickerLayout.setBackground(pickerLayoutbg);
        pickerLayoutbg.setStroke(1, ThemeUtils.resolveAttributeData(activity,R.attr.diverder_color));



        // The resource value is overridden by the login data's limit when present. Without login
        // data the activity's session is reset.
        dataSizeLimit = getResources().getInteger(R.integer.data_size_limit);
        LoginScraper scraper = LoginScraper.getInstance(activity);
        if (scraper.getLoginData() != null) {
            // set the data size limit
            if (scraper.getLoginData().dataSizeLimit != null
                    && scraper.getLoginData().dataSizeLimit.length() > 0) {
                dataSizeLimit = Integer
                        .parseInt(scraper.getLoginData().dataSizeLimit);
            }
        } else {
            activity.resetSession();
        }
        // Without a current account the order button and skip box are hidden, so no order can be
        // started.
        if (activity.getCurrentAccount() == null) {
            skipConfirmation.setVisibility(View.GONE);
            orderButton.setVisibility(View.GONE);
        }
        qtyLabel.setText(getString(R.string.quantity_label));
        if (stockInfo != null) {
            String stockNameCodeStr = stockInfo.code
                    + " - " + stockInfo.name;
            stockNameCode.setText(stockNameCodeStr);
            //set the color level integer value of the stock
            String level = stockInfo.marketCode;
            if (level != null) {
                stockNameCode.setTextColor(ThemeUtils.getTextColorForLevel(activity, Integer.parseInt(level)));
            }
        } else {
            activity.onBackPressed();
        }

        // No action in the arguments means a buy.
        if (action == 0) {
            action = 1;
        }
        if (action == 2) {
            priceEditText.setText("");
            buyButton.setBackgroundColor(ThemeUtils.getColor2(activity,
                    R.color.unselected));
            sellDivider.setVisibility(View.VISIBLE);
            sellButton.setBackgroundResource(R.drawable.gradient_sell_tab);

            sellDivider.setBackgroundColor(ThemeUtils.resolveAttributeData(activity, R.attr.down_text_color));
            buyDivider.setBackgroundColor(ThemeUtils.resolveAttributeData(activity, R.attr.down_text_color));
            buyButton.setTextColor(ThemeUtils.getColor2(activity, R.color.white));

        } else if (action == 1) {
            priceEditText.setText("");
            buyDivider.setVisibility(View.VISIBLE);
            sellButton.setBackgroundColor(ThemeUtils.getColor2(activity,
                    R.color.unselected));

            sellDivider.setBackgroundColor(ThemeUtils.resolveAttributeData(activity, R.attr.up_text_color));
            buyDivider.setBackgroundColor(ThemeUtils.resolveAttributeData(activity, R.attr.up_text_color));

            buyButton.setBackgroundResource(R.drawable.gradient_buy_tab);
            sellButton.setTextColor(ThemeUtils.getColor2(activity, R.color.white));
        }

        // The date picker depends on activity.exchangeTime for its range.
        setupValidityPicker();

        validitySpinner.setOnClickListener(this);
        orderButton.setOnClickListener(this);
        buyButton.setOnClickListener(new BuyTabClickListener(this));
        sellButton
                .setOnClickListener(new SellTabClickListener(this));
        skipConfirmation
                .setOnCheckedChangeListener(new CheckBoxCheckedListener(this));

        // set the decimal limit on the price
        DecimalKeyListener listener = new DecimalKeyListener();
        listener.maxDecimalPlaces = 3;
        priceEditText.setFilters(new InputFilter[]{listener});

        if (activity.getCurrentAccount() != null) {
            tradingSession = activity.getCurrentAccount();
            loadTradingLimit();
        }
        progressLayout.setVisibility(View.VISIBLE);

        // The subscription interval is 1 in streaming mode and 2 otherwise.
        if (userSession.getIntervals().equals(getString(R.string.streaming))) {
            sendStreamRequest(1);
        } else {
            sendStreamRequest(2);
        }
        return viewRoot;
    }

    /**
     * On hide, open dialogs are closed. Streaming mode then sends interval 0, and other modes send
     * nothing. On show, the stream is set to 1 for streaming or 2 otherwise.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        int interval;
        if (hidden) {
            if (validityDialog != null && validityDialog.isShowing()) {
                validityDialog.dismiss();
            }
            if (pinDialog != null && pinDialog.isShowing()) {
                pinDialog.dismiss();
            }
            if (!userSession.getIntervals().equals(getString(R.string.streaming))) {
                return;
            }
            interval = 0;
        } else if (userSession.getIntervals().equals(getString(R.string.streaming))) {
            interval = 1;
        } else {
            interval = 2;
        }
        sendStreamSetting(interval);
        sendStreamRequest(interval);
    }

    /**
     * Runs the resend on the UI thread with the progress shown, and only while the fragment is
     * neither being removed nor detached.
     */
    @Override
    public void onRetryRequested(final int interval) {
        if (!isRemoving() && !isDetached()) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        View progressLayout = TradeFragment.this.progressLayout;
                        if (progressLayout != null) {
                            progressLayout.setVisibility(View.VISIBLE);
                        }
                        sendStreamSetting(interval);
                        sendStreamRequest(interval);
                    }
                });

            }
        }
    }

    /**
     * In streaming mode the stream is set to 0. Open dialogs are dismissed, and the price data and
     * adapter are dropped. A new view therefore gets a new adapter, and update-only quotes are
     * ignored until a changeFlag 1 quote arrives.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (userSession.getIntervals().equals(getString(R.string.streaming))) {
            int interval = 0;
            sendStreamSetting(interval);
            sendStreamRequest(interval);
        }

        if (validityDialog != null && validityDialog.isShowing()) {
            validityDialog.dismiss();
        }
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        if (pinDialog != null && pinDialog.isShowing()) {
            pinDialog.dismiss();
        }
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }
        buyList = null;
        sellList = null;
        priceAdapter = null;
        priceList = null;
    }
}
