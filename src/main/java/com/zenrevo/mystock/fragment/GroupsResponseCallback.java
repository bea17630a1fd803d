/*
 * Handles the favourite group list response for DashboardFragment. It checks for session expiry,
 * parses the response through GroupDataTask and then, when asked to subscribe, sends an add
 * request for each stored favourite widget whose group id matches a parsed row. GroupDataTask is
 * run directly rather than on a new thread, so favoriteGroupRows is already updated when the
 * subscribe step reads it, while the list rebuild is handed to runOnUiThread. The showDialog flag
 * is read only by GroupDataUiUpdater. Both error callbacks report a timeout or a no-network
 * message, and only while the fragment is added.
 */
package com.zenrevo.mystock.fragment;

import com.zenrevo.mystock.R;

import app.format.MessageBuilder;
import chart.LoginScraper;
import api.network.StockApiClient;
import news.ResponseParser;
import app.socket.WebSocketManager;
import store.AddStocksRequest;

import java.net.SocketTimeoutException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GroupsResponseCallback implements StockApiClient.ResponseCallback {

    public final DashboardFragment owner;
    public final boolean showDialog;
    public final boolean subscribe;

    public GroupsResponseCallback(DashboardFragment owner, boolean showDialog, boolean subscribe) {
        this.owner = owner;
        this.showDialog = showDialog;
        this.subscribe = subscribe;
    }

    @Override
    public void onSuccess(String response) {
        // When isAdded() is false nothing runs, including the subscribe step.
        if (!owner.isAdded()) return;
        if (response != null) {
            if (response.contains("SESSEXPD")) {
                LoginScraper scraper = LoginScraper.getInstance(owner.activity);
                scraper.parseSessionExpiry(response);
                owner.activity.showSessionExpired(scraper.sessionExpired);
            } else if (!response.equals("")) {
                // onDestroyView nulls dataCache, so it is taken again from the singleton before
                // GroupDataTask uses it.
                if (owner.dataCache == null) {
                    owner.dataCache = ResponseParser.getInstance();
                }
                new GroupDataTask(this, response).run();
            }
        }
        // Runs after GroupDataTask, so it uses the rows just parsed, or without a parsed response
        // whatever favoriteGroupRows holds, which may be null.
        if (subscribe) {
            try {
                AddStocksRequest sFS = owner.favoriteStore;
                if (sFS != null) {
                    JSONArray myJsonArray = sFS.getWidgets();
                    for (int i = 0; i < myJsonArray.length(); i++) {
                        JSONObject j = myJsonArray.getJSONObject(i);
                        if (j.getString(owner.getString(R.string.fav_type).toString())
                                .equals(owner.getString(R.string.type_favorite).toString())) {
                            if (owner.favoriteGroupRows != null) {
                                for (int cf = 0; cf < owner.favoriteGroupRows.size(); cf++) {
                                    Map<String, String> ctf = owner.favoriteGroupRows.get(cf);
                                    if (j.getString(owner.getString(R.string.fav_group_id).toString())
                                            .equals(ctf.get("ID"))) {
                                        if (owner.userSession != null) {
                                            // Mode 2 by default and 1 when the session interval
                                            // equals the streaming string; nothing is sent without
                                            // a session.
                                            int qtoverride = 2;
                                            if (owner.userSession.getIntervals()
                                                    .equals(owner.getString(R.string.streaming).toString())) {
                                                qtoverride = 1;
                                            }
                                            String stocks = ctf.get("Stocks");
                                            String initSend = MessageBuilder.buildAddRequest(ctf.get("ID"),
                                                    qtoverride, stocks);
                                            WebSocketManager.getInstance(owner.activity).send(initSend);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A widget without the expected keys throws JSONException, which stops the
                // remaining sends.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showError(String errorMessage) {
        // Errors are shown only while the fragment is added, because showDialog needs its
        // activity.
        if (owner.isAdded()) {
            owner.showDialog(errorMessage);
        }
    }

    @Override
    public void onError(Throwable t) {
        if (!owner.isAdded()) return;
        // A timeout gets the connection timeout message through the activity; any other throwable
        // is reported as no network.
        if (t instanceof SocketTimeoutException) {
            owner.activity.showErrorDialog(owner.getString(R.string.connection_timeout));
        } else {
            owner.showDialog(owner.getString(R.string.no_network));
        }
    }
}
