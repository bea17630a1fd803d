/*
 * Shows a two-column grid of quote figures for one stock in a ListView, filled from QuoteData maps
 * keyed by numeric strings. Two feeds fill the display strings: handleResponse takes a response
 * plus a tag, and applyPendingData reads pendingResult, which onCreateView schedules 500 ms after
 * inflation. Both write formatted values and color codes into static fields, which all instances
 * of the class share, and then call rebuildRows to copy them into seven six-string rows for
 * OrderStatusDetailAdapter. The statics are saved to and restored from the instance Bundle, and
 * they are set to null when the view is destroyed.
 */
package com.zenrevo.mystock.fragment;

import app.adapter.OrderStatusDetailAdapter;
import quote.QuoteData;
import app.format.MessageBuilder;
import app.fragment.handlers.DelayedRefreshTask;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenrevo.mystock.R;

import java.util.ArrayList;

public class StockQuoteFragment2 extends BaseFragment {
    public ListView listView;
    // rows[x][0] = parameter name (ex: Volume)
    // rows[x][1] = parameter value
    // rows[x][2] = color code of the value
    // rows[x][3], rows[x][4], rows[x][5] = name, value and color code for column 2
    public ArrayList rows;
    /**
     * Created by the first rebuildRows call and then reused with notifyDataSetChanged;
     * onDestroyView clears it so that the next build binds a new adapter to the new ListView.
     */
    public OrderStatusDetailAdapter
            adapter;
    /**
     * In this class it is set only from key 78 in applyPendingData and is a factor in the VWAP
     * divisor in handleResponse, so it stays 0 until pending data has been applied.
     */
    public int totalShares;
    /**
     * lotSize holds key 89, which is shown as the traded volume and also used in the VWAP divisor;
     * previousClose is the fallback comparison price whenever referencePrice is not positive.
     */
    public int lotSize, previousClose, referencePrice=0;
    public double totalValue;
    public QuoteData pendingResult;
    /**
     * In this multi-declaration only priceClose gets the empty-string initializer; the other three
     * start as null.
     */
    public static String valueTraded, volumeTraded, priceOpen, priceClose = "";
    public static String priceHigh52, transactions, lowerLimitPrice;
    public static String upperLimitPrice, vwap, priceLow52, priceBuy, priceSell, priceLow, priceHigh;
    public static String openColorCode, highColorCode, lowColorCode, vwapColorCode;

    /**
     * Reads each key only when present, so fields for missing keys keep their earlier values, and
     * the method ends by recomputing VWAP and rebuilding the rows; nothing happens if the fragment
     * is detached or result is null.
     */
    public final void handleResponse(int tag, QuoteData result) {
        if (isAdded() && result != null) {
            if (result.get("152") != null)
                referencePrice = (int) result.get("152");
            // currentRefPrice is local, so a response without key 153 compares against 0 whenever
            // referencePrice is not positive.
            int currentRefPrice = 0;
            if (result.get("153") != null)
                currentRefPrice = (int) result.get("153");
            // The comparison price is referencePrice when it is positive, otherwise this
            // response's value: with referencePrice 25500 and key 85 at 26000, the high is coded
            // G.
            if (result.get("85") != null)
                setHighStatus((int) result.get("85"), referencePrice > 0 ? referencePrice: currentRefPrice);
            if (result.get("86") != null)
                setLowStatus((int) result.get("86"), referencePrice > 0 ? referencePrice: currentRefPrice);
            if (result.get("133") != null) {
                priceBuy = String.valueOf(MessageBuilder.NumberFormatter.formatThousands((int) result.get("133"))); // Buy price
            }
            if (result.get("136") != null) {
                priceSell = String.valueOf(MessageBuilder.NumberFormatter.formatThousands((int) result.get("136"))); // Sell price
            }
            if (result.get("90") != null) { // Value traded
                // The value may arrive boxed as an Integer or a Double; the cast is chosen by type
                // because casting a boxed Integer straight to double would throw
                // ClassCastException.
                totalValue = result.get("90") instanceof Integer ?
                        (int) result.get("90") : (double) result.get("90");
                valueTraded = MessageBuilder.NumberFormatter.formatAbbreviated(0, String.valueOf(totalValue));
                // A zero total overrides the abbreviated text with a plain "0".
                if (totalValue == 0)
                    valueTraded = "0";
            }
            if (result.get("89") != null) {
                lotSize = (int) result.get("89");
                volumeTraded = MessageBuilder.NumberFormatter.formatAbbreviated(0, String.valueOf(lotSize));
            }
            if (result.get("212") != null) //Number of transactions
                transactions = String.valueOf((int) result.get("212"));
            if (result.get("83") != null) { // Ceiling price
                upperLimitPrice = String.valueOf(MessageBuilder.NumberFormatter.formatThousands((int) result.get("83")));
            }
            if (result.get("84") != null) { // Floor price
                lowerLimitPrice = String.valueOf(MessageBuilder.NumberFormatter.formatThousands((int) result.get("84")));
            }
            // This runs after setHighStatus and setLowStatus, so with tag 0 the high and low
            // strings just set become "-" while their color codes remain.
            if(tag == 0) {
                priceOpen = "-";
                priceHigh = "-";
                priceLow = "-";
            }
            String colorCode;
            // totalValue is a field, so when key 90 is absent the total from an earlier call is
            // still used here.
            if (totalValue != 0d) {
                // The product is formed in double, so it cannot overflow int. With totalValue
                // 1,000,000, lotSize 100 and totalShares 10 the result is 1000.0000; if either
                // factor is 0 the division gives Infinity or NaN instead of throwing.
                double vwapResult = totalValue / ((double) lotSize * totalShares);
                vwap = String.format("%.4f", vwapResult);
                double cp = 0;
                // The close is parsed from its display string. Its integer part must be positive
                // to be used; otherwise currentRefPrice is scaled down by 1000, so 25500 becomes
                // 25.5. With an empty or null close, cp stays 0 and any positive VWAP is coded G.
                if (priceClose != null && !priceClose.equals("")) {
                    if ((int) Double.parseDouble(priceClose) > 0)
                        cp = Double.parseDouble(priceClose);
                    else
                        cp = currentRefPrice / 1000D;
                }
                // The final D branch is reached only when vwapResult is NaN, because then all
                // three comparisons are false.
                if (vwapResult > cp)
                    colorCode = "G";
                else if (vwapResult < cp)
                    colorCode = "R";
                else if (vwapResult == cp)
                    colorCode = "UC";
                else
                    colorCode = "D";
            } else {
                vwap = "0.0000";
                colorCode = "D";
            }
            vwapColorCode = colorCode;
            rebuildRows();
        }
    }

    /**
     * Formats the high for display and codes it by the sign of its difference from cmpPrice: 26000
     * against 25500 gives G, equal values give UC, and a high of 0 or less gives D without any
     * comparison.
     */
    public static void setHighStatus(int preHigh, int cmpPrice){
        priceHigh = String.valueOf(MessageBuilder.NumberFormatter.formatThousands(preHigh));
        if(preHigh> 0) {
            if ((int) (preHigh - cmpPrice) > 0) {
                highColorCode = "G";
            } else if ((int) (preHigh - cmpPrice) < 0) {
                highColorCode = "R";
            } else {
                highColorCode = "UC";
            }
        } else
            highColorCode = "D";
    }

    /**
     * Mirrors setHighStatus for priceLow and lowColorCode, so a low above the comparison price is
     * also coded G.
     */
    public static void setLowStatus(int preLow, int cmpPrice){
        priceLow = String.valueOf(MessageBuilder.NumberFormatter.formatThousands(preLow));
        if(preLow> 0) {
            if ((int) (preLow - cmpPrice) > 0) {
                lowColorCode = "G";
            } else if ((int) (preLow - cmpPrice) < 0) {
                lowColorCode = "R";
            } else {
                lowColorCode = "UC";
            }
        } else
            lowColorCode = "D";
    }

    /**
     * Dereferences pendingResult without a null check, so callers must set it first; onCreateView
     * only schedules the delayed task when it is non-null.
     */
    public final void applyPendingData() {
        if (this.pendingResult.get("90") != null)
            valueTraded = MessageBuilder.NumberFormatter.formatAbbreviated(0, String.valueOf(pendingResult.get("90") instanceof Integer ?
                    (int) pendingResult.get("90") : (double) pendingResult.get("90")));
        // referencePrice is read before the open color is worked out below, so the comparison uses
        // this result's value.
        if (this.pendingResult.get("152") != null)
            referencePrice = (int) this.pendingResult.get("152");
        if (this.pendingResult.get("89") != null) {
            lotSize = (int) this.pendingResult.get("89");
            volumeTraded = MessageBuilder.NumberFormatter.formatAbbreviated(0, String.valueOf(lotSize));
        }
        if (this.pendingResult.get("154") != null){//Today's opening price
            int todayOpen = (int) this.pendingResult.get("154");
            priceOpen = String.valueOf(MessageBuilder.NumberFormatter.formatThousands(todayOpen));
            String colorCode;
            if (todayOpen > 0) {
                // With todayOpen 25000, referencePrice 0 and previousClose 25500, the difference
                // is -500, which gives R.
                if ((todayOpen - (referencePrice > 0 ? referencePrice : previousClose)) > 0)
                    colorCode = "G";
                else if ((todayOpen - (referencePrice > 0 ? referencePrice: previousClose)) < 0)
                    colorCode = "R";
                else {
                    colorCode = "UC";
                }
            }
            else
                colorCode = "D";
            openColorCode = colorCode;
        }
        // priceClose is the formatted form of the same key 152 value that referencePrice holds
        // raw; handleResponse later parses this string for its VWAP comparison.
        if(this.pendingResult.get("152") != null)
            priceClose = String.valueOf(MessageBuilder.NumberFormatter.formatThousands((int)this.pendingResult.get("152")));
        if (this.pendingResult.get("78") != null)
            totalShares = (int) this.pendingResult.get("78");
        if (this.pendingResult.get("192") != null){//Today's high price
            setHighStatus((int) this.pendingResult.get("192"), referencePrice > 0 ? referencePrice: previousClose);
        }
        if (this.pendingResult.get("194") != null){//Today's low price
            setLowStatus((int) this.pendingResult.get("194"), referencePrice > 0 ? referencePrice: previousClose);
        }
        // Here keys 85 and 86 fill the 52-week strings, whereas handleResponse passes the same
        // keys to setHighStatus and setLowStatus.
        if (this.pendingResult.get("85") != null) // Highest price for the year
            priceHigh52 = String.valueOf(MessageBuilder.NumberFormatter.formatThousands((int) this.pendingResult.get("85")));
        if (this.pendingResult.get("86") != null) // Lowest price for the year
            priceLow52 = String.valueOf(MessageBuilder.NumberFormatter.formatThousands((int) this.pendingResult.get("86")));
        if (this.pendingResult.get("212") != null) //Number of transactions
            transactions = String.valueOf((int) this.pendingResult.get("212"));
        rebuildRows();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only keys holding a non-null value are restored; any other static field keeps whatever
        // value it has in the process.
        if (savedInstanceState != null) {
            if (savedInstanceState.get("STRVALTRADED") != null)
                valueTraded = savedInstanceState.getString("STRVALTRADED");
            if (savedInstanceState.get("STRVOLTRADED") != null)
                volumeTraded = savedInstanceState.getString("STRVOLTRADED");
            if (savedInstanceState.get("STRPRICEOPEN") != null)
                priceOpen = savedInstanceState.getString("STRPRICEOPEN");
            if (savedInstanceState.get("STRPRICECLOSE") != null)
                priceClose = savedInstanceState.getString("STRPRICECLOSE");
            if (savedInstanceState.get("STRLOWERLIMITPRICE") != null)
                lowerLimitPrice = savedInstanceState.getString("STRLOWERLIMITPRICE");
            if (savedInstanceState.get("STRPRICEBUY") != null)
                priceBuy = savedInstanceState.getString("STRPRICEBUY");
            if (savedInstanceState.get("STRPRICESELL") != null)
                priceSell = savedInstanceState.getString("STRPRICESELL");
            if (savedInstanceState.get("STRPRICEHIGH") != null)
                priceHigh = savedInstanceState.getString("STRPRICEHIGH");
            if (savedInstanceState.get("STRPRICELOW") != null)
                priceLow = savedInstanceState.getString("STRPRICELOW");
            if (savedInstanceState.get("STRTRANS") != null)
                transactions = savedInstanceState.getString("STRTRANS");
            if (savedInstanceState.get("VWAP") != null)
                vwap = savedInstanceState.getString("VWAP");
            if (savedInstanceState.get("STRPRICEHIGH52") != null)
                priceHigh52 = savedInstanceState.getString("STRPRICEHIGH52");
            if (savedInstanceState.get("STRUPPERLIMITPRICE") != null)
                upperLimitPrice = savedInstanceState.getString("STRUPPERLIMITPRICE");
            if (savedInstanceState.get("STRPRICELOW52") != null)
                priceLow52 = savedInstanceState.getString("STRPRICELOW52");
            if (savedInstanceState.get("OPENCOLORCODE") != null)
                openColorCode = savedInstanceState.getString("OPENCOLORCODE");
            if (savedInstanceState.get("HIGHCOLORCODE") != null)
                highColorCode = savedInstanceState.getString("HIGHCOLORCODE");
            if (savedInstanceState.get("LOWCOLORCODE") != null)
                lowColorCode = savedInstanceState.getString("LOWCOLORCODE");
            if (savedInstanceState.get("VWAPCOLORCODE") != null)
                vwapColorCode = savedInstanceState.getString("VWAPCOLORCODE");
            // If this runs before onCreateView, listView is still null. When the adapter is built
            // it is stored before the setAdapter call throws, the catch in rebuildRows absorbs the
            // exception, and onCreateView attaches the stored adapter.
            rebuildRows();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_stk_quote2, container, false);

        listView = (ListView) view.findViewById(R.id.stk_quote_listview);
        // If no adapter exists yet, the first rebuildRows after inflation creates one and attaches
        // it.
        if (this.adapter != null)
            listView.setAdapter(this.adapter);

        if (this.pendingResult != null) {
            // The Handler is bound to the calling thread's Looper, so the task runs on that thread
            // about 500 ms after the view is returned.
            new Handler().postDelayed(new DelayedRefreshTask(this), 500L);
        }

        return view;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Every shared string is written, nulls included; onCreate skips null entries, so they
        // leave the static fields as they are on restore.
        outState.putString("STRVALTRADED", valueTraded);
        outState.putString("STRVOLTRADED", volumeTraded);
        outState.putString("STRPRICEOPEN", priceOpen);
        outState.putString("STRPRICECLOSE", priceClose);
        outState.putString("STRLOWERLIMITPRICE", lowerLimitPrice);
        outState.putString("STRPRICEBUY", priceBuy);
        outState.putString("STRPRICESELL", priceSell);
        outState.putString("STRPRICEHIGH", priceHigh);
        outState.putString("STRPRICELOW", priceLow);
        outState.putString("STRTRANS", transactions);
        outState.putString("VWAP", vwap);
        outState.putString("STRPRICEHIGH52", priceHigh52);
        outState.putString("STRUPPERLIMITPRICE", upperLimitPrice);
        outState.putString("STRPRICELOW52", priceLow52);
        outState.putString("OPENCOLORCODE", openColorCode);
        outState.putString("HIGHCOLORCODE", highColorCode);
        outState.putString("LOWCOLORCODE", lowColorCode);
        outState.putString("VWAPCOLORCODE", vwapColorCode);
    }

    @Override
    public final void onRetryRequested(int action) {
    }

    /** The stock's latest stop-loss level (tag 91), shared like the other display strings. */
    public static String selectedCode;

    public final void showSelectedCode() {
        rebuildRows();
    }

    /**
     * Clears and refills the same list instead of replacing it; the adapter is built with this
     * list once and only notified after that.
     */
    public final void rebuildRows() {
        try {
            if (rows != null)
                rows.clear();
            else
                rows = new ArrayList();

            // Each array holds the left label, value and color code, then the right label, value
            // and color code; volume carries a fixed B code.
            rows.add(
                    new String[]{getString(R.string.vol), volumeTraded, "B", getString(R.string.stock_buy), priceBuy, ""});
            rows.add(new String[]{getString(R.string.val), valueTraded, "", getString(R.string.stock_sell), priceSell, ""});
            rows.add(new String[]{getString(R.string.trans), transactions, "", getString(R.string.vwap), vwap, vwapColorCode});

            // Upper and lower limits always carry fixed G and R codes, whatever their values.
            rows.add(new String[]{getString(R.string.open), priceOpen, openColorCode,
                    getString(R.string.upper_limit), upperLimitPrice, "G"});
            rows.add(new String[]{getString(R.string.high), priceHigh, highColorCode,
                    getString(R.string.lower_limit), lowerLimitPrice, "R"});
            rows.add(new String[]{getString(R.string.low), priceLow, lowColorCode, getString(R.string.lbl_52weekhigh), priceHigh52, ""});
            rows.add(new String[]{getString(R.string.close), priceClose, "", getString(R.string.lbl_52weeklow), priceLow52, ""});

            if (this.adapter == null) {
                this.adapter = new OrderStatusDetailAdapter(activity.getLayoutInflater(), rows);
                this.listView.setAdapter(this.adapter);
            } else {
                this.adapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            // Any exception is printed and the rows built so far are kept; examples are a null
            // listView, or getString on a detached fragment, which throws IllegalStateException.
            ex.printStackTrace();
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Clearing rows and adapter makes the next rebuildRows create both again for the next
        // inflated ListView.
        rows = null;
        adapter = null;
        listView.setAdapter(null);
        // These fields are static, so clearing them also clears the values seen by other
        // instances, and any onSaveInstanceState that follows stores nulls.
        valueTraded = null;
        volumeTraded = null;
        priceOpen = null;
        priceClose = null;
        priceHigh52 = null;
        transactions = null;
        lowerLimitPrice = null;
        upperLimitPrice = null;
        vwap = null;
        priceLow52 = null;
        priceBuy = null;
        priceSell = null;
        priceHigh = null;
        priceLow = null;
        openColorCode = null;
        highColorCode = null;
        lowColorCode = null;
        vwapColorCode = null;
    }
}
