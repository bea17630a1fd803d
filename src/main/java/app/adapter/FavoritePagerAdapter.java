/*
 * Supplies one FavoriteListFragment per entry in titles to a ViewPager and binds each fragment to
 * the map at the same index in pages. Several maps carry state across fragment lifetimes: quote
 * data and chart messages keyed by the numeric stock id, and pending load and refresh flags plus
 * the live fragments keyed by page position. requestLoad and requestRefresh act at once on a
 * registered fragment; otherwise they set a flag that instantiateItem replays and resets when that
 * page is next built. destroyItem drops the position from fragments, and clearAll empties every
 * cache and the registered fragments' lists.
 */
package app.adapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zenrevo.mystock.fragment.FavoriteListFragment;

import quote.QuoteData;
import news.ResponseParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FavoritePagerAdapter extends FragmentPagerAdapter {
    public PageListener callback;
    public List<String> titles;
    public List<Map<String, String>> pages;
    /**
     * QuoteData keyed by Integer.parseInt of a fragment's stock id; instantiateItem hands the
     * matching entry to the fragment.
     */
    public HashMap callbacks;
    /**
     * Strings keyed by the same parsed stock id, delivered to the fragment through onChartMessage
     * when its page is instantiated.
     */
    public HashMap queries;
    /**
     * Boolean flags keyed by page position, set by requestRefresh when no fragment is registered
     * and set back to FALSE once replayed.
     */
    public HashMap pendingRefresh;
    public HashMap pendingLoad;
    /**
     * Position to FavoriteListFragment, filled only in instantiateItem when pages has an entry for
     * that position and emptied in destroyItem.
     */
    public HashMap fragments;

    public FavoritePagerAdapter(FragmentManager fm, List titles, List pages) {
        super(fm);
        this.titles = titles;
        this.pages = pages;
        this.callbacks = new HashMap();
        this.queries = new HashMap();
        this.pendingRefresh = new HashMap();
        this.pendingLoad = new HashMap();
        this.fragments = new HashMap();
    }

    @Override
    public final int getCount() {
        // The page count follows titles rather than pages, so instantiateItem must check the
        // position against pages separately.
        return this.titles.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return (CharSequence) this.titles.get(position);
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Pages beyond the current count are removed from the fragment manager
        if (position >= getCount() && object != null) {
            // Failures are printed and swallowed so that removing the position from fragments
            // below still runs.
            try {
                if (object instanceof Fragment) {
                    FragmentManager mFragmentManager = ((Fragment) object).getParentFragmentManager();
                    FragmentTransaction mCurTransaction = mFragmentManager.beginTransaction();

                    mCurTransaction.remove((Fragment) object);
                    mCurTransaction.commitAllowingStateLoss();
                }
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
        if (this.fragments != null) {
            // Removing the entry makes later requestLoad and requestRefresh calls for this
            // position store pending flags instead of calling a fragment that is gone.
            if (this.fragments.get(position) != null) {
                this.fragments.remove(position);
            }
        }
    }

    @Override
    public final Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when its manager holds no fragment for the
        // position; data is bound afterwards in instantiateItem.
        return this.fragments.get(position) == null ? new FavoriteListFragment() : (FavoriteListFragment) this.fragments.get(position);
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        Fragment fCurrent = (Fragment) super.instantiateItem(container, position);
        // When the constructor got an empty list, the pages are taken from the ResponseParser
        // singleton's payload on first use.
        if (this.pages.size() == 0) {
            this.pages = (List) ResponseParser.getInstance().payload;
        }
        // A position with no matching entry in pages returns the fragment unbound and leaves it
        // out of fragments.
        if (this.pages.size() > 0 && this.pages.size() > position) {
            Map map = (Map) this.pages.get(position);
            FavoriteListFragment fragment = (FavoriteListFragment) fCurrent;
            fragment.stockInfo = map;
            fragment.favoriteListener = new FavoriteRowAction(this);
            // The stock id must be numeric text, because it is parsed with Integer.parseInt before
            // each lookup.
            if (callbacks.get(Integer.parseInt(fragment.getStockId())) != null) {
                fragment.quoteData = (QuoteData) callbacks.get(Integer.parseInt(fragment.getStockId()));
                // refreshWatchList runs only if the fragment is attached; otherwise quoteData is
                // simply left set on it.
                if (fragment.isAdded()) {
                    fragment.refreshWatchList();
                }
            }
            if (queries.get(Integer.parseInt(fragment.getStockId())) != null) {
                fragment.onChartMessage((String) queries.get(Integer.parseInt(fragment.getStockId())));
            }
            // The refresh is replayed once, then the flag is reset so the next instantiation does
            // not unload the chart again.
            if (this.pendingRefresh.get(position) != null && (Boolean) this.pendingRefresh.get(position)) {
                WatchListAdapter adapter = fragment.adapter;
                if (adapter != null) {
                    adapter.unloadChart();
                }
                this.pendingRefresh.put(position, Boolean.FALSE);
            }
            if (pendingLoad.get(position) != null && (Boolean) this.pendingLoad.get(position)) {
                fragment.loadIntraChart();
                pendingLoad.put(position, Boolean.FALSE);
            }
            // Registering the fragment lets requestLoad and requestRefresh act on it directly from
            // now on.
            this.fragments.put(position, fragment);
        }
        return fCurrent;
    }

    /**
     * The cache maps are emptied, but fragments keeps its entries; each registered fragment gets
     * an empty adapter list and display list before the pager is notified.
     */
    public final void clearAll() {
        if (callbacks != null) {
            callbacks.clear();
        }
        if (pendingLoad != null) {
            pendingLoad.clear();
        }
        if (pendingRefresh != null) {
            pendingRefresh.clear();
        }
        if (queries != null) {
            queries.clear();
        }
        if (fragments != null) {
            for (Map.Entry entry : (Set<Map.Entry>) fragments.entrySet()) {
                FavoriteListFragment fragment = (FavoriteListFragment) (Fragment) entry.getValue();
                WatchListAdapter adapter = fragment.adapter;
                if (adapter != null) {
                    adapter.setItems(new ArrayList<>(), true);
                    fragment.adapter.notifyDataSetChanged();
                }
                ArrayList list = fragment.displayList;
                if (list != null) {
                    list.clear();
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Example: requestLoad(2) before page 2 exists stores pendingLoad{2=true}; when
     * instantiateItem builds position 2 it calls loadIntraChart and stores false.
     */
    public final void requestLoad(int position) {
        if (fragments.get(position) != null) {
            ((FavoriteListFragment) fragments.get(position)).loadIntraChart();
        } else {
            pendingLoad.put(position, Boolean.TRUE);
        }
    }

    /**
     * When the fragment exists but its adapter is null, nothing runs and no flag is stored.
     */
    public final void requestRefresh(int position) {
        if (fragments.get(position) != null) {
            WatchListAdapter adapter = ((FavoriteListFragment) fragments.get(position)).adapter;
            if (adapter != null) {
                adapter.unloadChart();
            }
        } else {
            pendingRefresh.put(position, Boolean.TRUE);
        }
    }

    public interface PageListener {
    }
}
