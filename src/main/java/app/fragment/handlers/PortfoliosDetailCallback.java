/*
 * Handles the reply listing the user's portfolio groups for the detail fragment. After hiding the
 * progress layout and dropping blank and session-expired replies, it parses the groups through the
 * shared ResponseParser and stores them as resultList. Each group becomes a row of name, ID, "0"
 * and a flag telling whether the group already holds the current stock. With fewer than ten groups
 * an extra new-group row with ID -1 is added. The rows feed a new ChoiceListDialog, kept as the
 * fragment's tradeDialog, whose selections go to a PortfoliosGroupListener on the same fragment.
 */
package app.fragment.handlers;

import android.view.View;

import melbelio.ChoiceListDialog;
import api.network.StockApiClient;
import chart.LoginScraper;
import com.zenrevo.mystock.R;
import com.zenrevo.mystock.fragment.PortfoliosDetailFragment;
import com.zenrevo.mystock.fragment.PortfoliosGroupListener;
import news.ResponseParser;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Callback for fetching the list of portfolio groups in the portfolios detail
 * fragment. Parses the group list from the response and shows a
 * ChoiceListDialog of the groups.
 */
public final class PortfoliosDetailCallback implements StockApiClient.ResponseCallback {

    public final PortfoliosDetailFragment portfoliosDetailFragment;

    public PortfoliosDetailCallback(PortfoliosDetailFragment portfoliosDetailFragment) {
        this.portfoliosDetailFragment = portfoliosDetailFragment;
    }

    @Override
    public void onSuccess(String response) {
        if (!portfoliosDetailFragment.isAdded())
            return;
        if (portfoliosDetailFragment.progressLayout != null)
            portfoliosDetailFragment.progressLayout.setVisibility(View.GONE);
        // Ignore blank responses
        if (response.trim().equals(""))
            return;
        if (response.contains("SESSEXPD")) {
            // Session expired
            LoginScraper loginScraper = LoginScraper.getInstance(portfoliosDetailFragment.activity);
            loginScraper.parseSessionExpiry(response);
            portfoliosDetailFragment.activity.showSessionExpired(loginScraper.sessionExpired);
            return;
        }
        // Normal flow: parse group list
        if (portfoliosDetailFragment.favouriteManager == null)
            portfoliosDetailFragment.favouriteManager = ResponseParser.getInstance();
        // parseGroups leaves its result in the parser's payload field, which is read on the next
        // line, so the two calls must stay in this order.
        portfoliosDetailFragment.favouriteManager.parseGroups(response);
        // The unchecked cast expects a list of string maps. A null payload leaves resultList null,
        // so the dialog opens with no rows at all, not even the new-group row.
        portfoliosDetailFragment.resultList = (List<Map<String, String>>) portfoliosDetailFragment.favouriteManager.payload;
        // Build the choice list from group data
        ArrayList<String[]> choices = new ArrayList<String[]>();
        if (portfoliosDetailFragment.resultList != null) {
            for (int i = 0; i < portfoliosDetailFragment.resultList.size(); i++) {
                Map<String, String> group = portfoliosDetailFragment.resultList.get(i);
                // Check if this group contains the current stock
                String containsStock = "0";
                String stocks = group.get("Stocks");
                // This is a substring test on the Stocks text. For example, Stocks "1155,5347"
                // with code "1155" marks the row "1", and a missing Stocks entry leaves "0".
                if (stocks != null && stocks.contains(portfoliosDetailFragment.stockInfo.code)) {
                    containsStock = "1";
                }
                // Each row holds name, ID, a fixed "0" and the contains flag, and a missing Name
                // or ID key puts null into the row.
                choices.add(new String[] {
                    group.get("Name"),
                    group.get("ID"),
                    "0",
                    containsStock
                });
            }
            // Add "New Group" option if fewer than 10 groups
            if (choices.size() < 10) {
                // The limit counts only the group rows: 9 groups get a tenth new-group row, while
                // 10 or more get none. Its ID "-1" sets it apart from real group IDs.
                choices.add(new String[] {
                    portfoliosDetailFragment.getString(R.string.add_new_fav_group),
                    "-1",
                    "0",
                    "0"
                });
            }
        }
        // Dismiss existing dialog
        if (portfoliosDetailFragment.tradeDialog != null && portfoliosDetailFragment.tradeDialog.isShowing()) {
            // A dialog still showing from an earlier reply is closed before its reference is
            // overwritten, so it is not left on screen without the fragment holding it.
            portfoliosDetailFragment.tradeDialog.dismiss();
        }
        portfoliosDetailFragment.tradeDialog = new ChoiceListDialog(portfoliosDetailFragment.activity, choices,
                new PortfoliosGroupListener(portfoliosDetailFragment));
        portfoliosDetailFragment.tradeDialog.show();
    }

    @Override
    public void onError(Throwable e) {
        if (!portfoliosDetailFragment.isAdded())
            return;
        if (portfoliosDetailFragment.progressLayout != null)
            portfoliosDetailFragment.progressLayout.setVisibility(View.GONE);
        // Failures only hide the progress layout and report the problem, and no group dialog is
        // built.
        if (e instanceof SocketTimeoutException) {
            portfoliosDetailFragment.showDialog(portfoliosDetailFragment.getString(R.string.connection_timeout));
        } else {
            portfoliosDetailFragment.activity.showErrorDialog(portfoliosDetailFragment.getString(R.string.no_network));
        }
    }

    @Override
    public void showError(String msg) {
        if (!portfoliosDetailFragment.isAdded())
            return;
        if (portfoliosDetailFragment.progressLayout != null)
            portfoliosDetailFragment.progressLayout.setVisibility(View.GONE);
        portfoliosDetailFragment.showDialog(msg);
    }
}
