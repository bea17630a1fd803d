/*
 * Handles a choice from the favorite-group picker on the dashboard. Each choice is a string array
 * with the label at index 0 and the group id at index 1. The id "-1" opens a GroupEditDialog that
 * creates a group through manageFavGroup with DashboardRequestCallback. Any other id is added as a
 * favorite widget unless favoriteStore already holds it. A newly added group is then placed on the
 * dashboard: its row is looked up in favoriteGroupRows, and its id, name and stocks are passed to
 * upsertFavoriteGroup.
 */
package com.zenrevo.mystock.fragment;

import android.view.WindowManager;

import com.zenrevo.mystock.R;

import melbelio.ChoiceListDialog;
import melbelio.GroupEditDialog;
import app.fragment.handlers.DashboardRequestCallback;
import api.network.StockApiClient;

import java.util.Map;

/**
 * Handles favorite group selection in dropdown
 */
public final class FavoriteGroupSelectListener implements ChoiceListDialog.ItemSelectListener {
    public final DashboardFragment dashboard;

    public FavoriteGroupSelectListener(DashboardFragment dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onItemSelected(String[] strings) {
        // "-1" marks the add-new-group entry rather than a real group.
        if (strings[1].equals("-1")) {
            dashboard.orderDialog = new GroupEditDialog(dashboard.activity, 1001, "", "");

            dashboard.orderDialog.title = dashboard.getString(R.string.add_new_fav_group);
            dashboard.orderDialog.listener = new GroupEditDialog.GroupActionListener() {
                @Override
                public void onAdd(String name) {
                    new StockApiClient(dashboard.activity, 1)
                            .manageFavGroup(new DashboardRequestCallback(dashboard), name);
                }

                // Only adding is handled from this dialog; remove and rename do nothing.
                @Override
                public void onRemove(String groupId, String groupName) {
                }

                @Override
                public void onRename(String groupId, String groupName) {
                }
            };

            // The soft keyboard opens with the dialog so the name can be typed at once.
            dashboard.orderDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            dashboard.orderDialog.show();
        } else {
            // The picker is dismissed only for a real group; for "-1" it stays open behind the
            // edit dialog.
            if (dashboard.groupPickerDialog != null) dashboard.groupPickerDialog.dismiss();

            // A null favoriteStore also falls to the else branch and shows the "already exists"
            // message.
            if (dashboard.favoriteStore != null && !dashboard.favoriteStore.hasWidgetItem(dashboard.getString(R.string.type_favorite), strings[1])) {
                // Add the selected group as a favorite widget
                dashboard.favoriteStore.addWidget(dashboard.getString(R.string.type_favorite), strings[1]);
                if (dashboard.favoriteGroupRows != null) {
                    for (int i = 0; i < dashboard.favoriteGroupRows.size(); i++) {
                        Map<String, String> group = dashboard.favoriteGroupRows.get(i);
                        // The first row whose "ID" matches is used; if none matches, the widget is
                        // stored but nothing is upserted.
                        if (group.get("ID").equals(strings[1])) {
                            dashboard.upsertFavoriteGroup(group.get("ID"), group.get("Name"), group.get("Stocks"));
                            break;
                        }
                    }
                }
            } else {
                // Show message saying widget already exists
                String message = dashboard.getString(R.string.favorite_widget_existed).replace("XXX", strings[0]);

                dashboard.showDialog(message);
            }
        }

    }
}
