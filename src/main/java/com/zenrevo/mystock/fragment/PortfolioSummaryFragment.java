/*
 * Shows one holding's summary from a string array passed in the SUMMARY_INFO argument: quantity,
 * average price, last price, cost, market value and unrealised profit or loss. showSummary parses
 * the numeric entries and derives cost and market value. It colours both profit-or-loss views from
 * the sign of the rate text. The array is read in onCreateView and cleared in onDestroyView.
 */
package com.zenrevo.mystock.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.date.ThemeUtils;
import app.format.MessageBuilder.NumberFormatter;
import com.zenrevo.mystock.R;

/**
 * Fragment that will display summary of stock that is holding by investor.
 */
public class PortfolioSummaryFragment extends BaseFragment implements View.OnClickListener {
    public TextView qtyView, avgPriceView, lastView;
    public TextView costView, marketView;
    public TextView unrealizedPlPriceView, unrealizedPlRateView;

    /**
     * Positions used are 1 average price, 2 quantity, 3 last price, 4 unrealised P/L amount, 5
     * unrealised P/L rate and 9 a fallback price. Each numeric entry must parse with
     * Double.parseDouble, or a NumberFormatException is thrown.
     */
    public String[] summaryInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View thisView = inflater.inflate(R.layout.fragment_portfolio_summary, container, false);

        if (getArguments() != null) {
            summaryInfo = getArguments().getStringArray("SUMMARY_INFO");
        }

        qtyView = (TextView) thisView.findViewById(R.id.Qty);
        avgPriceView = (TextView) thisView.findViewById(R.id.avgPrice);
        lastView = (TextView) thisView.findViewById(R.id.last);
        costView = (TextView) thisView.findViewById(R.id.cost);
        marketView = (TextView) thisView.findViewById(R.id.market);
        unrealizedPlPriceView = (TextView) thisView.findViewById(R.id.ulPlPrice);
        unrealizedPlRateView = (TextView) thisView.findViewById(R.id.ulPlRate);

        showSummary();

        return thisView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.last:
                break;
        }
    }

    @Override
    public void onRetryRequested(int fragmentId) {

    }

    /**
     * Does nothing when no array was supplied; otherwise it needs every view found in
     * onCreateView.
     */
    public final void showSummary() {
        if (summaryInfo != null) {
            double totalMarketValue = 0;
            double lastPrice = 0;

            qtyView.setText(NumberFormatter.formatGroupedString(summaryInfo[2]));

            double avgPrice = Double.parseDouble(summaryInfo[1]);
            double holdingQty = Double.parseDouble(summaryInfo[2]);
            // Cost is average price times quantity, rounded to cents before formatting, so 1.25 ×
            // 400 gives 500.0 and then the text 500.00.
            double totalCost = avgPrice * holdingQty;
            costView.setText(NumberFormatter.formatWithDecimals(2, String.format("%.2f", Math.round(totalCost * 100) / 100.0)));
            avgPriceView.setText(summaryInfo[1]);

            // fall back to the price at index 9 when no last price is available
            if (summaryInfo[3] == null || Double.parseDouble(summaryInfo[3]) == 0) {
                lastView.setText(summaryInfo[9]);
                lastPrice = Double.parseDouble(summaryInfo[9]);
                totalMarketValue = holdingQty * lastPrice;

            } else {
                lastView.setText(summaryInfo[3]);
                lastPrice = Double.parseDouble(summaryInfo[3]);
                totalMarketValue = holdingQty * lastPrice;
            }

            unrealizedPlPriceView.setText(summaryInfo[4]);
            unrealizedPlRateView.setText(summaryInfo[5]);

            // A zero market value is shown as the literal 0.00 without going through the
            // formatter.
            marketView.setText(totalMarketValue == 0 ? "0.00" :
                    NumberFormatter.formatWithDecimals(2, String.format("%.2f", totalMarketValue)));

            int typedResId;
            // The rate text decides the colour: exactly 0.00% uses the default colour, a plus sign
            // the up colour, a minus sign the down colour, and anything else the unchanged colour,
            // with the 0.00% test run first.
            if (summaryInfo[5].equals("0.00%")) {
                typedResId = R.attr.default_text_color;
                unrealizedPlPriceView.setTextColor(ThemeUtils.resolveAttributeData(activity, typedResId));

            } else if (summaryInfo[5].contains("+")) {
                typedResId = R.attr.up_text_color;
                unrealizedPlPriceView.setTextColor(ThemeUtils.resolveAttributeData(activity, typedResId));

            } else if (summaryInfo[5].contains("-")) {
                typedResId = R.attr.down_text_color;
                unrealizedPlPriceView.setTextColor(ThemeUtils.resolveAttributeData(activity, typedResId));

            } else {
                typedResId = R.attr.unchange_text_color;
                unrealizedPlPriceView.setTextColor(ThemeUtils.resolveAttributeData(activity, typedResId));

            }

            // The amount and the rate always share the colour chosen above.
            unrealizedPlRateView.setTextColor(ThemeUtils.resolveAttributeData(activity, typedResId));
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing the array makes a later showSummary do nothing until the arguments are read
        // again.
        summaryInfo = null;
    }
}
