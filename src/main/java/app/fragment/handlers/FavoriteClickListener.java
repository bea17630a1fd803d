/*
 * Reacts to actions on dashboard widgets whose rows live in the fragment's dashboardItems list,
 * each row being a map keyed by resource strings. openFavorite picks a screen from the row's type
 * and hands a new fragment to MainActivity.showFragment. removeFavorite drops one matching row,
 * tells favoriteStore when it is present, and refreshes the adapter so the list view matches. Both
 * methods read every row's type entry, so each row must carry one.
 */
package app.fragment.handlers;

import com.zenrevo.mystock.MainActivity;
import com.zenrevo.mystock.R;
import com.zenrevo.mystock.fragment.DashboardFragment;
import com.zenrevo.mystock.fragment.FavoriteFragment;
import com.zenrevo.mystock.fragment.OrderStatusFragment;
import com.zenrevo.mystock.fragment.PortfoliosFragment;

import app.adapter.WidgetListAdapter;

import java.util.Map;

public final class FavoriteClickListener implements WidgetListAdapter.WidgetActionListener {
    public final DashboardFragment fragment;

    public FavoriteClickListener(DashboardFragment fragment) {
        this.fragment = fragment;
    }

    public final void openFavorite(int position) {
        // Missing or empty lists and positions at or past the end are ignored, e.g. position 3 in
        // a three-row list. The position must also be non-negative, since this guard only checks
        // the upper bound.
        if (fragment.dashboardItems == null || fragment.dashboardItems.size() <= 0 || position >= fragment.dashboardItems.size())
            return;
        Map<String, String> favInfo = (Map<String, String>) fragment.dashboardItems.get(position);
        // Three types are recognised, and each opens its own fragment with its own number passed
        // to showFragment; a row of any other type opens nothing. The favorite type also passes
        // its group id on as lastSelectedId.
        if (favInfo.get(fragment.getString(R.string.fav_type)).equals(fragment.getString(R.string.type_favorite))) {
            FavoriteFragment favFragment = new FavoriteFragment();
            favFragment.lastSelectedId = favInfo.get(fragment.getString(R.string.fav_group_id));
            MainActivity activty = fragment.activity;
            activty.showFragment(favFragment, 2, false);
        } else if (favInfo.get(fragment.getString(R.string.fav_type)).equals(fragment.getString(R.string.type_vieworders))) {
            OrderStatusFragment orderFragment = new OrderStatusFragment();
            MainActivity activty = fragment.activity;
            activty.showFragment(orderFragment, 7, false);
        } else if (favInfo.get(fragment.getString(R.string.fav_type)).equals(fragment.getString(R.string.type_portfolio))) {
            PortfoliosFragment portFragment = new PortfoliosFragment();
            MainActivity activty = fragment.activity;
            activty.showFragment(portFragment, 11, false);
        }
    }

    public final void removeFavorite(String type, String id) {
        if (fragment.dashboardItems == null) {
            return;
        }
        // Only the first matching row is removed, and the loop breaks right after remove, so the
        // rows that shift into slot i are never revisited. For view-orders and portfolio rows a
        // matching type is enough, but favorite-group rows must also match the given id; a
        // favorite row with a different id lets the scan continue.
        for (int i = 0; i < fragment.dashboardItems.size(); i++) {
            Map<String, String> item = (Map<String, String>) fragment.dashboardItems.get(i);
            if (item.get(fragment.getString(R.string.fav_type)).equals(type)) {
                if (type.equals(fragment.getString(R.string.type_favorite))) {
                    String id2 = item.get(fragment.getString(R.string.fav_group_id));
                    if (id2.equals(id)) {
                        fragment.dashboardItems.remove(i);
                        if (fragment.favoriteStore != null) {
                            fragment.favoriteStore.removeItem(type, id);
                        }
                        if (fragment.dashboardAdapter != null) {
                            fragment.dashboardAdapter.items = fragment.dashboardItems;
                            fragment.dashboardAdapter.notifyDataSetChanged();
                            // The adapter's listener is replaced with a new instance bound to the
                            // same fragment.
                            fragment.dashboardAdapter.listener = new FavoriteClickListener(fragment);
                        }
                        break;
                    }
                } else if (type.equals(fragment.getString(R.string.type_vieworders))) {
                    fragment.dashboardItems.remove(i);
                    if (fragment.favoriteStore != null) {
                        fragment.favoriteStore.removeItem(type, "");
                    }
                    if (fragment.dashboardAdapter != null) {
                        fragment.dashboardAdapter.items = fragment.dashboardItems;
                        fragment.dashboardAdapter.notifyDataSetChanged();
                    }
                    break;
                } else if (type.equals(fragment.getString(R.string.type_portfolio))) {
                    fragment.dashboardItems.remove(i);
                    if (fragment.favoriteStore != null)
                        fragment.favoriteStore.removeItem(type, "");
                    if (fragment.dashboardAdapter != null) {
                        fragment.dashboardAdapter.items = fragment.dashboardItems;
                        fragment.dashboardAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }
}
