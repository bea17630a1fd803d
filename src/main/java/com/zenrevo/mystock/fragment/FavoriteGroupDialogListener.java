/*
 * Carries out the three group edits from the favorite group edit dialog: delete, add and rename.
 * Delete first asks for confirmation through a ConfirmDialog kept in favoriteFragment.errorDialog,
 * and only then sends requestManageFavGroup with action "d". Rename sends the same request
 * directly with action "e". Add goes through StockApiClient.manageFavGroup. Each path closes the
 * fragment's dialog when present and shows the progress bar before the request.
 * FavoriteGroupCreateCallback, FavoriteLoadCallback and FavoriteActionCallback handle the replies.
 */
package com.zenrevo.mystock.fragment;

import android.view.View;

import com.zenrevo.mystock.R;

import melbelio.ConfirmDialog;
import melbelio.GroupEditDialog;
import app.fragment.handlers.FavoriteActionCallback;
import app.fragment.handlers.FavoriteGroupCreateCallback;
import app.fragment.handlers.FavoriteLoadCallback;
import api.network.StockApiClient;

import java.util.HashMap;

/**
 * Handles group dialog actions like add new group,
 * rename existing group or delete a group.
 */
public final class FavoriteGroupDialogListener implements GroupEditDialog.GroupActionListener {

    public final FavoriteFragment favoriteFragment;

    public FavoriteGroupDialogListener(FavoriteFragment favoriteFragment) {
        this.favoriteFragment = favoriteFragment;
    }

    @Override
    public void onRemove(String groupId, String groupName) {
        // The edit dialog is closed before the confirmation opens, so only one dialog is on
        // screen.
        if (favoriteFragment.dialog != null) favoriteFragment.dialog.dismiss();
        favoriteFragment.errorDialog = new ConfirmDialog(favoriteFragment.activity, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                // Runs only after the user confirms; cancelling sends nothing and leaves the
                // progress bar hidden.
                if (favoriteFragment.progressBar != null) {
                    favoriteFragment.progressBar.setVisibility(View.VISIBLE);
                }
                StockApiClient apiClient = new StockApiClient(favoriteFragment.activity, 1);
                // The callback is built with the id of the group being deleted.
                apiClient.callback = new FavoriteGroupCreateCallback(favoriteFragment, groupId);
                HashMap<String, String> params = new HashMap<>();
                params.put("action", "d");
                params.put("id", groupId);
                params.put("name", groupName);
                apiClient.enqueueCall(apiClient.service.requestManageFavGroup(params));
                // The confirmation closes right after the request is queued, before any reply
                // arrives.
                favoriteFragment.errorDialog.dismiss();
            }
        });
        favoriteFragment.errorDialog.title = groupName;
        favoriteFragment.errorDialog.message = favoriteFragment.getString(R.string.remove_fav_group_msg);
        favoriteFragment.errorDialog.show();
    }

    @Override
    public void onAdd(String name) {
        if (favoriteFragment.dialog != null) {
            favoriteFragment.dialog.dismiss();
            // loadFlag is cleared only when a dialog was open; without one the flag keeps its
            // value.
            favoriteFragment.loadFlag = false;
        }
        if (favoriteFragment.progressBar != null) {
            favoriteFragment.progressBar.setVisibility(View.VISIBLE);
        }
        // Add sends only the new name; no group id exists yet.
        new StockApiClient(favoriteFragment.activity, 1).manageFavGroup(new FavoriteLoadCallback(favoriteFragment), name);
    }

    @Override
    public void onRename(String groupId, String newName) {
        if (favoriteFragment.dialog != null) {
            favoriteFragment.dialog.dismiss();
            favoriteFragment.loadFlag = false;
        }
        if (favoriteFragment.progressBar != null) {
            favoriteFragment.progressBar.setVisibility(View.VISIBLE);
        }
        StockApiClient apiClient = new StockApiClient(favoriteFragment.activity, 1);
        apiClient.callback = new FavoriteActionCallback(favoriteFragment);
        HashMap<String, String> params = new HashMap<>();
        // "e" selects rename where onRemove uses "d", on the same endpoint with the same id and
        // name keys.
        params.put("action", "e");
        params.put("id", groupId);
        params.put("name", newName);
        apiClient.enqueueCall(apiClient.service.requestManageFavGroup(params));
    }
}
