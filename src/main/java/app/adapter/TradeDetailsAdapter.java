/*
 * Renders rows of trade details from String arrays, with the mode field choosing the column
 * formats and colour rules. Modes 3 and 4 read the list backwards. Mode 1 abbreviates the percent
 * column and colours prices against lastPrice. Mode 2 parses item[2] as a percentage and
 * abbreviates item[1]. Modes 0, 3 and 4 colour item[1] against lastPrice and the volume by the
 * item[4] flag. Colours come from theme attributes resolved through ThemeUtils with each row
 * view's context.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.date.ThemeUtils;
import app.format.MessageBuilder;

import com.zenrevo.mystock.R;

import java.util.ArrayList;
import java.util.List;

public final class TradeDetailsAdapter extends BaseAdapter {
  public ArrayList items;
  /**
   * Values 0 to 4 have their own rules; any other value takes the same column handling as mode 2,
   * but without its percentage and change colouring.
   */
  public int mode;
  /**
   * May be null until set. Mode 1 defaults it to "0.00", but modes 0, 3 and 4 parse it and need it
   * set before they run.
   */
  public String lastPrice;
  public LayoutInflater inflater;

  public TradeDetailsAdapter(LayoutInflater inf) {
    inflater = inf;
  }

  /**
   * Empties the list in place without notifying observers; a null or already empty list is left
   * alone.
   */
  public final void clear() {
    if (items != null && items.size() > 0) {
      items.clear();
    }
  }

  /**
   * A null argument is ignored. Otherwise the elements are copied into a list owned by the
   * adapter, reusing the current list when it has rows.
   */
  public final void setItems(List<String[]> items) {
    if (items != null) {
      if (this.items != null && this.items.size() > 0) {
        this.items.clear();
      } else {
        this.items = new ArrayList();
      }
      this.items.addAll(items);
    }
  }

  public final int getCount() {
    int count = 0;
    if (items != null) {
      count = items.size();
    }
    return count;
  }

  /**
   * Returns by raw index, without the reversal that getView applies in modes 3 and 4.
   */
  public final Object getItem(int position) {
    return items.get(position);
  }

  public final long getItemId(int id) {
    return 0;
  }

  public final View getView(int position, View view, ViewGroup container) {
    ViewHolder holder = null;
    if (view == null) {
      view = inflater.inflate(R.layout.trade_details_item, container, false);
      holder = new ViewHolder();
      holder.latestPrice = (TextView) view.findViewById(R.id.h1row1);
      holder.change = (TextView) view.findViewById(R.id.h2row1);
      holder.percent = (TextView) view.findViewById(R.id.h3row1);
      holder.volume = (TextView) view.findViewById(R.id.h4row1);
      view.setTag(holder);
    } else {
      holder = (ViewHolder) view.getTag();
    }
    // Modes 3 and 4 show the list in reverse order
    String[] item = mode == 3 || mode == 4
            ? (String[]) items.get(items.size() - 1 - position)
            : (String[]) items.get(position);
    String textPercent = item[2];
    holder.latestPrice.setText(item[0]);
    // This sign-based colour is the default for the percent column; modes 1 and 2 overwrite it
    // below.
    if (item[2].contains("+")) {
      holder.percent.setTextColor(ThemeUtils.resolveAttributeData(view.getContext(), R.attr.up_text_color));
    } else if (item[2].contains("-") && item[2].length() > 1) {
      holder.percent.setTextColor(ThemeUtils.resolveAttributeData(view.getContext(), R.attr.down_text_color));
    } else {
      holder.percent.setTextColor(ThemeUtils.resolveAttributeData(view.getContext(), R.attr.unchange_text_color));
    }
    int color;
    if (mode == 1) {
      holder.percent.setTextColor(ThemeUtils.resolveAttributeData(view.getContext(), R.attr.vol_text_color));
      holder.percent.setText(MessageBuilder.NumberFormatter.formatAbbreviated(0, textPercent));
      // item[3] up to '%' must parse as an integer: 0 gives non_selected_color_light, 1 to 50 the
      // down colour, and 51 or more the up colour.
      if (Integer.parseInt(item[3].split("%")[0]) == 0) {
        color = ThemeUtils.resolveAttributeData(view.getContext(), R.attr.non_selected_color_light);
        holder.volume.setTextColor(color);
      } else if (Integer.parseInt(item[3].split("%")[0]) < 51) {
        color = ThemeUtils.resolveAttributeData(view.getContext(), R.attr.down_text_color);
        holder.volume.setTextColor(color);
      } else {
        color = ThemeUtils.resolveAttributeData(view.getContext(), R.attr.up_text_color);
        holder.volume.setTextColor(color);
      }
      if (this.lastPrice == null) {
        this.lastPrice = "0.00";
      }
      // Only prices shorter than 8 characters are compared to lastPrice; longer ones keep the
      // colour the recycled view already had.
      if (item[0].length() < 8) {
        if (Double.parseDouble(item[0]) > Double.parseDouble(this.lastPrice)) {
          color = ThemeUtils.resolveAttributeData(view.getContext(), R.attr.up_text_color);
          holder.latestPrice.setTextColor(color);
        } else if (Double.parseDouble(item[0]) < Double.parseDouble(this.lastPrice)) {
          color = ThemeUtils.resolveAttributeData(view.getContext(), R.attr.down_text_color);
          holder.latestPrice.setTextColor(color);
        } else {
          color = ThemeUtils.resolveAttributeData(view.getContext(), R.attr.unchange_text_color);
          holder.latestPrice.setTextColor(color);
        }
      }
    } else {
      holder.latestPrice.setTextColor(ThemeUtils.resolveAttributeData(view.getContext(), R.attr.text_color1));
      holder.percent.setText(textPercent);
      if (mode == 2) {
        color = ThemeUtils.resolveAttributeData(view.getContext(), R.attr.text_color1);
        holder.volume.setTextColor(color);
      }
    }
    if (mode == 2) {
      // The last character is dropped before parsing, for example "60%" gives 60, which is above
      // 50 and up; "0%" takes supended_text_color and 1 to 50 the down colour.
      if (Integer.parseInt(textPercent.substring(0, textPercent.length() - 1)) == 0) {
       color = ThemeUtils.resolveAttributeData(view.getContext(), R.attr.supended_text_color);
         holder.percent.setTextColor(color);
      } else if (Integer.parseInt(item[2].substring(0, item[2].length() - 1)) > 50) {
        color = ThemeUtils.resolveAttributeData(view.getContext(), R.attr.up_text_color);
          holder.percent.setTextColor(color);
        } else {
          color = ThemeUtils.resolveAttributeData(view.getContext(), R.attr.down_text_color);
          holder.percent.setTextColor(color);
        }
    }
    if (mode == 0 || mode == 3 || mode == 4) {
      // A "-" in item[1] is coloured as unchanged before any parsing, so that value is never
      // passed to Double.parseDouble.
      if (item[1].equals("-")) {
        color = ThemeUtils.resolveAttributeData(view.getContext(), R.attr.unchange_text_color);
        holder.change.setTextColor(color);
      } else if (Double.parseDouble(item[1]) > Double.parseDouble(this.lastPrice)) {
        color = ThemeUtils.resolveAttributeData(view.getContext(), R.attr.up_text_color);
        holder.change.setTextColor(color);
      } else if (Double.parseDouble(item[1]) < Double.parseDouble(this.lastPrice)) {
        color = ThemeUtils.resolveAttributeData(view.getContext(), R.attr.down_text_color);
        holder.change.setTextColor(color);
      } else {
        color = ThemeUtils.resolveAttributeData(view.getContext(), R.attr.unchange_text_color);
        holder.change.setTextColor(color);
      }
      // These modes need a fifth element, item[4], whose "B" or "S" picks the up or down colour
      // for the abbreviated volume.
      holder.volume.setText(MessageBuilder.NumberFormatter.formatAbbreviated(0, item[3]));
      if (item[4].equals("B")) {
        color = ThemeUtils.resolveAttributeData(view.getContext(), R.attr.up_text_color);
        holder.volume.setTextColor(color);
      } else if (item[4].equals("S")) {
        color = ThemeUtils.resolveAttributeData(view.getContext(), R.attr.down_text_color);
        holder.volume.setTextColor(color);
      } else {
        color = ThemeUtils.resolveAttributeData(view.getContext(), R.attr.ace_text_color);
        holder.volume.setTextColor(color);
      }
    } else {
      // Outside modes 0, 3 and 4 the volume is shown raw, and the change is coloured by its sign
      // as in the percent column.
      holder.volume.setText(item[3]);
      if (item[1].contains("+")) {
        color = ThemeUtils.resolveAttributeData(view.getContext(), R.attr.up_text_color);
        holder.change.setTextColor(color);
      } else if (item[1].contains("-") && item[1].length() > 1) {
        color = ThemeUtils.resolveAttributeData(view.getContext(), R.attr.down_text_color);
        holder.change.setTextColor(color);
      } else {
        color = ThemeUtils.resolveAttributeData(view.getContext(), R.attr.unchange_text_color);
        holder.change.setTextColor(color);
      }
    }
    // Mode 2 overrides the change colour chosen above and shows item[1] abbreviated.
    if (mode == 2) {
      holder.change.setTextColor(ThemeUtils.resolveAttributeData(view.getContext(), R.attr.vol_text_color));
      holder.change.setText(MessageBuilder.NumberFormatter.formatAbbreviated(0, item[1]));
    } else {
      holder.change.setText(item[1]);
    }
    return view;
  }

  public final class ViewHolder {
    public TextView latestPrice;
    public TextView change;
    public TextView percent;
    public TextView volume;
  }
}
