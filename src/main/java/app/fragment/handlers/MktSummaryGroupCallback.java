/*
 * Loads the favourite groups for MktSummaryDetailListingFragment and turns them into a
 * ChoiceListDialog handled by GroupSelectListener. The reply is parsed into the fragment's
 * dataStore, and its payload becomes the fragment's rows. The progressDialog field is then closed
 * if it is showing and replaced by the new choice dialog, so the same field holds two different
 * dialogs in turn. Errors hide searchProgress and show a timeout or no-network message.
 */
package app.fragment.handlers;

import android.view.View;
import com.zenrevo.mystock.R;
import com.zenrevo.mystock.fragment.GroupSelectListener;
import com.zenrevo.mystock.fragment.MktSummaryDetailListingFragment;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import melbelio.ChoiceListDialog;
import api.network.StockApiClient;
import chart.LoginScraper;

public final class MktSummaryGroupCallback implements StockApiClient.ResponseCallback {
    public final MktSummaryDetailListingFragment fragment;

    public MktSummaryGroupCallback(MktSummaryDetailListingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(String value) {
        if(this.fragment.isAdded()) {
            this.fragment.searchProgress.setVisibility(View.GONE);
            if(!value.trim().equals("")) {
                if(value.contains("SESSEXPD")) {
                    LoginScraper scraper = LoginScraper.getInstance(this.fragment.activity);
                    scraper.parseSessionExpiry(value);
                    this.fragment.activity.showSessionExpired(scraper.sessionExpired);
                }
                else {
                    this.fragment.dataStore.parseGroups(value);
                    // The cast checks only that payload is a List; the entry types are not checked
                    // until rows are read.
                    this.fragment.rows = ((List<Map<String, String>>)this.fragment.dataStore.payload);
                    if(this.fragment.progressDialog != null && this.fragment.progressDialog.isShowing()) {
                        this.fragment.progressDialog.dismiss();
                    }

                    // Each entry: group name, group id, selection flag
                    ArrayList<String[]> arr = new ArrayList();
                    // If rows is null, the dialog is still built and shown with an empty list.
                    if(this.fragment.rows != null) {
                        String id;
                        int i;
                        for(i = 0; i < this.fragment.rows.size(); ++i) {
                            Map<String, String> row = this.fragment.rows.get(i);
                            id = row.get("Name");
                            // value is reused for the group ID here, overwriting the reply string,
                            // which is no longer needed.
                            value = row.get("ID");
                            arr.add(new String[]{id, value, "0"});
                        }

                        // The add-new-group entry with ID -1 is offered only below ten groups: 9
                        // groups get a tenth entry, and 10 groups get none.
                        if(arr.size() < 10) {
                            id = this.fragment.getString(R.string.add_new_fav_group);
                            value = "-1";
                            arr.add(new String[]{id, value, "0"});
                        }
                    }

                    this.fragment.progressDialog = new ChoiceListDialog(this.fragment.activity, arr, new GroupSelectListener(this.fragment));
                    this.fragment.progressDialog.show();
                }
            }
        }
    }

    @Override
    public final void showError(String error) {
        if(this.fragment.isAdded()) {
            this.fragment.searchProgress.setVisibility(View.GONE);
            this.fragment.showDialog(error);
        }
    }

    @Override
    public final void onError(Throwable error) {
        if(this.fragment.isAdded()) {
            this.fragment.searchProgress.setVisibility(View.GONE);
            if((error instanceof SocketTimeoutException)) {
                this.fragment.showDialog(this.fragment.getString(R.string.connection_timeout));
            }
            else {
                this.fragment.activity.showErrorDialog(this.fragment.getString(R.string.no_network));
            }
        }
    }
}
