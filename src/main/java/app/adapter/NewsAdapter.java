/*
 * Fills a ListView with news rows of date, stock name and title, read from each QuoteData under
 * keys held in string resources. A row with a stock name shows the name and a " - "-prefixed
 * title; a row without one shows the title in the name view. The name colour comes from the sector
 * code, is overridden by the suspended colour when ApiHelper.isKnownCode accepts the status, and
 * is text_color1 when there is no stock name.
 */
package app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrevo.mystock.MainActivity;
import com.zenrevo.mystock.R;

import api.network.ApiHelper;
import quote.QuoteData;
import app.date.ThemeUtils;

import java.util.ArrayList;

public final class NewsAdapter extends BaseAdapter {

    public Context context;
    /**
     * Must be assigned before the ListView asks for the count, because getCount has no null check.
     */
    public ArrayList<QuoteData> items;

    public NewsAdapter(MainActivity context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsViewHolder viewHolder;
        // New views are inflated with their holder stored in the tag; recycled views reuse that
        // holder and skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.stock_news_item, parent, false);
            viewHolder = new NewsViewHolder();
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.lblDate);
            viewHolder.stockNameView = (TextView) convertView.findViewById(R.id.stock_news_item_stock_name);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.stock_news_item_stock_title);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (NewsViewHolder) convertView.getTag();
        }
        QuoteData item = items.get(position);
        viewHolder.dateView.setText(((String) item.getValue(context.getString(R.string.key_date))));
        // An empty string counts the same as a missing stock name.
        if (item.getValue(context.getString(R.string.key_stock_name)) != null && !item.getValue(context.getString(R.string.key_stock_name)).equals("")) {
            viewHolder.stockNameView.setText(((String) item.getValue(context.getString(R.string.key_stock_name))));
            // The HTML title is rendered and then turned back into a plain String, so the prefix
            // and title become plain text: title "Results" gives " - Results".
            String str = " - " + Html.fromHtml(((String) item.getValue(context.getString(R.string.key_title))));
            viewHolder.titleView.setText(str);
        } else {
            viewHolder.stockNameView.setText(Html.fromHtml(((String) item.getValue(context.getString(R.string.key_title)))));
            viewHolder.titleView.setText("");
        }
        // The colour steps run in order, so a known status code replaces the sector colour set
        // just before it.
        if (item.getValue(context.getString(R.string.key_stock_name)) != null && !item.getValue(context.getString(R.string.key_stock_name)).equals("")) {
            if (item.getValue(context.getString(R.string.key_sector_code)) != null && !item.getValue(context.getString(R.string.key_sector_code)).equals("")) {
                // A non-empty sector code must be integer text, or parseInt throws
                // NumberFormatException.
                int sectorCode = Integer.parseInt(((String) item.getValue(context.getString(R.string.key_sector_code))));
                viewHolder.stockNameView.setTextColor(ThemeUtils.getTextColorForLevel(convertView.getContext(), sectorCode));
            }
            if (item.getValue(context.getString(R.string.key_status)) != null && !item.getValue(context.getString(R.string.key_status)).equals("")) {
                if (ApiHelper.isKnownCode(((String) item.getValue(context.getString(R.string.key_status))))) {
                    viewHolder.stockNameView.setTextColor(ThemeUtils.resolveAttributeData(convertView.getContext(), R.attr.supended_text_color));
                }
            }
        } else {
            // Rows without a stock name always use text_color1, whatever their sector or status.
            viewHolder.stockNameView.setTextColor(ThemeUtils.resolveAttributeData(convertView.getContext(), R.attr.text_color1));
        }

        return convertView;
    }

    public final class NewsViewHolder {
        public TextView dateView;
        public TextView stockNameView;
        public TextView titleView;

    }
}
