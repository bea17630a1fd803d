package com.zenrevo.mystock.fragment;

import java.util.List;
import java.util.Map;

/**
 * Parses the group response, stores the rows on the fragment, then runs GroupDataUiUpdater on the
 * UI thread.
 */
public final class GroupDataTask implements Runnable {

    public final GroupsResponseCallback callback;
    public final String response;

    public GroupDataTask(GroupsResponseCallback callback, String response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        callback.owner.dataCache.parseGroups(response);
        callback.owner.favoriteGroupRows = (List<Map<String, String>>) callback.owner.dataCache.payload;
        // The UI step is skipped once activity is null, which y() sets.
        if (callback.owner.activity != null) {
            callback.owner.activity.runOnUiThread(new GroupDataUiUpdater(this));
        }
    }
}
