/*
 * Backs the dashboard's list of widgets. Each map in items describes one favourite group, order
 * view or portfolio, and the last position is an add-widget row with its own layout. For each
 * widget row, getView sets the title and headers, wires close and open clicks to the listener, and
 * attaches a QuoteListAdapter. That adapter is cached in adapters under the widget's id, so it
 * outlives view recycling. Rows fetched elsewhere, as by OrderStatusUpdater, wait in pendingRows
 * under an id and are applied on every bind: merged for favourites, replaced for orders, set for
 * portfolios. currentHolder is shared across binds and holds the holder of the most recent one.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrevo.mystock.MainActivity;
import com.zenrevo.mystock.R;

import app.fragment.handlers.FavoriteClickListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WidgetListAdapter extends BaseAdapter {

    /**
     * Holds a widget row's views. The add row gets an empty holder, and its null titleView is how
     * getView tells the two apart.
     */
    public static final class WidgetHolder {
        public ListView listView;
        public TextView titleView;
        public TextView header1View;
        public TextView header2View;
        public TextView header3View;
        public ImageView closeButton;
        public RelativeLayout container;
    }

    public LayoutInflater inflater;
    public List<Map<String, String>> items;
    public Context context;
    public WidgetActionListener listener;
    /**
     * adapters maps a widget id to its QuoteListAdapter; pendingRows maps an id to a List of row
     * arrays waiting to be applied; both are raw maps whose entries are cast on use.
     */
    public HashMap adapters;
    public HashMap pendingRows;
    public WidgetHolder currentHolder;

    public interface WidgetActionListener {

    }

    /**
     * listener is not set here, so clicks do nothing while it stays null.
     */
    public WidgetListAdapter(MainActivity mainActivity, LayoutInflater inflater, List<Map<String, String>> data) {
        this.inflater = inflater;
        this.items = data;
        this.context = mainActivity;
        this.adapters = new HashMap();
        this.pendingRows = new HashMap();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The last row is the "add widget" row.
        return position == items.size() - 1 ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the list recycle add and widget views separately, so a recycled
        // view's tag holder matches its layout.
        return 2;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final Map<String, String> item;
        View rowView = view;
        int type = getItemViewType(position);
        if (view == null) {
            switch (type) {
                case 0:
                    rowView = this.inflater.inflate(R.layout.widget_list_item, parent, false);
                    currentHolder = new WidgetHolder();
                    currentHolder.listView = (ListView) rowView.findViewById(R.id.itemList);
                    currentHolder.closeButton = (ImageView) rowView.findViewById(R.id.close);
                    currentHolder.header1View = (TextView) rowView.findViewById(R.id.header1);
                    currentHolder.header2View = (TextView) rowView.findViewById(R.id.header2);
                    currentHolder.header3View = (TextView) rowView.findViewById(R.id.header3);
                    currentHolder.titleView = (TextView) rowView.findViewById(R.id.widgetTitle);
                    currentHolder.container = (RelativeLayout) rowView.findViewById(R.id.widget_container);
                    rowView.setTag(currentHolder);
                    break;
                case 1:
                    rowView = this.inflater.inflate(R.layout.widget_list_item_add, parent, false);
                    currentHolder = new WidgetHolder();
                    rowView.setTag(currentHolder);
                    break;
            }
        } else {
            rowView = view;
            if(type == 0 || type==1)
                currentHolder = (WidgetHolder) rowView.getTag();
        }

        item = items.get(position);

        // The add row has no title view, so it skips all binding and is returned as inflated.
        if (currentHolder != null && currentHolder.titleView != null) {
            // Close removes the favourite by type: favourites pass their group id, while orders
            // and portfolios pass an empty id. It then drops the cached adapter, so re-adding the
            // widget builds a fresh one.
            currentHolder.closeButton.setOnClickListener(new View.OnClickListener() {
                                                             @Override
                                                             public void onClick(View arg0) {

                                                                 if (listener != null) {
                                                                     if (((String) item.get(context.getString(R.string.fav_type))).equals(context.getString(R.string.type_favorite))) {
                                                                         ((FavoriteClickListener) listener).removeFavorite((String) item.get(context.getString(R.string.fav_type)),
                                                                                 (String) item.get(context.getString(R.string.fav_group_id)));
                                                                         adapters.remove(item.get(context.getString(R.string.fav_group_id)));
                                                                     } else if (((String) item.get(context.getString(R.string.fav_type))).equals(context.getString(R.string.type_vieworders)) ||
                                                                             ((String) item.get(context.getString(R.string.fav_type))).equals(context.getString(R.string.type_portfolio))) {
                                                                         ((FavoriteClickListener) listener).removeFavorite((String) item.get(context.getString(R.string.fav_type)),
                                                                                 "");
                                                                         if (((String) item.get(context.getString(R.string.fav_type))).equals(context.getString(R.string.type_vieworders))) {
                                                                             adapters.remove(item.get(context.getString(R.string.view_order_id)));
                                                                         } else {
                                                                             adapters.remove(item.get(context.getString(R.string.portfolio_id)));
                                                                         }
                                                                     }

                                                                 }
                                                             }
                                                         }
            );

            // A tap on the container or on any inner list item opens the widget at this adapter
            // position, not at the inner item's position.
            currentHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        String favType = (String) item.get(context.getString(R.string.fav_type));
                        ((FavoriteClickListener) listener).openFavorite(position);
                    }
                }
            });

            currentHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View itemView, int itemPosition, long id) {
                    if (listener != null) {
                        String favType = (String) item.get(context.getString(R.string.fav_type));
                        ((FavoriteClickListener) listener).openFavorite(position);
                    }
                }
            });


            QuoteListAdapter adapter = null;
            if (((String) item.get(context.getString(R.string.fav_type))).equals(context.getString(R.string.type_favorite))) {
                String temp = (String) item.get(context.getString(R.string.fav_group_name));
                // For example, a 25-character group name keeps its first 20 characters plus "...",
                // and the result is wrapped after the favourites label in brackets.
                if (temp.length() > 20) {
                    temp = temp.substring(0, 20) + "...";
                }
                temp = context.getString(R.string.favorites) + " (" + temp + ")";
                currentHolder.titleView.setText(temp);
                currentHolder.header1View.setText(context.getString(R.string.stock_name));
                currentHolder.header2View.setText(context.getString(R.string.last));
                currentHolder.header3View.setText(context.getString(R.string.change));
                // Reusing the cached adapter keeps its lastPrices, so price animations compare
                // against earlier binds. Pending rows are merged again on each bind, and because
                // mergeRows matches on keys, the same rows replace themselves instead of piling
                // up.
                if (adapters.get(item.get(context.getString(R.string.fav_group_id))) != null) {
                    adapter = (QuoteListAdapter) adapters.get(item.get(context.getString(R.string.fav_group_id)));
                    if (pendingRows.get(item.get(context.getString(R.string.fav_group_id))) != null) {
                        adapter.mergeRows((List) pendingRows.get(item.get(context.getString(R.string.fav_group_id))));
                    }
                } else {
                    // This callback invalidates the list of whichever row currentHolder points at
                    // when it runs, plus the fragment's whole widget list.
                    adapter = new QuoteListAdapter(inflater, context, new QuoteListAdapter.DataChangeListener() {
                        @Override
                        public void onDataChanged() {
                            if (currentHolder != null && currentHolder.listView != null) {
                                currentHolder.listView.invalidateViews();
                            }
                            if (((FavoriteClickListener) listener).fragment.widgetList != null) {
                                ((FavoriteClickListener) listener).fragment.widgetList.invalidateViews();
                            }

                        }
                    });
                    if (pendingRows.get(item.get(context.getString(R.string.fav_group_id))) != null) {
                        adapter.mergeRows((List) pendingRows.get(item.get(context.getString(R.string.fav_group_id))));
                    }
                    adapters.put((String) item.get(context.getString(R.string.fav_group_id)), adapter);
                }
            } else if (((String) item.get(context.getString(R.string.fav_type))).equals(context.getString(R.string.type_vieworders))) {
                String orderName = (String) item.get(context.getString(R.string.view_order_name));
                currentHolder.titleView.setText(orderName);
                currentHolder.header1View.setText(context.getString(R.string.stock_name));
                currentHolder.header2View.setText(context.getString(R.string.quantity));
                currentHolder.header3View.setText(context.getString(R.string.status));
                // Order rows are replaced wholesale on every bind, matching the complete list that
                // OrderStatusUpdater stores.
                if (adapters.get(item.get(context.getString(R.string.view_order_id))) != null) {
                    adapter = (QuoteListAdapter) adapters.get(item.get(context.getString(R.string.view_order_id)));
                    if (pendingRows.get(item.get(context.getString(R.string.view_order_id))) != null) {
                        adapter.replaceRows((List) pendingRows.get(item.get(context.getString(R.string.view_order_id))));
                    }
                } else {
                    adapter = new QuoteListAdapter(inflater, context, new QuoteListAdapter.DataChangeListener() {
                        @Override
                        public void onDataChanged() {
                            // The adapter is looked up in adapters when the callback runs, then
                            // matched against the visible rows.
                            invalidateListOf(parent, adapters.get(item.get(context.getString(R.string.view_order_id))));

                        }
                    });
                    if (pendingRows.get(item.get(context.getString(R.string.view_order_id))) != null) {
                        adapter.replaceRows((List) pendingRows.get(item.get(context.getString(R.string.view_order_id))));
                    }
                    adapters.put((String) item.get(context.getString(R.string.view_order_id)), adapter);
                }
            } else if (((String) item.get(context.getString(R.string.fav_type))).equals(context.getString(R.string.type_portfolio))) {
                String portfolioName = (String) item.get(context.getString(R.string.portfolio_name));
                currentHolder.titleView.setText(portfolioName);
                currentHolder.header1View.setText(context.getString(R.string.stock_name));
                currentHolder.header2View.setText(context.getString(R.string.avg_price));
                currentHolder.header3View.setText(context.getString(R.string.profit_lost));
                if (adapters.get(item.get(context.getString(R.string.portfolio_id))) != null) {
                    adapter = (QuoteListAdapter) adapters.get(item.get(context.getString(R.string.portfolio_id)));
                    if (pendingRows.get(item.get(context.getString(R.string.portfolio_id))) != null) {
                        // setRows replaces the portfolio list's content just as replaceRows does,
                        // for a pending list that is not null.
                        adapter.setRows((List) pendingRows.get(item.get(context.getString(R.string.portfolio_id))));
                    }
                } else {
                    adapter = new QuoteListAdapter(inflater, context, new QuoteListAdapter.DataChangeListener() {
                        @Override
                        public void onDataChanged() {
                            invalidateListOf(parent, adapters.get(item.get(context.getString(R.string.portfolio_id))));

                        }
                    });
                    if (pendingRows.get(item.get(context.getString(R.string.portfolio_id))) != null) {
                        adapter.setRows((List) pendingRows.get(item.get(context.getString(R.string.portfolio_id))));
                    }
                    adapters.put((String) item.get(context.getString(R.string.portfolio_id)), adapter);
                }
            } else {
                // An unknown type returns before setAdapter, so a recycled row's list keeps
                // whatever adapter it already had.
                return rowView;
            }

            // The adapter is set on every bind so a recycled row's inner list is reconnected to
            // this widget's adapter.
            currentHolder.listView.setAdapter(adapter);
        }

        return rowView;
    }

    /**
     * Only children attached to the parent are scanned, and adapters are compared by identity, so
     * an offscreen widget is left alone until it is bound again.
     */
    private void invalidateListOf(ViewGroup parent, Object adapter) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            Object tag = parent.getChildAt(i).getTag();
            if (tag instanceof WidgetHolder && ((WidgetHolder) tag).listView != null
                    && ((WidgetHolder) tag).listView.getAdapter() == adapter) {
                ((WidgetHolder) tag).listView.invalidateViews();
            }
        }
    }
}
