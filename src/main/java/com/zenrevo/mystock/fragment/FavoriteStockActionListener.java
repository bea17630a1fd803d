/*
 * Acts on the option chosen from one stock row's menu in the favorite list, for a row position
 * fixed at construction. The value of row[1] selects the action. "1" shows the loading view on the
 * fragment's alertDialog and fetches the favorite group list with FavoriteListCallback. "2" asks
 * for confirmation, then sends updateFavStock with "d" through StockDeleteCallback. Cancelling the
 * menu reloads favorites on the FavoriteFragment reached through favoriteListener.
 */
package com.zenrevo.mystock.fragment;

import android.view.View;

import com.zenrevo.mystock.R;

import app.adapter.FavoriteRowAction;
import melbelio.ConfirmDialog;
import melbelio.OptionListDialog;
import app.fragment.handlers.FavoriteGroupListener;
import app.fragment.handlers.FavoriteListCallback;
import app.fragment.handlers.WatchListController;
import api.network.StockApiClient;

import java.util.Map;

/**
 * Handles actions from the dropdown list of each stock item.
 */
public final class FavoriteStockActionListener implements OptionListDialog.ListSelectListener {
    public final WatchListController stockListHolder;
    /**
     * Index into adapter.items taken when the menu was opened; the delete path checks it again
     * before use.
     */
    public final int position;

    public FavoriteStockActionListener(WatchListController stockListHolder, int position) {
        this.stockListHolder = stockListHolder;
        this.position = position;
    }

    @Override
    public void onItemSelected(int index, String[] row) {
        String type = row[1];
        // Any type other than "1" or "2" does nothing.
        if (type.equals("1")) {
            Map<String, String> stockInfo = (Map<String, String>) stockListHolder.fragment.adapter.items.get(position);
            FavoriteListFragment handler = stockListHolder.fragment;
            // The row map's "2" value is handed to FavoriteListCallback along with the fragment.
            String stockName = stockInfo.get("2");

            if (handler.alertDialog != null) {
                View loadingView = handler.alertDialog.loadingView;
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }
            }

            new StockApiClient(handler.activity, 1).fetchFavGroupList(new FavoriteListCallback(handler, stockName));
        } else if (type.equals("2")) {
            stockListHolder.fragment.loadingDialog2 = new ConfirmDialog(stockListHolder.fragment.activity, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm() {
                    // Bounds check against the current list: e.g. position 5 with 5 items skips
                    // the request, but the dialog is still dismissed.
                    if (position <= stockListHolder.fragment.adapter.items.size() - 1) {
                        Map<String, String> stockInfo = (Map<String, String>) stockListHolder.fragment.adapter.items.get(position);
                        FavoriteListFragment fragment = stockListHolder.fragment;
                        String groupName = stockInfo.get("2");

                        // This id comes from the fragment's stockInfo map, not from the row; the
                        // row supplies only its "2" value.
                        String stockId = fragment.stockInfo.get("ID");

                        new StockApiClient(fragment.activity, 1).updateFavStock(new StockDeleteCallback(fragment), stockId, groupName, "d");
                    }
                    stockListHolder.fragment.loadingDialog2.dismiss();
                }
            });

            stockListHolder.fragment.loadingDialog2.title = stockListHolder.fragment.getString(R.string.delete_dialog_header);
            stockListHolder.fragment.loadingDialog2.message = stockListHolder.fragment.getString(R.string.remove_fav_stock_msg);

            stockListHolder.fragment.loadingDialog2.show();
        }
    }

    @Override
    public void onCancel() {
        // The cast chain requires favoriteListener to be a FavoriteRowAction whose action callback
        // is a FavoriteGroupListener; any other type throws ClassCastException.
        if (stockListHolder.fragment.favoriteListener != null)
            ((FavoriteGroupListener) ((FavoriteRowAction) stockListHolder.fragment.favoriteListener).action.callback).fragment.loadFavorites(1005);
    }
}
