/*
 * Handles the group chosen as the target when moving a stock out of the group currently shown.
 * Choosing "-1" opens a GroupEditDialog to name a new group. That group is created through
 * manageFavGroup with FavoriteUpdateCallback, which then reloads favorites with the stock code and
 * the current group id as pending values. Any other choice sends requestMoveFavStock, taking the
 * source group from the fragment's stockInfo and the target from the chosen entry;
 * StockMoveCallback reports the result.
 */
package com.zenrevo.mystock.fragment;

import android.view.View;
import android.view.WindowManager;

import com.zenrevo.mystock.R;

import melbelio.ChoiceListDialog;
import melbelio.GroupEditDialog;
import api.network.StockApiClient;

import java.util.HashMap;

/**
 * Handles stock move to group action on list item selection
 */
public final class FavoriteStockMoveListener implements ChoiceListDialog.ItemSelectListener {
    public final FavoriteListFragment favoriteListFragment;
    /**
     * Code of the stock being moved, fixed for this listener's lifetime.
     */
    public final String stockCode;

    public FavoriteStockMoveListener(FavoriteListFragment favoriteListFragment, String stockCode) {
        this.favoriteListFragment = favoriteListFragment;
        this.stockCode = stockCode;
    }

    @Override
    public void onItemSelected(String[] Id) {
        // "-1" is the create-a-new-group entry; other entries are existing target groups.
        if (Id[1].equals("-1")) {
            favoriteListFragment.confirmDialog = new GroupEditDialog(favoriteListFragment.activity, 1001, "", "");

            favoriteListFragment.confirmDialog.title = favoriteListFragment.getString(R.string.add_new_fav_group);
            favoriteListFragment.confirmDialog.listener = new GroupEditDialog.GroupActionListener() {
                @Override
                public void onAdd(String name) {
                    // The picker closes once a name is submitted, while the edit dialog stays open
                    // with its loading view until FavoriteUpdateCallback hides it.
                    favoriteListFragment.groupPicker.dismiss();
                    FavoriteListFragment handler = favoriteListFragment;
                    String stockCode = FavoriteStockMoveListener.this.stockCode;
                    // The id of the currently shown (source) group, read from stockInfo.
                    String groupId = handler.stockInfo.get("ID");
                    if (handler.confirmDialog != null) {
                        handler.confirmDialog.setLoadingVisible(View.VISIBLE);
                    }
                    new StockApiClient(handler.activity, 1).manageFavGroup(new FavoriteUpdateCallback(handler, stockCode, groupId), name);
                }

                @Override
                public void onRemove(String groupId, String groupName) {
                }

                @Override
                public void onRename(String groupId, String groupName) {
                }
            };

            favoriteListFragment.confirmDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            favoriteListFragment.confirmDialog.show();
        } else {
            String fromGroupId = favoriteListFragment.stockInfo.get("ID");
            String fromGroupName = favoriteListFragment.stockInfo.get("Name");
            // Id[1] holds the target group's id and Id[0] its label.
            String toGroupId = Id[1];
            String toGroupName = Id[0];
            StockApiClient apiClient = new StockApiClient(favoriteListFragment.activity, 1);
            apiClient.callback = new StockMoveCallback(favoriteListFragment, toGroupName);
            HashMap<String, String> params = new HashMap<>();
            // Keys ending in 1 describe the source group and keys ending in 2 the target.
            params.put("groupID1", fromGroupId);
            params.put("groupName1", fromGroupName);
            params.put("groupID2", toGroupId);
            params.put("groupName2", toGroupName);
            params.put("stock", stockCode);
            apiClient.enqueueCall(apiClient.service.requestMoveFavStock(params));
        }
    }


}
