/*
 * Switches the trade screen to buy mode when the buy tab is clicked. It restyles both tab buttons
 * and both dividers from theme attributes and colors, shows the validity layout, sets the
 * fragment's action to 1, and then moves the price picker. All of its state lives on the shared
 * TradeFragment, so that fragment's views, price lists and stockInfo must be set up before a click
 * arrives. The picker prefers the row labelled best sell whose price equals
 * stockInfo.bestSellPrice, and falls back to the best buy price when no row carries that label.
 */
package app.fragment.handlers;

import android.view.View;

import app.date.ThemeUtils;
import com.zenrevo.mystock.R;
import com.zenrevo.mystock.fragment.TradeFragment;

public final class BuyTabClickListener implements View.OnClickListener {
    public final TradeFragment fragment;

    public BuyTabClickListener(TradeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {

        fragment.buyDivider.setVisibility(View.VISIBLE);
        fragment.buyButton.setBackgroundColor(ThemeUtils.resolveAttributeData(fragment.activity, R.attr.picker_center_layer));

        fragment.buyButton.setBackgroundResource(R.drawable.gradient_buy_tab);

        fragment.sellDivider.setBackgroundColor(ThemeUtils.resolveAttributeData(fragment.activity, R.attr.up_text_color));
        fragment.sellButton.setBackgroundColor(ThemeUtils.getColor2(fragment.activity, R.color.unselected));
        fragment.buyDivider.setBackgroundColor(ThemeUtils.resolveAttributeData(fragment.activity, R.attr.up_text_color));
        fragment.sellButton.setTextColor(ThemeUtils.getColor2(fragment.activity, R.color.white));
        fragment.validityLayout.setVisibility(View.VISIBLE);
        // 1 = buy
        fragment.action = 1;
        // The whole picker step is skipped when stockInfo, its best sell price or priceList is
        // null, which leaves the previous selection in place. priceLabelList is read at the same
        // index as priceList, so the two lists must be parallel and the label list must be at
        // least as long.
        if(fragment.stockInfo!=null && fragment.stockInfo.bestSellPrice!=null && fragment.priceList!=null) {
            boolean foundBestSell=false;
            for (int i = 0; i < fragment.priceList.size(); i++) {
                // A row matches only when both its price and its label agree, and the break keeps
                // the first such row. For example, prices [10, 11, 11] with labels [x, best sell,
                // best sell] and bestSellPrice 11 select index 1.
                if (fragment.priceList.get(i).equals(fragment.stockInfo.bestSellPrice) &&
                        fragment.priceLabelList.get(i).equals(fragment.getString(R.string.best_sell))) {
                    fragment.selectedPriceIndex = i;

                    fragment.pricePicker.setCurrentItem(i);
                    fragment.pickerPrefix.setText(((String) fragment.priceLabelList.get(fragment.selectedPriceIndex)));
                    foundBestSell=true;
                    break;
                }
            }
            if(!foundBestSell){
                for (int i = 0; i < fragment.priceList.size(); i++) {
                    if (fragment.priceList.get(i).equals(fragment.stockInfo.bestSellPrice) &&
                            fragment.priceLabelList.get(i).equals(fragment.getString(R.string.best_sell))) {
                        fragment.selectedPriceIndex = i;

                        fragment.pricePicker.setCurrentItem(i);
                        fragment.pickerPrefix.setText(((String) fragment.priceLabelList.get(fragment.selectedPriceIndex)));
                    }
                }
            }
            // When no label reads best sell, the index and picker move to the last row whose price
            // equals bestBuyPrice. The prefix text is left as it was, and nothing moves if no
            // price matches.
            if (!fragment.priceLabelList.contains(fragment.getString(R.string.best_sell))) {
                for (int i = 0; i < fragment.priceList.size(); i++) {
                    if (fragment.priceList.get(i).equals(fragment.stockInfo.bestBuyPrice)) {
                        fragment.selectedPriceIndex = i;
                        fragment.pricePicker.setCurrentItem(i);
                    }
                }
            }
        }
    }
}
