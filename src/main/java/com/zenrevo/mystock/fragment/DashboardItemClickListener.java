/*
 * Reacts to taps on the dashboard list. Only the position just past the last dashboard item opens
 * an add-widget dialog, which offers favorites, order status and portfolio. Each option row is a
 * four-string array whose last element is "1" when favoriteStore already holds that widget type.
 * Choosing favorites passes control to DashboardFragment.showFavoriteGroupDialog. Choosing order
 * status or portfolio records the widget in favoriteStore and adds its dashboard entry, then loads
 * its data only when LoginScraper has login data with at least one account. The dialog is kept in
 * dashboard.alertDialog so every branch can dismiss it.
 */
package com.zenrevo.mystock.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.zenrevo.mystock.R;

import melbelio.OptionListDialog;
import chart.LoginScraper;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles dashboard add-widget button to show widget options
 */
public final class DashboardItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Dashboard whose items, favoriteStore, activity and alertDialog this listener reads and
     * replaces.
     */
    public final DashboardFragment dashboard;

    public DashboardItemClickListener(DashboardFragment dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 to size()-1 are existing widgets and are ignored here; e.g. with 3 items
        // only position 3 opens the dialog.
        if (position == dashboard.dashboardItems.size()) {
            // "1" only when favoriteStore is non-null and already has the order-status widget; a
            // null favoriteStore gives "0".
            String orderStatusWidget = dashboard.favoriteStore != null && dashboard.favoriteStore.hasWidget(dashboard.getString(R.string.type_vieworders)) ? "1" : "0";
            String portfolioWidget = dashboard.favoriteStore != null && dashboard.favoriteStore.hasWidget(dashboard.getString(R.string.type_portfolio)) ? "1" : "0";

            List<String[]> optionList = new ArrayList<>();

            // The favorites row always carries "0", because duplicates are checked per group
            // later, in FavoriteGroupSelectListener.
            optionList.add(new String[]{dashboard.getString(R.string.favorites), "", "0", "0"});
            optionList.add(new String[]{dashboard.getString(R.string.order_status), "", "0", orderStatusWidget});
            optionList.add(new String[]{dashboard.getString(R.string.portfolio), "", "0", portfolioWidget});

            // optionId follows the order the rows were added: 0 favorites, 1 order status, 2
            // portfolio.
            dashboard.alertDialog = new OptionListDialog(dashboard.activity, (java.util.ArrayList) optionList, new OptionListDialog.ListSelectListener() {
                @Override
                public void onItemSelected(int optionId, String[] selected) {
                    switch (optionId) {
                        case 0:// Favorite
                            if (dashboard.alertDialog != null) dashboard.alertDialog.dismiss();

                            // The add-widget dialog is dismissed first, so the group chooser does
                            // not open on top of it.
                            DashboardFragment.showFavoriteGroupDialog(dashboard);
                            break;
                        case 1:// Order status
                            String message;
                            // The widget is added only when favoriteStore exists and lacks this
                            // type; a null favoriteStore falls to the else branch and shows the
                            // "already exists" message.
                            if (dashboard.favoriteStore != null && !dashboard.favoriteStore.hasWidget(dashboard.getString(R.string.type_vieworders))) {
                                dashboard.favoriteStore.addWidget(dashboard.getString(R.string.type_vieworders), "");

                                if (dashboard.alertDialog != null) dashboard.alertDialog.dismiss();

                                // The entry is added whether or not anyone is logged in; the data
                                // load below needs accounts.
                                dashboard.addOrderStatusEntry();

                                // The load starts only when login data exists and its account list
                                // is non-empty; otherwise the entry is added without any load.
                                if (LoginScraper.getInstance(dashboard.activity).getLoginData() != null) {
                                    LoginScraper.getInstance(dashboard.activity).getLoginData().getAccounts();
                                    if (LoginScraper.getInstance(dashboard.activity).getLoginData().getAccounts().size() > 0) {
                                        dashboard.loadOrderStatus();
                                    }
                                }
                            } else {
                                // Show widget exist message
                                if (dashboard.alertDialog != null) dashboard.alertDialog.dismiss();

                                message = dashboard.getString(R.string.view_order_widget_existed);
                                dashboard.showDialog(message);
                            }


                            break;
                        case 2:// Portfolio
                            // Same steps as order status, applied to the portfolio widget type and
                            // its own message.
                            if (dashboard.favoriteStore != null && !dashboard.favoriteStore.hasWidget(dashboard.getString(R.string.type_portfolio))) {
                                dashboard.favoriteStore.addWidget(dashboard.getString(R.string.type_portfolio), "");

                                if (dashboard.alertDialog != null) dashboard.alertDialog.dismiss();

                                dashboard.addPortfolioEntry();

                                if (LoginScraper.getInstance(dashboard.activity).getLoginData() != null) {
                                    LoginScraper.getInstance(dashboard.activity).getLoginData().getAccounts();
                                    if (LoginScraper.getInstance(dashboard.activity).getLoginData().getAccounts().size() > 0) {
                                        dashboard.loadPortfolioData();
                                    }
                                }
                            } else {
                                // Show widget exist message
                                if (dashboard.alertDialog != null) dashboard.alertDialog.dismiss();

                                message = dashboard.getString(R.string.portfolio_widget_existed);
                                dashboard.showDialog(message);
                            }
                            break;
                    }
                }

                @Override
                public void onCancel() {
                }
            });

            // The title field is assigned after construction and before show().
            dashboard.alertDialog.title = dashboard.getString(R.string.add_widget_item);
            dashboard.alertDialog.show();
        }
    }
}
