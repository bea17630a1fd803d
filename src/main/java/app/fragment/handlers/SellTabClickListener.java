/*
 * Switches the trade screen to sell mode. It restyles the tabs with the down-text colors and the
 * sell gradient, sets the fragment's action to 2, and then moves the price picker toward
 * stockInfo.bestBuyPrice. It shares all its state with TradeFragment and mirrors the buy tab
 * listener with the best-buy and best-sell roles swapped.
 */
package app.fragment.handlers;

import android.view.View;

import app.date.ThemeUtils;
import com.zenrevo.mystock.R;
import com.zenrevo.mystock.fragment.TradeFragment;

public final class SellTabClickListener implements View.OnClickListener {
    public final TradeFragment fragment;

    public SellTabClickListener(TradeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.buyButton.setBackgroundColor(ThemeUtils.getColor2(fragment.activity, R.color.unselected));
        fragment.sellDivider.setVisibility(View.VISIBLE);
        fragment.sellDivider.setBackgroundColor(ThemeUtils.resolveAttributeData(fragment.activity, R.attr.down_text_color));
        fragment.buyDivider.setBackgroundColor(ThemeUtils.resolveAttributeData(fragment.activity, R.attr.down_text_color));

        fragment.sellButton.setBackgroundResource(R.drawable.gradient_sell_tab);

        fragment.buyButton.setTextColor(ThemeUtils.getColor2(fragment.activity, R.color.white));
        // 2 = sell
        fragment.action = 2;
        // The picker step is skipped entirely when stockInfo, its best buy price or priceList is
        // null. priceLabelList is indexed in step with priceList and must be at least as long.
        if(fragment.stockInfo!=null && fragment.stockInfo.bestBuyPrice!=null && fragment.priceList!=null) {

            boolean foundBestBuy=false;
            // This scan has no break, so when several rows carry both the best buy label and
            // price, the last one ends up selected and its label is shown in the prefix.
            for (int i = 0; i < fragment.priceList.size(); i++) {
                if (fragment.priceList.get(i).equals(fragment.stockInfo.bestBuyPrice) &&
                        fragment.priceLabelList.get(i).equals(fragment.getString(R.string.best_buy))) {
                    fragment.selectedPriceIndex = i;

                    fragment.pricePicker.setCurrentItem(i);
                    fragment.pickerPrefix.setText(((String) fragment.priceLabelList.get(fragment.selectedPriceIndex)));
                    foundBestBuy=true;
                }
            }
            if(!foundBestBuy){
                for (int i = 0; i < fragment.priceList.size(); i++) {
                    if (fragment.priceList.get(i).equals(fragment.stockInfo.bestBuyPrice) &&
                            fragment.priceLabelList.get(i).equals(fragment.getString(R.string.best_buy))) {
                        fragment.selectedPriceIndex = i;

                        fragment.pricePicker.setCurrentItem(i);
                        fragment.pickerPrefix.setText(((String) fragment.priceLabelList.get(fragment.selectedPriceIndex)));
                    }
                }
            }
            // Without any best buy label, the index and picker go to the last row priced at
            // bestSellPrice, and the prefix text is left unchanged.
            if (!fragment.priceLabelList.contains(fragment.getString(R.string.best_buy))) {
                for (int i = 0; i < fragment.priceList.size(); i++) {
                    if (fragment.priceList.get(i).equals(fragment.stockInfo.bestSellPrice)) {
                        fragment.selectedPriceIndex = i;
                        fragment.pricePicker.setCurrentItem(i);
                    }
                }
            }
        }
    }
}
