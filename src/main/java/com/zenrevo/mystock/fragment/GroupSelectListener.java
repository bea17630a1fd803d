/*
 * Reacts to a choice in the favourite-group list of the market-summary detail listing. An id of
 * "-1" opens an editor that creates a new group through manageFavGroup; any other id adds the
 * fragment's current query to that group through updateFavStock. Each request is sent with a new
 * StockApiClient, and its reply goes to a callback built around the same fragment.
 */
package com.zenrevo.mystock.fragment;

import android.view.View;

import melbelio.ChoiceListDialog;
import melbelio.GroupEditDialog;
import api.network.StockApiClient;
import app.fragment.handlers.MktSummaryAddStocksCallback;
import app.fragment.handlers.MktSummaryRetryCallback;
import com.zenrevo.mystock.R;

public final class GroupSelectListener implements ChoiceListDialog.ItemSelectListener {
    public final MktSummaryDetailListingFragment fragment;

    public GroupSelectListener(MktSummaryDetailListingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(String[] item) {
        // item[1] holds the group id; "-1" marks the create-new-group entry rather than a real
        // group.
        if (item[1].equals("-1")) {

            // create new dialog
            fragment.errorDialog = new GroupEditDialog(
                    fragment.activity,
                    1001,
                    "",
                    "");

            // The dialog is stored on the fragment's errorDialog field, so the response callback
            // can reach it, for example to clear its loading state.
            fragment.errorDialog.title = fragment.getString(R.string.add_new_fav_group);

            fragment.errorDialog.listener = new GroupEditDialog.GroupActionListener() {
                @Override
                public void onAdd(final String group) {
                    // Shows the spinner on the editor itself while the create request is in
                    // flight.
                    fragment.errorDialog.setLoadingVisible(View.VISIBLE);

                    StockApiClient apiClient = new StockApiClient(fragment.activity, 1);
                    MktSummaryRetryCallback callback = new MktSummaryRetryCallback(
                            fragment);
                    // MktSummaryRetryCallback receives the fragment, not the dialog, so it reaches
                    // the dialog through fragment.errorDialog.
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

            fragment.errorDialog.show();

        } else {
            String groupId = item[1];
            // progressDialog is used without a null check, so it must already exist when a real
            // group is picked.
            fragment.progressDialog.setLoadingVisible(View.VISIBLE);

            StockApiClient apiClient = new StockApiClient(fragment.activity, 1);
            MktSummaryAddStocksCallback callback = new MktSummaryAddStocksCallback(fragment);
            // fragment.query is sent as the stock list for the chosen group, with "a" as the final
            // argument.
            apiClient.updateFavStock(callback, groupId, fragment.query, "a");

        }
    }
}
