/*
 * Binds portfolio rows, each a String array of columns, to list item views, reusing inflated views
 * through a holder kept in the view tag. setRows replaces the row list, and getView reads one row
 * by position, fills six text views and picks their colors from theme attributes. The lastPrices
 * map persists across getView calls, so a change in a row's price can trigger a slide-down
 * animation. Later color checks in getView override earlier ones, so their order decides the final
 * color.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.fragment.PortfoliosFragment;

import api.network.ApiHelper;
import app.date.ThemeUtils;
import app.format.MessageBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class PortfolioAdapter extends BaseAdapter {
    public Context context;
    /**
     * Maps a row's column 8 key to the last price string recorded for it; setRows leaves it
     * untouched, so entries carry over when rows are replaced.
     */
    public HashMap lastPrices = new HashMap();
    /**
     * Null until setRows first runs, so setRows must be called before the list asks for getCount.
     */
    public ArrayList rows;
    /**
     * Cached view lookups for one inflated item, stored in the item's tag so findViewById runs
     * only when a view is first inflated.
     */
    public final class PortfolioHolder {
        public TextView avgPriceView;
        public TextView lastPriceView;
        public TextView nameView;
        public TextView qtyView;
        public TextView uplPriceView;
        public TextView uplRateView;
    }

    public PortfolioAdapter(FragmentActivity fragmentActivity) {
        this.context = fragmentActivity;
    }

    /**
     * Copies the given rows into the adapter's own list, reusing that list after the first call,
     * so later changes to the caller's list are not seen.
     */
    public final void setRows(List<String[]> list) {
        ArrayList arrayList = this.rows;
        if (arrayList == null) {
            this.rows = new ArrayList();
        } else {
            arrayList.clear();
        }
        this.rows.addAll(list);
    }

    public final int getCount() {
        return this.rows.size();
    }

    public final Object getItem(int i) {
        return null;
    }

    public final long getItemId(int i) {
        return 0;
    }

    public final View getView(int i, View view, ViewGroup viewGroup) {
        View itemView;
        PortfolioHolder portfolioHolder;
        // Columns read: 0 name, 1 average price, 2 quantity, 3 last price, 4 and 5 upl price and
        // rate, 6 color level, 8 map key, 9 fallback price, 10 code checked by ApiHelper, 11
        // reference price for the price color.
        String[] strArr = (String[]) this.rows.get(i);
        int defaultValue = PortfoliosFragment.DEFAULT_VALUE;
        // A null view means there is nothing to recycle, so a new item is inflated and its views
        // cached; otherwise the holder comes from the tag.
        if (view == null) {
            itemView = LayoutInflater.from(this.context).inflate(R.layout.portfolios_list_item, viewGroup, false);
            portfolioHolder = new PortfolioHolder();
            portfolioHolder.nameView = (TextView) itemView.findViewById(R.id.portfolios_list_item_name);
            portfolioHolder.avgPriceView = (TextView) itemView.findViewById(R.id.avg_price);
            portfolioHolder.qtyView = (TextView) itemView.findViewById(R.id.qty_on_hand);
            portfolioHolder.lastPriceView = (TextView) itemView.findViewById(R.id.last_price);
            portfolioHolder.uplPriceView = (TextView) itemView.findViewById(R.id.portfolio_list_item_upl_price);
            portfolioHolder.uplRateView = (TextView) itemView.findViewById(R.id.portfolio_list_item_upl_rate);
            itemView.setTag(portfolioHolder);
        } else {
            portfolioHolder = (PortfolioHolder) view.getTag();
            itemView = view;
        }
        portfolioHolder.nameView.setText(strArr[0]);
        // A null or empty column 6 gets the suspended color; otherwise it must be an integer
        // string, parsed as the level passed to ThemeUtils.
        if (strArr[6] == null || strArr[6].equals("")) {
            portfolioHolder.nameView.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.supended_text_color));
        } else {
            portfolioHolder.nameView.setTextColor(ThemeUtils.getTextColorForLevel(this.context, Integer.parseInt(strArr[6])));
        }
        portfolioHolder.avgPriceView.setText(strArr[1]);
        portfolioHolder.qtyView.setText(MessageBuilder.NumberFormatter.formatGroupedString(strArr[2]));
        // Remember the last shown price per row key and animate when it changes
        if (this.lastPrices.get(strArr[8]) == null || ((String) this.lastPrices.get(strArr[8])).length() <= 0) {
            // First sighting of a key, or an empty stored value: record column 3, or column 9 when
            // column 3 is empty or exactly "0.000", without animating.
            this.lastPrices.put(strArr[8], (strArr[3].equals("") || strArr[3].equals("0.000")) ? strArr[9] : strArr[3]);
        } else {
            String str = (String) this.lastPrices.get(strArr[8]);
            // Animates only when column 3 is present, is not "0.000" and differs numerically from
            // the stored value; e.g. stored "12.500" and new "12.600" updates the map and
            // animates, while "12.50" parses equal and does nothing.
            if (!(strArr[3].equals("") || strArr[3].equals("0.000") || Float.parseFloat(str) == Float.parseFloat(strArr[3]))) {
                this.lastPrices.put(strArr[8], strArr[3]);
                Animation loadAnimation = AnimationUtils.loadAnimation(this.context, R.anim.anim_slide_down);
                loadAnimation.setDuration(500);
                portfolioHolder.lastPriceView.startAnimation(loadAnimation);
            }
        }
        // An empty column 3 shows column 9; a zero price such as "0.000" is swapped for column 9
        // further down.
        if (strArr[3].equals("")) {
            portfolioHolder.lastPriceView.setText(strArr[9]);
        } else {
            portfolioHolder.lastPriceView.setText(strArr[3]);
        }
        portfolioHolder.uplPriceView.setText(strArr[4]);
        portfolioHolder.uplRateView.setText(strArr[5]);
        // The sign character in the rate text picks the color, and "+" is tested first, so text
        // holding both signs counts as up.
        if (strArr[5].contains("+")) {
            portfolioHolder.uplPriceView.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.up_text_color));
            portfolioHolder.uplRateView.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.up_text_color));
        } else if (strArr[5].contains("-")) {
            portfolioHolder.uplPriceView.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.down_text_color));
            portfolioHolder.uplRateView.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.down_text_color));
        } else {
            portfolioHolder.uplPriceView.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.unchange_text_color));
            portfolioHolder.uplRateView.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.unchange_text_color));
        }
        // A zero or empty upl price overrides the sign-based result with zero text and the
        // unchanged color.
        if (strArr[4].equals("0") || strArr[4].equals("")) {
            portfolioHolder.uplPriceView.setText("0.00");
            portfolioHolder.uplRateView.setText("0.00%");
            portfolioHolder.uplPriceView.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.unchange_text_color));
            portfolioHolder.uplRateView.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.unchange_text_color));
        }
        // Runs after the level color, so a known code in column 10 always leaves the name in the
        // suspended color.
        if (ApiHelper.isKnownCode(strArr[10])) {
            portfolioHolder.nameView.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.supended_text_color));
        }
        // A nonzero column 3 is compared with column 11, e.g. 10.5 against 10.0 gives the up
        // color; when column 11 is empty this step sets no color. A zero or empty price shows
        // column 9 when present, in the unchanged color.
        if (!strArr[3].equals("")) {
            if (Double.parseDouble(strArr[3]) != 0.0d) {
                if (!(strArr[3] == null || strArr[3].length() <= 0 || strArr[11] == null || strArr[11].length() <= 0)) {
                    if (Double.parseDouble(strArr[3]) == Double.parseDouble(strArr[11])) {
                        portfolioHolder.lastPriceView.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.unchange_text_color));
                    } else if (Double.parseDouble(strArr[3]) > Double.parseDouble(strArr[11])) {
                        portfolioHolder.lastPriceView.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.up_text_color));
                    } else {
                        portfolioHolder.lastPriceView.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.down_text_color));
                    }
                }
            } else {
                if (!(strArr[9] == null || strArr[9].equals(""))) {
                    portfolioHolder.lastPriceView.setText(strArr[9]);
                }
                portfolioHolder.lastPriceView.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.unchange_text_color));
            }
        } else {
            if (!(strArr[9] == null || strArr[9].equals(""))) {
                portfolioHolder.lastPriceView.setText(strArr[9]);
            }
            portfolioHolder.lastPriceView.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.unchange_text_color));
        }
        // A quantity of zero forces the unchanged price color over everything above; column 2 must
        // parse as an int.
        if (Integer.parseInt(strArr[2]) == 0) {
            portfolioHolder.lastPriceView.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.unchange_text_color));
        }
        return itemView;
    }
}
