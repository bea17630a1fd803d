/*
 * Loads the favourite groups for StockFragment and shows them in a ChoiceListDialog handled by
 * GroupOptionListener, marking which groups already list the current stock. The reply is parsed by
 * the fragment's favoriteStore, taken from ResponseParser.getInstance on first use, and its
 * payload becomes detailRows. Each row becomes a four-field entry, with long names shortened. Any
 * firstDialog still showing is dismissed before the field is replaced, and errors hide
 * progressLayout and show a timeout or no-network message.
 */
package app.fragment.handlers;

import android.view.View;
import com.zenrevo.mystock.R;
import com.zenrevo.mystock.fragment.GroupOptionListener;
import com.zenrevo.mystock.fragment.StockFragment;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import melbelio.ChoiceListDialog;
import api.network.StockApiClient;
import chart.LoginScraper;
import news.ResponseParser;

public final class StockGroupCallback implements StockApiClient.ResponseCallback {
    public final StockFragment fragment;

    public StockGroupCallback(StockFragment fragment) {
        super();

        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(String value) {
        if(this.fragment.isAdded()) {
            if(this.fragment.progressLayout != null) {
                this.fragment.progressLayout.setVisibility(View.GONE);
            }

            if(!value.trim().equals("")) {
                if(value.contains("SESSEXPD")) {
                    LoginScraper scraper = LoginScraper.getInstance(this.fragment.activity);
                    scraper.parseSessionExpiry(value);
                    this.fragment.activity.showSessionExpired(scraper.sessionExpired);
                }
                else {
                    // favoriteStore is filled only when null and kept on the fragment, so later
                    // calls reuse the stored instance.
                    if(this.fragment.favoriteStore == null) {
                        this.fragment.favoriteStore = ResponseParser.getInstance();
                    }

                    this.fragment.favoriteStore.parseGroups(value);
                    this.fragment.detailRows = ((List<Map<String, String>>)this.fragment.favoriteStore.payload);
                    // Each entry: group name, group id, selection flag, "1" if the group already holds this stock
                    ArrayList<String[]> arr = new ArrayList();
                    if(this.fragment.detailRows != null) {
                        int i;
                        for(i = 0; i < this.fragment.detailRows.size(); ++i) {
                            Map<String, String> row = this.fragment.detailRows.get(i);
                            String stocks = row.get("Stocks");
                            // Membership is a substring test on the Stocks text, so any group
                            // whose Stocks value contains stockInfo.code is flagged "1"; a missing
                            // Stocks value gives "0".
                            value = stocks == null || !stocks.contains(this.fragment.stockInfo.code) ? "0" : "1";
                            String id = row.get("Name");
                            // Names over 20 characters are cut to 20 plus an ellipsis, so a
                            // 25-character name becomes its first 20 characters followed by three
                            // dots.
                            if(id.length() > 20) {
                                id = id.substring(0, 20) + "...";
                            }

                            String groupId = row.get("ID");
                            arr.add(new String[]{id, groupId, "0", value});
                        }

                        // With fewer than ten groups, an add-new-group entry is appended, with ID
                        // -1 and both flags "0"; ten or more groups get none.
                        if(arr.size() < 10) {
                            String id = this.fragment.getString(R.string.add_new_fav_group);
                            String groupId = "-1";
                            String selection = "0";
                            value = "0";
                            arr.add(new String[]{id, groupId, selection, value});
                        }
                    }

                    // The old dialog must be closed before the field is reassigned, since
                    // afterwards nothing here still references it.
                    if(this.fragment.firstDialog != null && this.fragment.firstDialog.isShowing()) {
                        this.fragment.firstDialog.dismiss();
                    }

                    this.fragment.firstDialog = new ChoiceListDialog(this.fragment.activity, arr, new GroupOptionListener(this.fragment));
                    this.fragment.firstDialog.show();
                }
            }
        }
    }

    @Override
    public final void showError(String error) {
        if(this.fragment.isAdded()) {
            if(this.fragment.progressLayout != null) {
                this.fragment.progressLayout.setVisibility(View.GONE);
            }

            this.fragment.showDialog(error);
        }
    }

    @Override
    public final void onError(Throwable error) {
        if(this.fragment.isAdded()) {
            if(this.fragment.progressLayout != null) {
                this.fragment.progressLayout.setVisibility(View.GONE);
            }

            if((error instanceof SocketTimeoutException)) {
                this.fragment.showDialog(this.fragment.getString(R.string.connection_timeout));
            }
            else {
                this.fragment.activity.showErrorDialog(this.fragment.getString(R.string.no_network));
            }
        }
    }
}
