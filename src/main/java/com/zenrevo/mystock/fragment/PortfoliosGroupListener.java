/*
 * Reacts to a choice in the favourite-group list of the portfolio detail screen. An id of "-1"
 * opens a group editor, with the keyboard shown, that creates a new group through manageFavGroup.
 * Any other id adds the fragment's current stock code to that group through updateFavStock. Each
 * reply goes to a callback built around the same fragment.
 */
package com.zenrevo.mystock.fragment;

import android.view.View;
import android.view.WindowManager;

import melbelio.ChoiceListDialog;
import melbelio.GroupEditDialog;
import api.network.StockApiClient;
import app.fragment.handlers.PortfoliosAddToGroupCallback;
import app.fragment.handlers.PortfoliosDetailResponseCallback;
import com.zenrevo.mystock.R;

public final class PortfoliosGroupListener implements ChoiceListDialog.ItemSelectListener {
    public final PortfoliosDetailFragment fragment;

    public PortfoliosGroupListener(final PortfoliosDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(String[] item) {
        // item[1] holds the group id, and "-1" is the create-new-group entry.
        if (item[1].equals("-1")) {

            // create new dialog
            fragment.orderDialog = new GroupEditDialog(
                    fragment.activity,
                    1001,
                    "",
                    "");

            // The editor is kept in fragment.orderDialog, where onAdd and the response callback
            // can reach it.
            fragment.orderDialog.title = fragment.getString(R.string.add_new_fav_group);

            fragment.orderDialog.listener = new GroupEditDialog.GroupActionListener() {
                @Override
                public void onAdd(final String group) {
                    // The loading state is shown only if the dialog is still referenced; the
                    // request is sent either way.
                    if (fragment.orderDialog != null)
                        fragment.orderDialog.setLoadingVisible(View.VISIBLE);

                    StockApiClient apiClient = new StockApiClient(fragment.activity, 1);
                    PortfoliosDetailResponseCallback callback = new PortfoliosDetailResponseCallback(
                            fragment);
                    apiClient.manageFavGroup(callback, group);
                }

                @Override
                public void onRename(
                        final String oldName,
                        final String newName) {
                }

                @Override
                public void onRemove(String group, String groupId) {
                }
            };

            // Asks for the soft keyboard to be shown when the dialog opens, so the group name can
            // be typed straight away.
            fragment.orderDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            fragment.orderDialog.show();

        } else {
            // Without stockInfo there is no code to add, so nothing is sent and no loading state
            // is shown.
            if (fragment.stockInfo != null) {
                if (fragment.tradeDialog != null)
                    fragment.tradeDialog.setLoadingVisible(View.VISIBLE);

                StockApiClient apiClient = new StockApiClient(fragment.activity, 1);
                PortfoliosAddToGroupCallback callback = new PortfoliosAddToGroupCallback(fragment);
                // item[1] is the group id, and stockInfo.code is the one stock added to it.
                apiClient.updateFavStock(callback, item[1], fragment.stockInfo.code, "a");
            }
        }
    }
}
