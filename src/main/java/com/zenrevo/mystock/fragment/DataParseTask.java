/*
 * Parses a fetched favorite group list off the UI thread, then hands the result to a UiUpdateTask
 * that runs on the UI thread.
 */
package com.zenrevo.mystock.fragment;

import android.app.Activity;

import java.util.List;
import java.util.Map;

public final class DataParseTask implements Runnable {

    public final LoadCallback loadCallback;
    public final String data;

    public DataParseTask(LoadCallback callback, String data) {
        this.loadCallback = callback;
        this.data = data;
    }

    @Override
    public void run() {
        // favorites is read from the shared ResponseParser's payload after parseGroups returns.
        loadCallback.owner.dataStore.parseGroups(data);
        loadCallback.owner.favorites = (List<Map<String, String>>) loadCallback.owner.dataStore.payload;
        Activity activity = loadCallback.owner.activity;
        // activity is set to null in onDestroyView, so no UI update is posted once the view is
        // gone.
        if (activity != null) {
            activity.runOnUiThread(new UiUpdateTask(this));
        }

    }
}
