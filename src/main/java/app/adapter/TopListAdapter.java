/*
 * Binds up to 30 ranked rows in a list from maps whose values are String arrays under the keys
 * "H1", "H1I", "H2", "H2I", "H3" and "HM". Each row shows a rank, two name lines, two price lines
 * and two volume lines. Text colours come from theme attributes through ThemeUtils. The type flags
 * in "H1I" and "H2I" choose the colouring rules. lastValues remembers the top price last shown for
 * each row key, so that a changed value slides the price cells; setData resets it.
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

import com.zenrevo.mystock.MainActivity;
import com.zenrevo.mystock.R;

import api.network.ApiHelper;
import app.date.ThemeUtils;
import app.format.MessageBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TopListAdapter extends BaseAdapter {
    public Context context;
    /**
     * Holds the holder bound most recently; the animation listener in getView reads this field
     * when the animation ends, not the holder of the row that started it.
     */
    public ViewHolder holder;
    /**
     * Maps row3[2], the third "HM" value, to the h2[0] text last shown for that row.
     */
    public HashMap lastValues;
    /**
     * Null until setData is called, in which case getCount reports zero rows.
     */
    public List<Map<String, String[]>> items;

    public TopListAdapter(MainActivity context) {
        this.context = context;
        this.lastValues = new HashMap();
    }

    /**
     * Keeps the given list itself rather than a copy, and forgets every remembered price so the
     * next bind starts no animations.
     */
    public final void setData(ArrayList data) {
        if (this.lastValues.size() > 0) {
            this.lastValues.clear();
        }
        this.items = data;
    }

    public final int getCount() {
        int count = 0;
        if (this.items != null) {
            count = this.items.size();
        }
        return count;
    }

    public final Object getItem(int position) {
        return null;
    }

    public final long getItemId(int id) {
        return 0;
    }

    public final View getView(int position, View view, ViewGroup container) {
        // New views get their holder stored as the tag; recycled views reuse the tagged holder.
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.top_list_item, container, false);
            this.holder = new ViewHolder(view);
            view.setTag(this.holder);
        } else {
            this.holder = (TopListAdapter.ViewHolder) view.getTag();
        }
        // Rows at position 30 and beyond are returned without binding, so they keep whatever the
        // view last showed.
        if (position >= 30) {
            return view;
        }
        holder.rank.setText("0");
        // Every key read below must be present with enough elements, since each array is indexed
        // without checks.
        Map data = this.items.get(position);
        String[] h1 = (String[]) data.get("H1");
        String[] h1type = (String[]) data.get("H1I");
        String[] h2 = (String[]) data.get("H2");
        String[] h3 = (String[]) data.get("H3");
        String[] h2type = (String[]) data.get("H2I");
        String[] row3 = (String[]) data.get("HM");
        holder.nameTop.setText(h1[0]);
        holder.nameBottom.setText(h1[1]);
        // The rank is one-based; for example, position 0 shows "1.".
        holder.rank.setText((position + 1) + ".");
        // row3[0] must be an integer level; it picks the default colour for both name lines.
        holder.nameTop.setTextColor(ThemeUtils.getTextColorForLevel(this.context, Integer.parseInt(row3[0])));
        holder.nameBottom.setTextColor(ThemeUtils.getTextColorForLevel(this.context, Integer.parseInt(row3[0])));
        // A three-element h1 whose third value ApiHelper.isKnownCode accepts overrides the level
        // colour with supended_text_color.
        if (h1.length == 3 && ApiHelper.isKnownCode(h1[2])) {
            holder.nameTop.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.supended_text_color));
            holder.nameBottom.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.supended_text_color));
        }
        // Applied after the previous overrides, so an "H1I" of "2" always leaves the bottom name
        // in vol_text_color.
        if (h1type[0].equals("2")) {
            holder.nameBottom.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.vol_text_color));
        }
        // Prices are compared as floats, so "10.5" then "10.50" counts as no change: nothing
        // animates and the stored text stays "10.5". The first sight of a key only stores its
        // price.
        if (h2type[0].equals("1")) {
            if (this.lastValues.get(row3[2]) == null) {
                this.lastValues.put(row3[2], h2[0]);
            } else if (Float.parseFloat(h2[0]) != Float.parseFloat((String) this.lastValues.get(row3[2]))) {
                // Animate the price cells when the value changed since the last refresh
                this.lastValues.put(row3[2], h2[0]);
                // One Animation instance drives both price cells, and the duration is set to 500
                // ms here.
                Animation slideDown = AnimationUtils.loadAnimation(this.context, R.anim.anim_slide_down);
                slideDown.setDuration(500);
                slideDown.setAnimationListener(new Animation.AnimationListener() {
                    public final void onAnimationEnd(Animation animation) {
                        holder.priceTop.clearAnimation();
                        holder.priceBottom.clearAnimation();
                    }

                    public final void onAnimationRepeat(Animation animation) {
                    }

                    public final void onAnimationStart(Animation animation) {
                    }
                });
                holder.priceTop.startAnimation(slideDown);
                holder.priceBottom.startAnimation(slideDown);
            }
            holder.priceTop.setText(h2[0]);
            holder.priceBottom.setText(h2[1]);
        } else {
            holder.priceTop.setText(h2[0]);
            holder.priceBottom.setText(h2[1]);
        }
        holder.volumeTop.setText(h3[0]);
        holder.volumeBottom.setText(h3[1]);
        if (h2type[0].equals("1")) {
            // A lone "-" is not treated as a fall, because the down branch needs more than one
            // character.
            if (h2[1].contains("+")) {
                holder.priceTop.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.up_text_color));
                holder.priceBottom.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.up_text_color));
            } else if (h2[1].contains("-") && h2[1].length() > 1) {
                holder.priceTop.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.down_text_color));
                holder.priceBottom.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.down_text_color));
            } else {
                holder.priceTop.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.unchange_text_color));
                holder.priceBottom.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.unchange_text_color));
            }
            // h3[2] of "B" colours the top volume up, "S" down, and any other value
            // ace_text_color.
            if (String.valueOf(h3[2]).equals("B")) {
                holder.volumeTop.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.up_text_color));
            } else if (String.valueOf(h3[2]).equals("S")) {
                holder.volumeTop.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.down_text_color));
            } else {
                holder.volumeTop.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.ace_text_color));
            }
            // h3[1] up to the first '%' must be an integer: "62%" gives 62 and the up colour,
            // "30%" the down colour, and "0%" or a negative value non_selected_color_light.
            int number = Integer.parseInt(h3[1].split("%")[0]);
            if (number >= 51) {
                holder.volumeBottom.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.up_text_color));
            } else if (number <= 0 || number >= 51) {
                holder.volumeBottom.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.non_selected_color_light));
            } else {
                holder.volumeBottom.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.down_text_color));
            }
        } else if (h2type[0].equals("2")) {
            // The reference comes from row3[1] formatted by formatThousands, and the formatted
            // text must parse as a double.
            double floor = Double.parseDouble(MessageBuilder.NumberFormatter.
                    formatThousands(Integer.parseInt(row3[1])));
            double top = Double.parseDouble(h2[0]);
            double bottom = Double.parseDouble(h2[1]);
            // A price of zero is shown as unchanged rather than down; for example, top 0 against
            // floor 12.3 falls to the last branch.
            if (top > floor) {
                holder.priceTop.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.up_text_color));
            } else if (top < floor && top != 0) {
                holder.priceTop.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.down_text_color));
            } else {
                holder.priceTop.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.unchange_text_color));
            }
            if (bottom > floor) {
                holder.priceBottom.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.up_text_color));
            } else if (bottom < floor && bottom != 0) {
                holder.priceBottom.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.down_text_color));
            } else {
                holder.priceBottom.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.unchange_text_color));
            }
            // In this mode both volume lines keep the fixed volume colour whatever their values.
            holder.volumeTop.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.vol_text_color));
            holder.volumeBottom.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.vol_text_color));
        }
        return view;
    }

    public final class ViewHolder {
        public TextView nameTop;
        public TextView nameBottom;
        public TextView priceTop;
        public TextView priceBottom;
        public TextView volumeTop;
        public TextView volumeBottom;
        public TextView rank;

        public ViewHolder(View v) {
            this.nameTop = (TextView) v.findViewById(R.id.h1row1);
            this.nameBottom = (TextView) v.findViewById(R.id.h1row2);
            this.priceTop = (TextView) v.findViewById(R.id.h2row1);
            this.priceBottom = (TextView) v.findViewById(R.id.h2row2);
            this.volumeTop = (TextView) v.findViewById(R.id.h3row1);
            this.volumeBottom = (TextView) v.findViewById(R.id.h3row2);
            this.rank = (TextView) v.findViewById(R.id.no);
        }
    }
}
