/*
 * Backs the small list inside each dashboard widget, holding rows as String arrays whose columns
 * mean different things depending on the type tag at index 4 (favorite, vieworders or portfolio).
 * Rows arrive through setRows, replaceRows or mergeRows, and each of these ends with
 * notifyDataSetChanged. getView binds the columns to three text cells and colours them. For
 * favourite rows it remembers the last price shown per key in lastPrices. When a later binding
 * brings a different price, it plays a cached slide animation and calls the DataChangeListener.
 */
package app.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrevo.mystock.R;

import api.network.ApiHelper;
import app.date.ThemeUtils;
import app.format.MessageBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public final class QuoteListAdapter extends BaseAdapter {

    /**
     * Caches the three text cells of a row view so findViewById runs only when a row is inflated,
     * not when it is recycled.
     */
    public static final class RowHolder {
        public TextView nameText;
        public TextView priceText;
        public TextView changeText;
    }

    /**
     * Orders rows by column 0, the name, ignoring case; a row with a null name throws.
     */
    public static final class NameComparator implements Comparator<String[]> {
        @Override
        public int compare(String[] lhs, String[] rhs) {
            return lhs[0].compareToIgnoreCase(rhs[0]);
        }
    }

    public ArrayList<String[]> rows;
    public Context context;
    public LayoutInflater inflater;
    public DataChangeListener listener;
    /**
     * lastPrices maps the key in column 6 to the price string last shown; animations maps the same
     * key to one Animation reused for every change of that row.
     */
    public HashMap lastPrices;
    public HashMap animations;

    public interface DataChangeListener {
        void onDataChanged();
    }

    public QuoteListAdapter(LayoutInflater inflater, Context context, DataChangeListener listener) {
        this.inflater = inflater;
        this.context = context;
        this.listener = listener;
        this.lastPrices = new HashMap();
        this.animations = new HashMap();
    }

    /**
     * A null list leaves the current rows as they are but still triggers a redraw; otherwise the
     * content becomes the given list's elements.
     */
    public void setRows(List<String[]> data) {
        if (data != null) {
            if (this.rows != null) {
                this.rows.clear();
            } else {
                this.rows = new ArrayList<String[]>();
            }
            this.rows.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike setRows there is no null check, so a null list throws at addAll.
     */
    public void replaceRows(List<String[]> data) {
        if (this.rows != null) {
            this.rows.clear();
        } else {
            this.rows = new ArrayList<String[]>();
        }
        this.rows.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Upserts incoming rows by the key in column 6, then sorts by name and keeps at most five; a
     * null incoming list only redraws.
     */
    public void mergeRows(List<String[]> incoming) {
        if (rows != null) {
            if (incoming != null) {
                for (int r = 0; r < incoming.size(); r++) {
                    String[] incomingRow = incoming.get(r);
                    boolean richNews = false;
                    int idx = 0;
                    // Rows with the same key (index 6) are replaced in place.
                    while (idx < rows.size()) {
                        String[] existing = rows.get(idx);
                        if (incomingRow[6].equals(existing[6])) {
                            rows.set(idx, incomingRow);
                            richNews = true;
                        }
                        idx++;
                    }
                    if (!richNews) {
                        rows.add(incomingRow);
                    }
                }
                // Sorting comes before the trim, so the alphabetically first five names survive;
                // for example, seven rows lose the two last after sorting.
                Collections.sort(rows, new NameComparator());
                // Keep at most five rows.
                if (rows.size() > 5) {
                    int excess = rows.size() - 5;
                    for (int idx = 0; idx < excess; idx += 1) {
                        rows.remove(rows.size() - 1);
                    }
                }
            }
        } else if (incoming != null) {
            rows = new ArrayList<String[]>();
            rows.addAll(incoming);
            if (rows.size() > 5) {
                int excess = rows.size() - 5;
                for (int idx = 0; idx < excess; idx += 1) {
                    rows.remove(rows.size() - 1);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // rows stays null until a setter runs with data, and until then the count is 0.
        int count = 0;
        if (rows != null) {
            count = this.rows.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView;
        RowHolder holder;
        if (view == null) {
            rowView = inflater.inflate(R.layout.widget_item, parent, false);

            holder = new RowHolder();
            holder.nameText = (TextView) rowView.findViewById(R.id.h1row1);
            holder.priceText = (TextView) rowView.findViewById(R.id.h2row1);
            holder.changeText = (TextView) rowView.findViewById(R.id.h3row1);

            rowView.setTag(holder);
        } else {
            rowView = view;
            holder = (RowHolder) rowView.getTag();
        }

        String[] rowData = (String[]) rows.get(position);
        // Favourite columns: 0 name, 1 colour level as int, 2 last price, 3 change, 5 signed int
        // for direction, 6 key, 7 code checked by ApiHelper.isKnownCode, 8 fallback price used
        // when column 2 is "0.000".
        if (rowData[4].equals(this.context.getString(R.string.type_favorite))) {
            holder.nameText.setText(rowData[0]);

            // Animate the price cells when the last price differs from the one shown before.
            if(lastPrices.get(rowData[6]) != null) {
                if(Float.parseFloat(rowData[2]) != Float.parseFloat((String) lastPrices.get(rowData[6]))) {
                    // The new price is stored before the listener is called, so the redraw the
                    // listener triggers finds equal prices and does not animate again.
                    lastPrices.put(rowData[6], rowData[2]);
                    if(listener != null)
                        listener.onDataChanged();
                    Animation anim = null;
                    if(animations.get(rowData[6]) != null) {
                        anim = (Animation) animations.get(rowData[6]);
                    } else {
                        anim = AnimationUtils.loadAnimation(context, R.anim.anim_slide_down);
                        anim.setDuration(500);
                        animations.put(rowData[6], anim);
                    }
                    holder.priceText.startAnimation(anim);
                    holder.changeText.startAnimation(anim);

                    holder.priceText.setText(rowData[2]);
                    holder.changeText.setText(rowData[3]);
                } else {
                    holder.priceText.setText(rowData[2]);
                    holder.changeText.setText(rowData[3]);
                }
            } else {
                lastPrices.put(rowData[6], rowData[2]);
                holder.priceText.setText(rowData[2]);
                holder.changeText.setText(rowData[3]);
            }

            holder.nameText.setTextColor(ThemeUtils.getTextColorForLevel(context, Integer.parseInt(rowData[1])));

            // A known code overrides the level colour set just above, so this step must come after
            // it.
            if(ApiHelper.isKnownCode(rowData[7])) {
                holder.nameText.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.supended_text_color));
            }

            // A price of exactly "0.000" shows column 8 instead, or "-" when that is also "0.000",
            // with neutral colours; other prices are coloured by the sign of column 5.
            if (!((String) rowData[2]).equals("0.000")) {
                if (Integer.parseInt(rowData[5]) < 0) {
                    holder.priceText.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.down_text_color));
                    holder.changeText.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.down_text_color));
                } else if (Integer.parseInt(rowData[5]) > 0) {
                    holder.priceText.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.up_text_color));
                    holder.changeText.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.up_text_color));
                } else {
                    holder.priceText.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.unchange_text_color));
                    holder.changeText.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.unchange_text_color));
                }
            } else {
                if (!rowData[8].equals("0.000")) {
                    holder.priceText.setText(rowData[8]);
                } else {
                    holder.priceText.setText("-");
                }
                holder.priceText.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.unchange_text_color));
                holder.changeText.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.unchange_text_color));
                holder.changeText.setText("-");
            }
            // Any change cell showing "-" is forced to the neutral colour, over the sign-based
            // colour.
            if (holder.changeText.getText().equals("-")) {
                holder.changeText.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.unchange_text_color));
            }
        } else if (rowData[4].equals(this.context.getString(R.string.type_vieworders))) {
            holder.nameText.setText(rowData[0]);
            // Order rows carry a quantity in column 2, which is shown with grouping; column 1 must
            // parse as an int.
            String formated = MessageBuilder.NumberFormatter.formatGroupedString(rowData[2]);
            holder.priceText.setText(formated);
            holder.changeText.setText(rowData[3]);

            holder.nameText.setTextColor(ThemeUtils.getTextColorForLevel(context, Integer.parseInt(rowData[1])));
        } else if (rowData[4].equals(this.context.getString(R.string.type_portfolio))) {
            holder.nameText.setText(rowData[0]);
            holder.priceText.setText(rowData[2]);
            holder.changeText.setText(rowData[3]);

            // In portfolio rows an empty column 1 means no level and is shown in the suspended
            // colour; column 6 holds a code here, checked only when non-empty.
            if(!rowData[1].equals("")) {
                holder.nameText.setTextColor(ThemeUtils.getTextColorForLevel(context, Integer.parseInt(rowData[1])));
            } else {
                holder.nameText.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.supended_text_color));
            }

            if(!rowData[6].equals("")) {
                if (ApiHelper.isKnownCode(rowData[6])) {
                    holder.nameText.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.supended_text_color));
                }
            }

            // Colour follows the text of column 3: any "-" is down; a leading 0 with no digit 1 to
            // 9, such as "0.00", is unchanged; anything else, such as "0.50" or "12", is up.
            // Without a "-", the first character must be a digit or parseInt throws.
            if ((rowData[3] != null) && !(rowData[3].equals(""))) {
                if ((rowData[3].contains("-")) || ((Integer.parseInt(rowData[3].substring(0, 1)) == 0) && !rowData[3].matches(".*[1-9].*"))){
                    if (rowData[3].contains("-")) {
                        holder.changeText.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.down_text_color));
                    } else {
                        holder.changeText.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.unchange_text_color));
                    }
                } else {
                    holder.changeText.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.up_text_color));
                }
            }
        }

        return rowView;
    }
}
