/*
 * Shows market summary rows in a RecyclerView: a name coloured by a fixed level code, four
 * underlined tappable values, a volume and a change value coloured by its percentage. A tap on the
 * name or one of the four values is mapped to a column number, which goes to the listener together
 * with the row's adapter position. listType only changes the volume colour, and colorCode is
 * parsed as an integer on every bind.
 */
package app.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrevo.mystock.MainActivity;
import com.zenrevo.mystock.R;

import quote.QuoteData;
import app.fragment.handlers.MarketSummaryItemListener;
import app.date.ThemeUtils;

import java.util.ArrayList;
import java.util.Objects;

public final class MarketSummaryAdapter2 extends RecyclerView.Adapter {

    public interface SummaryListener {

    }

    public SummaryListener listener;
    public Context context;
    public ArrayList<QuoteData> items;
    /**
     * The value 1005 shows volume in text_color1; any other value uses vol_text_color.
     */
    public int listType;
    /**
     * Kept as text and parsed on each bind, so it must be integer text or binding throws
     * NumberFormatException.
     */
    public String colorCode;

    public MarketSummaryAdapter2(MainActivity context, String colorCode) {
        this.context = context;
        this.colorCode = colorCode;
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before items arrive.
        if (items == null) return 0;
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SummaryViewHolder holder = (SummaryViewHolder) viewHolder;
        QuoteData item = items.get(position);
        holder.nameView.setText(((String) item.getValue("265")));

        int colorCode = Integer.parseInt(this.colorCode);
        holder.nameView.setTextColor(ThemeUtils.getTextColorForLevel(context, colorCode));

        // UnderlineSpan()
        SpannableString content1 = new SpannableString(((String) item.getValue("214")));
        // Each of the four values is underlined over its full length to mark it as tappable; each
        // value must be non-null because SpannableString needs text.
        content1.setSpan(new UnderlineSpan(), 0, content1.length(), 0);
        SpannableString content2 = new SpannableString(((String) item.getValue("215")));
        content2.setSpan(new UnderlineSpan(), 0, content2.length(), 0);

        SpannableString content3 = new SpannableString(((String) item.getValue("217")));
        content3.setSpan(new UnderlineSpan(), 0, content3.length(), 0);
        SpannableString content4 = new SpannableString(((String) item.getValue("219")));
        content4.setSpan(new UnderlineSpan(), 0, content4.length(), 0);

        holder.priceView.setText(content1);
        holder.row2View.setText(content2);
        holder.row3View.setText(content3);
        holder.row4View.setText(content4);
        // The volume text is used exactly as stored under "999999", with no formatting here.
        holder.volumeView.setText(((String) item.getValue("999999")));
        holder.volumeView.setTextColor(listType == 1005 ? ThemeUtils.resolveAttributeData(context, R.attr.text_color1) : ThemeUtils.resolveAttributeData(context, R.attr.vol_text_color));

        String chgPer = ((String) item.getValue("999990"));
        // Only text containing "%" is coloured. The part before the first "%" must be integer
        // text: "55%" uses the up colour, "30%" the down colour, and "0%" the non-selected colour.
        // Text without "%" keeps whatever colour the view already has.
        if (chgPer.contains("%")) {
            String[] chgPers = ((String) item.getValue("999990")).split("%");
            if (Integer.parseInt(chgPers[0]) >= 51) {

                holder.changeView.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.up_text_color));
            } else if (Integer.parseInt(chgPers[0]) > 0 && Integer.parseInt(chgPers[0]) < 51) {

                holder.changeView.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.down_text_color));
            } else {
                holder.changeView.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.non_selected_color_light));
            }
        }
        // The change text is shown whether or not it contains "%".
        holder.changeView.setText(((String) item.getValue("999990")));

    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mkt_summary_list_item, parent, false);// create a new view

        SummaryViewHolder vh = new SummaryViewHolder(itemView);
        return vh;
    }

    public final class SummaryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nameView, priceView, volumeView, changeView, row2View, row3View, row4View;

        public SummaryViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.h1row1);
            priceView = (TextView) itemView.findViewById(R.id.h2row1);
            row2View = (TextView) itemView.findViewById(R.id.h2row2);

            row3View = (TextView) itemView.findViewById(R.id.h2row3);
            row4View = (TextView) itemView.findViewById(R.id.h2row4);

            volumeView = (TextView) itemView.findViewById(R.id.h3row1);
            changeView = (TextView) itemView.findViewById(R.id.h3row2);

            // Volume and change views get no listener, so only these five views can open a detail.
            nameView.setOnClickListener(this);
            priceView.setOnClickListener(this);
            row2View.setOnClickListener(this);
            row3View.setOnClickListener(this);
            row4View.setOnClickListener(this);

        }

        @Override
        public final void onClick(View v) {
            if (listener != null) {
                int number = v.getId();
                // column index passed to the listener
                int column = 0;
                switch (number) {
                    case R.id.h1row1:
                        new StringBuilder().append((Object) priceView.getText()).append("");
                        break;
                    case R.id.h2row1:
                        new StringBuilder().append((Object) priceView.getText()).append("");
                        break;
                    case R.id.h2row2:
                        Objects.toString(row2View.getText());
                        column = 1;
                        break;
                    case R.id.h2row3:
                        Objects.toString(row3View.getText());
                        column = 3;
                        break;
                    case R.id.h2row4:
                        Objects.toString(row4View.getText());
                        column = 4;
                        break;
                    default:
                        return;
                }
                // The position is read at tap time, so it follows any change made to the list
                // since the bind. The listener must be a MarketSummaryItemListener, because it is
                // cast to that type here.
                int position = getAdapterPosition();
                ((MarketSummaryItemListener) listener).openDetail(column, position);
            }
        }
    }
}
