/*
 * Shows a list of stocks as name and code rows in a RecyclerView, with a favourite button and two
 * tappable areas per row. Text colour comes from a level code in each item, unless the whole list
 * is marked suspended, in which case every row uses the suspended colour. Each bind attaches fresh
 * click listeners carrying either the item or its position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrevo.mystock.MainActivity;
import com.zenrevo.mystock.R;

import quote.QuoteData;
import app.date.ThemeUtils;

import java.util.List;

public final class MarketDetailAdapter extends RecyclerView.Adapter {

    public Context context;
    public interface DetailListener {

    }

    public boolean suspended;
    /**
     * Must be assigned before the RecyclerView asks for the count, because getItemCount calls
     * size() on it with no null check.
     */
    public List<QuoteData> items;

    public DetailListener listener;

    public MarketDetailAdapter(MainActivity context, boolean suspended) {
        this.context = context;
        this.suspended = suspended;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        DetailViewHolder holder = (DetailViewHolder) viewHolder;
        QuoteData item = items.get(position);
        holder.stockNameView.setText(((String) item.getValue("3")));
        holder.stockCodeView.setText(((String) item.getValue("2")));

        // The value under "6" is parsed before the suspended check, so it must be integer text
        // even in a suspended list; otherwise parseInt throws NumberFormatException.
        int sectorCode = Integer.parseInt(((String) item.getValue("6")));
        // In a suspended list both views get the suspended colour and the level code is not used
        // for colour.
        if (suspended) {
            holder.stockCodeView.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.supended_text_color));
            holder.stockNameView.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.supended_text_color));
        } else {
            holder.stockCodeView.setTextColor(ThemeUtils.getTextColorForLevel(context, sectorCode));
            holder.stockNameView.setTextColor(ThemeUtils.getTextColorForLevel(context, sectorCode));
        }
        // Listeners are created on every bind, so a recycled view always carries the item and
        // position of its latest bind.
        holder.addFavButton.setOnClickListener(new SummaryClickListener(this, item));
        holder.stockCodeContainer.setOnClickListener(new RowClickListener(this, position));
        holder.stockNameContainer.setOnClickListener(new RowTapListener(this, position));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.mkt_summary_detail_list_item, parent, false);
        return new DetailViewHolder(itemView);
    }

    public final class DetailViewHolder extends RecyclerView.ViewHolder {

        public TextView stockNameView;
        public TextView stockCodeView;
        public Button addFavButton;
        public RelativeLayout stockNameContainer, stockCodeContainer;

        public DetailViewHolder(View itemView) {
            super(itemView);

            stockNameView = (TextView) itemView.findViewById(R.id.market_stocks_list_view_item_stock_name);
            stockCodeView = (TextView) itemView.findViewById(R.id.market_stocks_list_view_item_stock_code);

            addFavButton = (Button) itemView.findViewById(R.id.market_stocks_list_view_item_add_fav_btn);
            // The Medium font is loaded from assets through ThemeUtils, using the adapter's
            // context.
            addFavButton.setTypeface(ThemeUtils.getInstance().getTypeface(context, "font/Roboto-Medium.ttf"));

            RelativeLayout favContainer = (RelativeLayout) itemView.findViewById(R.id.fav_container);
            stockNameContainer = (RelativeLayout) itemView.findViewById(R.id.stkname_container);
            stockCodeContainer = (RelativeLayout) itemView.findViewById(R.id.stkcode_container);

        }
    }
}
