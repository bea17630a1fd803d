/*
 * Runs on the UI thread after GroupDataTask has stored the parsed group rows, and turns the stored
 * widget array into dashboard entries the first time the list holds only its add entry. It walks
 * the widgets in stored order. A favourite widget is matched by group id to a row and passed to
 * upsertFavoriteGroup, an order status widget adds its entry and may load orders, and a portfolio
 * widget adds its entry and may load portfolio data. Later responses skip the rebuild because the
 * list is then longer than one. It finishes by opening the favourite group picker when the
 * callback asked for it.
 */
package com.zenrevo.mystock.fragment;

import com.zenrevo.mystock.R;

import chart.LoginScraper;
import store.AddStocksRequest;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GroupDataUiUpdater implements Runnable {

    public final GroupDataTask task;

    public GroupDataUiUpdater(GroupDataTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // A size of 1 means only the add entry is present, as right after onCreateView, so a later
        // response does not add the entries again.
        if (task.callback.owner.dashboardItems != null && task.callback.owner.dashboardItems.size() == 1) {
            try {
                AddStocksRequest sFS = task.callback.owner.favoriteStore;
                if (sFS != null) {
                    JSONArray myJsonArray = sFS.getWidgets();
                    if (myJsonArray != null) {
                        for (int i = 0; i < myJsonArray.length(); i++) {
                            JSONObject j = myJsonArray.getJSONObject(i);
                            if (j.getString(task.callback.owner.getString(R.string.fav_type).toString())
                                    .equals(task.callback.owner.getString(R.string.type_favorite).toString())) {
                                if (task.callback.owner.favoriteGroupRows != null) {
                                    for (int cf = 0; cf < task.callback.owner.favoriteGroupRows.size(); cf++) {
                                        Map<String, String> ctf = task.callback.owner.favoriteGroupRows
                                                .get(cf);
                                        if (j.getString(task.callback.owner
                                                .getString(R.string.fav_group_id).toString())
                                                .equals(ctf.get("ID"))) {
                                            // upsertFavoriteGroup also sends the group's add
                                            // request with mode 1 or 2, so this rebuild subscribes
                                            // as well; the break stops at the first row with that
                                            // id.
                                            task.callback.owner.upsertFavoriteGroup(
                                                    ctf.get("ID"),
                                                    ctf.get("Name"),
                                                    ctf.get("Stocks"));
                                            break;
                                        }
                                    }
                                }
                            } else if (j.getString(task.callback.owner.getString(R.string.fav_type).toString())
                                    .equals(task.callback.owner.getString(R.string.type_vieworders).toString())) {
                                task.callback.owner.addOrderStatusEntry();
                                // Orders load only when the login data lists at least one account;
                                // the entry itself is added either way.
                                if (LoginScraper.getInstance(task.callback.owner.activity).getLoginData() != null) {
                                    LoginScraper.getInstance(task.callback.owner.activity).getLoginData().getAccounts();
                                    if (LoginScraper.getInstance(task.callback.owner.activity).getLoginData()
                                            .getAccounts().size() > 0) {
                                        task.callback.owner.loadOrderStatus();
                                    }
                                }
                            } else if (j.getString(task.callback.owner.getString(R.string.fav_type).toString())
                                    .equals(task.callback.owner.getString(R.string.type_portfolio).toString())) {
                                // The portfolio entry is added unconditionally, but
                                // loadPortfolioData runs only when the login data lists at least
                                // one account.
                                task.callback.owner.addPortfolioEntry();
                                if (LoginScraper.getInstance(task.callback.owner.activity).getLoginData() != null) {
                                    LoginScraper.getInstance(task.callback.owner.activity).getLoginData().getAccounts();
                                    if (LoginScraper.getInstance(task.callback.owner.activity).getLoginData()
                                            .getAccounts().size() > 0) {
                                        task.callback.owner.loadPortfolioData();
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A widget missing a key throws JSONException and ends the rebuild at that widget,
                // while the entries already added stay in the list.
                e.printStackTrace();
            }
        }
        // The picker opens whether or not the rebuild ran.
        if (task.callback.showDialog) {
            DashboardFragment.showFavoriteGroupDialog(task.callback.owner);
        }
    }
}
