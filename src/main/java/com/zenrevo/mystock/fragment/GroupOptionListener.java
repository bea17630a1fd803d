/*
 * The value in options[1] picks the action when a choice-list item is selected. "-1" opens a
 * group-edit dialog whose add callback asks the server to create a group with the typed name. Any
 * other value is passed as the group code, and the current stock is added to that group. Both
 * paths send their request through a new StockApiClient, with the result handled by a callback
 * built on the same StockFragment.
 */
package com.zenrevo.mystock.fragment;

import android.view.View;
import android.view.WindowManager;

import melbelio.ChoiceListDialog;
import melbelio.GroupEditDialog;
import api.network.StockApiClient;
import app.fragment.handlers.StockAddCallback;
import app.fragment.handlers.StockSearchCallback;
import com.zenrevo.mystock.R;

/**
 * Adds the current stock to the chosen favourite group, or opens a dialog
 * to create a new group.
 */
public final class GroupOptionListener implements ChoiceListDialog.ItemSelectListener {

  public final StockFragment stockFragment;

  public GroupOptionListener(StockFragment f) {
    this.stockFragment = f;
  }

  @Override
  public void onItemSelected(String[] options) {
    // "-1" stands for adding a new group.
    if (options[1].equals("-1")) {
      // The dialog is kept on the fragment so onAdd can reach it later; onAdd checks it for null
      // before showing the loading indicator.
      stockFragment.confirmDialog = new GroupEditDialog(stockFragment.activity, 1001, "", "");
      stockFragment.confirmDialog.title = stockFragment.getString(R.string.add_new_fav_group);
      stockFragment.confirmDialog.listener =
          new GroupEditDialog.GroupActionListener() {
            @Override
            public void onAdd(String name) {
              if (stockFragment.confirmDialog != null) {
                stockFragment.confirmDialog.setLoadingVisible(View.VISIBLE);
              }
              StockApiClient apiClient = new StockApiClient(stockFragment.activity, 1);
              apiClient.manageFavGroup(new StockSearchCallback(stockFragment), name);
            }

            // Only adding is handled here; rename and remove do nothing.
            @Override
            public void onRename(String gCode, String newName) {}

            @Override
            public void onRemove(String gCode, String gName) {}
          };
      // Show the keyboard together with the dialog.
      stockFragment.confirmDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
      stockFragment.confirmDialog.show();
    } else {
      // If no stockInfo is loaded, picking an existing group sends nothing.
      if (stockFragment.stockInfo != null) {
        StockApiClient apiClient = new StockApiClient(stockFragment.activity, 1);
        apiClient.updateFavStock(
            new StockAddCallback(stockFragment), options[1], stockFragment.stockInfo.code, "a");
      }
    }
  }
}
