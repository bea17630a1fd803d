/*
 * Shows the market summary screen: a sector list, plus a headline price line taken from the
 * selected quote whose "264" value is "FBM KLCI". updateMarketSummary writes the price from field
 * "28" and the change against field "24", and colours both by the sign of the change. It animates
 * both labels when the price has moved since the previous call, then starts a MarketSummaryUpdater
 * thread. It runs once from onCreateView when the activity has a quoteManager, and it keeps
 * lastPriceValue between calls to detect price moves.
 */
package com.zenrevo.mystock.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrevo.mystock.R;

import app.adapter.MarketSummaryAdapter;
import app.date.ThemeUtils;
import app.format.MessageBuilder;
import app.fragment.handlers.SectorClickListener;
import quote.QuoteData;

public class MarketSummaryFragment extends BaseFragment {

    public TextView priceText;
    public TextView priceStatText;
    public ListView marketList;
    public QuoteData marketData;
    /**
     * Formatted price from the previous update. It is null until the first update, so the first
     * update stores the price without animating.
     */
    public String lastPriceValue;
    public String[] tabs = new String[]{
            "All",
            "Main",
            "Ace",
            "Leap"
    };
    public MarketSummaryAdapter adapter;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_market_summary_main, container, false);
        marketList = (ListView) rootView.findViewById(R.id.marketList);
        marketList.setOnItemClickListener(new SectorClickListener(this));
        priceText = (TextView) rootView.findViewById(R.id.price);
        priceStatText = (TextView) rootView.findViewById(R.id.priceStat);

        // Without a quoteManager the screen stays empty until updateMarketSummary is called.
        if (activity.quoteManager != null) {
            updateMarketSummary(activity.quoteManager.selectedItem);
        }
        return rootView;
    }

    @Override
    public final void onRetryRequested(int number) {
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter and drops the data, activity and session references.
        marketData = null;
        adapter = null;
        marketList.setAdapter(null);
        activity = null;
        userSession = null;
    }

    /**
     * Does nothing unless the fragment is added; a null summary sends the activity back instead.
     */
    public final void updateMarketSummary(QuoteData marketSummary) {
        if (isAdded()) {
            if (marketSummary != null) {
                this.marketData = marketSummary;
                activity.quoteManager.getSelectedItems();
                for (QuoteData quoteData : activity.quoteManager.getSelectedItems()) {
                    if (quoteData.getString("264").equals("FBM KLCI")) {
                        // The prices are compared as floats, so "1.50" and "1.5" count as equal.
                        // Only a real change replaces lastPriceValue and plays the 500 ms
                        // slide-down on both labels.
                        if (lastPriceValue == null) {
                            lastPriceValue = MessageBuilder.DecimalFormatter.formatCurrency((int) quoteData.get("28"));
                        } else {
                            String priceValue = MessageBuilder.DecimalFormatter.formatCurrency((int) quoteData.get("28"));
                            if (Float.parseFloat(lastPriceValue) != Float.parseFloat(priceValue)) {
                                lastPriceValue = priceValue;
                                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_slide_down);
                                animation.setDuration(500);
                                priceText.startAnimation(animation);
                                priceStatText.startAnimation(animation);
                            }
                        }
                        priceText.setText(MessageBuilder.DecimalFormatter.formatCurrency((int) quoteData.get("28")));
                        // When "28" is 0, the label shows the formatted "24" value instead and the
                        // change shows "-". For example, 28 = 0 and 24 = 1500 displays 1500
                        // formatted, with "-".
                        if ((int) quoteData.get("28") == 0) {
                            priceText.setText(MessageBuilder.DecimalFormatter.formatCurrency((int) quoteData.get("24")));
                            priceStatText.setText("-");
                        } else {
                            priceStatText.setText(MessageBuilder.DecimalFormatter.formatSignedDifference((int) quoteData.get("28"), (int) quoteData.get("24")));
                            // A zero change formatted as "0.000" is also shown as "-", which sends
                            // it to the unchanged colour below.
                            if (priceStatText.getText().equals("0.000")) {
                                priceStatText.setText("-");
                            }
                        }

                        // Any text other than "-" must parse as a number here. Below zero uses
                        // down_text_color, above zero uses up_text_color, and exactly zero or "-"
                        // uses unchange_text_color.
                        if (!priceStatText.getText().equals("-")) {
                            if (Double.parseDouble(priceStatText.getText().toString()) < 0) {
                                priceText.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.down_text_color));
                                priceStatText.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.down_text_color));
                            } else if (Double.parseDouble(priceStatText.getText().toString()) > 0) {
                                priceText.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.up_text_color));
                                priceStatText.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.up_text_color));
                            } else {
                                priceText.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.unchange_text_color));
                                priceStatText.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.unchange_text_color));
                            }
                        } else {
                            priceText.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.unchange_text_color));
                            priceStatText.setTextColor(ThemeUtils.resolveAttributeData(activity, R.attr.unchange_text_color));
                        }
                    }
                }

                // Start a new thread
                Thread thread = new Thread(new MarketSummaryUpdater(this));
                // A new thread is started on every non-null update, even when no "FBM KLCI" quote
                // was found.
                thread.start();
            } else {
                activity.onBackPressed();
            }
        }
    }
}
