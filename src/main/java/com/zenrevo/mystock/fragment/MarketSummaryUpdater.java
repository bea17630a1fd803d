/*
 * Turns the fragment's raw market data, a map from numeric field codes to parallel lists, into one
 * QuoteData row per category, formatting the counts for display. The rows are built on whatever
 * thread runs this Runnable and are then handed to the UI thread, which creates the list adapter
 * on the first run and swaps its items on later runs. A tap on a row opens
 * MktSummaryDetailFragment for that row's field "6" value.
 */
package com.zenrevo.mystock.fragment;

import app.adapter.MarketSummaryAdapter;
import app.format.MessageBuilder;
import quote.QuoteData;

import java.util.ArrayList;

public final class MarketSummaryUpdater implements Runnable {
    public final MarketSummaryFragment fragment;

    public MarketSummaryUpdater(MarketSummaryFragment marketSummaryFrag) {
        this.fragment = marketSummaryFrag;
    }

    @Override
    public final void run() {
        // The list is built before the null checks. If categories is missing, an empty list is
        // still posted, but if marketData itself is null nothing is posted.
        final ArrayList result = new ArrayList();
        if (this.fragment.marketData != null) {

            ArrayList categories = (ArrayList) this.fragment.marketData.get("265");
            ArrayList stockIds = (ArrayList) this.fragment.marketData.get("6");
            ArrayList refs = (ArrayList) this.fragment.marketData.get("211");
            ArrayList lows = (ArrayList) this.fragment.marketData.get("221");

            ArrayList closingPrices = (ArrayList) this.fragment.marketData.get("222");
            ArrayList openPrices = (ArrayList) this.fragment.marketData.get("223");

            ArrayList lasts = (ArrayList) this.fragment.marketData.get("224");
            ArrayList buys = (ArrayList) this.fragment.marketData.get("214");
            ArrayList sells = (ArrayList) this.fragment.marketData.get("215");
            ArrayList sellSells = (ArrayList) this.fragment.marketData.get("217");
            ArrayList sellBuys = (ArrayList) this.fragment.marketData.get("216");
            ArrayList volumes = (ArrayList) this.fragment.marketData.get("219");

            if (categories != null) {
                // categories sets the row count; every other list must have at least as many
                // entries, or get(i) throws.
                for (int i = 0; i < categories.size(); i++) {

                    QuoteData mktData = new QuoteData();

                    // QuoteData.put takes the value first and the field code second.
                    mktData.put(String.valueOf(categories.get(i)), "265");
                    mktData.put(String.valueOf(stockIds.get(i)), "6");
                    mktData.put(String.valueOf(lows.get(i)), "221");
                    mktData.put(String.valueOf(refs.get(i)), "211");

                    // Field 222 is formatted with formatGrouped, but 223 is written with plain
                    // toString, so the two columns can look different for the same number.
                    mktData.put(MessageBuilder.NumberFormatter.formatGrouped((Integer) closingPrices.get(i)), "222");
                    mktData.put(((Integer) openPrices.get(i)).toString(), "223");
                    mktData.put(MessageBuilder.NumberFormatter.formatAbbreviated(0, String.valueOf(lasts.get(i))), "224");

                    mktData.put(MessageBuilder.NumberFormatter.formatGrouped((Integer) buys.get(i)), "214");
                    mktData.put(MessageBuilder.NumberFormatter.formatGrouped((Integer) sells.get(i)), "215");

                    mktData.put(MessageBuilder.NumberFormatter.formatGrouped((Integer) sellSells.get(i)), "217");
                    mktData.put(MessageBuilder.NumberFormatter.formatGrouped((Integer) sellBuys.get(i)), "216");
                    mktData.put(MessageBuilder.NumberFormatter.formatGrouped((Integer) volumes.get(i)), "219");

                    // The five counts 217, 216, 214, 215 and 219 are summed into the code
                    // "999888"; for example 10, 5, 20, 15 and 50 give 100, which is then passed
                    // through formatGrouped.
                    int totalSellSell = (int) sellSells.get(i);
                    totalSellSell += (int) sellBuys.get(i);
                    totalSellSell += (int) buys.get(i);
                    totalSellSell += (int) sells.get(i);
                    totalSellSell += (int) volumes.get(i);
                    mktData.put(MessageBuilder.NumberFormatter.formatGrouped(totalSellSell), "999888");

                    result.add(mktData);
                }

            }

            if (this.fragment.activity != null) {
                this.fragment.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter and its click callback are created only once; later runs
                        // reuse them and just replace items.
                        if (fragment.adapter == null) {
                            fragment.adapter = new MarketSummaryAdapter(
                                    fragment.activity,
                                    fragment.activity.getLayoutInflater(),
                                    result
                            );

                            fragment.marketList.setAdapter(fragment.adapter);

                            fragment.adapter.clickCallback = new MarketSummaryAdapter.SummaryClickCallback() {
                                public void onSummaryClick(int position, int type) {

                                    QuoteData mktData = (QuoteData) fragment.adapter.getItem(position);
                                    // The row's field "6" is parsed as an int, so a non-numeric
                                    // value there throws NumberFormatException on tap.
                                    MktSummaryDetailFragment detailFragment = MktSummaryDetailFragment.newInstance(
                                            Integer.parseInt(String.valueOf(mktData.get("6"))),
                                            type
                                    );
                                    fragment.activity.showFragment(detailFragment, -1, false);
                                    // fragment.tabs is indexed by the row position, so it needs an
                                    // entry for every row shown.
                                    detailFragment.titleText = fragment.tabs[position];
                                }
                            };
                        } else {
                            fragment.adapter.items = result;
                            fragment.adapter.notifyDataSetChanged();
                        }

                    }
                });
            }
        }
    }
}
