/*
 * Reacts to a choice in the favourite-group list of the search screen. An id of "-1" opens a group
 * editor that creates a new group through manageFavGroup. Any other id joins all the fragment's
 * selected stock ids with commas and adds them to that group in one updateFavStock call. Replies
 * go to callbacks built around the same fragment.
 */
package com.zenrevo.mystock.fragment;

import android.view.View;
import android.view.WindowManager;

import melbelio.ChoiceListDialog;
import melbelio.GroupEditDialog;
import api.network.StockApiClient;
import app.fragment.handlers.AddStockCallback;
import app.fragment.handlers.SearchResponseCallback2;
import com.zenrevo.mystock.R;

public final class SearchGroupListener implements ChoiceListDialog.ItemSelectListener {
    public final SearchFragment fragment;

    public SearchGroupListener(final SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(String[] item) {
        // item[1] is the group id, and "-1" selects the create-new-group entry.
        if (item[1].equals("-1")) {

            // create new dialog
            fragment.confirmDialog = new GroupEditDialog(
                    fragment.activity,
                    1001,
                    "",
                    "");

            // The editor is kept in fragment.confirmDialog, where onAdd and the response callback
            // can reach it.
            fragment.confirmDialog.title = fragment.getString(R.string.add_new_fav_group);

            fragment.confirmDialog.listener = new GroupEditDialog.GroupActionListener() {
                @Override
                public void onAdd(final String group) {
                    // The loading state is shown only if the dialog is still referenced; the
                    // create request is sent either way.
                    if (fragment.confirmDialog != null)
                        fragment.confirmDialog.setLoadingVisible(View.VISIBLE);

                    StockApiClient apiClient = new StockApiClient(fragment.activity, 1);
                    SearchResponseCallback2 callback = new SearchResponseCallback2(fragment);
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
            // Asks for the soft keyboard to be shown when the editor opens, so the group name can
            // be typed straight away.
            fragment.confirmDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            fragment.confirmDialog.show();

        } else {

            // comma-separated list of the selected stock ids
            String ids = "";
            int itr = 0;
            for (String id : fragment.selectedStocks) {
                // The first id is taken as is and later ones are prefixed with a comma; for
                // example A, B, C become "A,B,C", and an empty selection leaves ids as "".
                if (itr == 0)
                    ids = id;
                else
                    ids = ids + "," + id;
                itr++;
            }

            // The loading state goes on the search dialog, if one exists, while the add request
            // runs.
            if (fragment.searchDialog != null)
                fragment.searchDialog.setLoadingVisible(View.VISIBLE);

            StockApiClient apiClient = new StockApiClient(fragment.activity, 1);
            // item[0] of the chosen entry is passed to AddStockCallback along with the fragment,
            // and item[1] is sent as the group id.
            AddStockCallback callback = new AddStockCallback(fragment, item[0]);
            apiClient.updateFavStock(callback, item[1], ids, "a");
        }
    }
}
