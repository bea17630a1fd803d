/*
 * Handles the reply to a favorite-group lookup started from the search screen, acting only while
 * the fragment is attached and hiding searchProgress on each of those paths. A non-blank reply is
 * either routed to the session-expired screen or parsed by favoritesManager, whose payload becomes
 * the fragment's suggestionMaps. Those maps are turned into choice rows and shown in a fresh
 * ChoiceListDialog, which reports the pick to a SearchGroupListener bound to the same fragment.
 */
package app.fragment.handlers;

import android.view.View;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.fragment.SearchFragment;
import com.zenrevo.mystock.fragment.SearchGroupListener;

import melbelio.ChoiceListDialog;
import api.network.StockApiClient;
import chart.LoginScraper;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class SearchResponseCallback implements StockApiClient.ResponseCallback {
    public final SearchFragment fragment;

    public SearchResponseCallback(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(final String response) {


        if (fragment.isAdded()) {
            if (fragment.searchProgress != null) {
                fragment.searchProgress.setVisibility(View.GONE);
            }
            if (!response.trim().equals("")) {
                if (response.contains("SESSEXPD")) {
                    LoginScraper scraper = LoginScraper.getInstance(fragment.activity);
                    scraper.parseSessionExpiry(response);
                    fragment.activity.showSessionExpired(scraper.sessionExpired);
                } else {
                    // The payload is cast to a list of maps, and the element type is not checked
                    // by the cast.
                    fragment.favoritesManager.parseGroups(response);

                    fragment.suggestionMaps = (List<Map<String, String>>) fragment.favoritesManager.payload;
                    List<String[]> fgroups = new ArrayList<>();
                    if (fragment.suggestionMaps != null) {
                        for (int i = 0; i < fragment.suggestionMaps.size(); i++) {
                            Map<String, String> fgroup = fragment.suggestionMaps.get(i);
                            String name = fgroup.get("Name");
                            String id = fgroup.get("ID");

                            // Each row holds the group name, its id, and a fixed "0" in the third
                            // column.
                            String[] data = new String[]{
                                    name,
                                    id,
                                    "0"
                            };

                            fgroups.add(data);
                        }


                        // A trailing add-new-group row with id "-1" appears only while fewer than
                        // ten groups exist, e.g. three groups give four rows and ten groups give
                        // ten. With a null payload the list stays empty and no such row is added,
                        // but the dialog is still shown.
                        if (fgroups.size() < 10) {
                            fgroups.add(new String[]{fragment.getString(R.string.add_new_fav_group), "-1", "0"});
                        }
                    }

                    // Any dialog still showing is dismissed before the field is replaced, so only
                    // one stays on screen.
                    if (fragment.searchDialog != null && fragment.searchDialog.isShowing()) {
                        fragment.searchDialog.dismiss();
                    }

                    fragment.searchDialog = new ChoiceListDialog(fragment.activity, (java.util.ArrayList) fgroups, new SearchGroupListener(fragment));
                    fragment.searchDialog.show();
                }
            }
        }


    }

    @Override
    public final void showError(final String error) {
        if (fragment.isAdded()) {
            if (fragment.searchProgress != null) {
                fragment.searchProgress.setVisibility(View.GONE);
            }
            fragment.showDialog(error);
        }
    }

    @Override
    public final void onError(final Throwable t) {
        if (fragment.isAdded()) {
            if (fragment.searchProgress != null) {
                fragment.searchProgress.setVisibility(View.GONE);
            }
            // Here a timeout uses the fragment's dialog, while other failures use the activity's
            // error dialog.
            if (t instanceof SocketTimeoutException) {
                fragment.showDialog(fragment.getString(R.string.connection_timeout));
            } else {
                fragment.activity.showErrorDialog(fragment.getString(R.string.no_network));
            }
        }
    }
}
