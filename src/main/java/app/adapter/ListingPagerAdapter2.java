/*
 * Serves the fragments of a tabbed pager in one of two modes, picked by the constructor and stored
 * in kind. In mode 0, host is a map from position to MktSummaryDetailListingFragment, and
 * fragments supplies a QuoteData per position to preselect. In mode 1, host is the MainActivity
 * used as a Context, and fragments caches NewListingFragment instances by position.
 * instantiateItem records each fragment in its mode's map, getItem reuses a recorded fragment
 * before creating one, and destroyItem drops the record and removes fragments whose tab no longer
 * exists.
 */
package app.adapter;

import androidx.fragment.app.FragmentTransaction;
import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenrevo.mystock.MainActivity;
import com.zenrevo.mystock.R;
import com.zenrevo.mystock.fragment.MktSummaryDetailListingFragment;
import com.zenrevo.mystock.fragment.NewListingFragment;

import quote.QuoteData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ListingPagerAdapter2 extends FragmentPagerAdapter {
    public List tabTitles;
    /**
     * Mode 0 holds a Map from Integer position to fragment here; mode 1 holds the activity, which
     * is cast to Context for string lookups.
     */
    public Object host;
    /**
     * Keyed by autoboxed Integer position. In mode 0 its values are read as QuoteData, so whoever
     * fills it must store QuoteData; in mode 1 it holds the fragments created here.
     */
    public HashMap fragments;
    /**
     * Set only by the constructors: 0 for the map-host constructor and 1 for the activity
     * constructor.
     */
    public final int kind;

    public ListingPagerAdapter2(FragmentManager fm, ArrayList tabData) {
        super(fm);
        kind = 0;
        tabTitles = tabData;
        fragments = new HashMap();
        host = new HashMap();
    }

    public ListingPagerAdapter2(FragmentManager fm, ArrayList tabData, MainActivity host) {
        super(fm);
        kind = 1;
        tabTitles = tabData;
        this.host = host;
        fragments = new HashMap();
    }

    @Override
    public int getCount() {
        switch (kind) {
            case 0:
                return tabTitles.size();
            default:
                return tabTitles.size();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (kind) {
            case 0:
                return (CharSequence) tabTitles.get(position);
            default:
                return (CharSequence) tabTitles.get(position);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        switch (kind) {
            case 0:
                // The FragmentPagerAdapter base returns the fragment it already has for this
                // position, or else calls getItem. The cast assumes that mode 0 only ever yields
                // MktSummaryDetailListingFragment.
                MktSummaryDetailListingFragment fragment = (MktSummaryDetailListingFragment) super.instantiateItem(container, position);
                // Only the fifth tab (position 4) shows the action.
                fragment.showAction = position == 4;
                // A QuoteData stored for this position is applied each time the fragment is
                // instantiated, not just once.
                if (fragments.get(position) != null) {
                    fragment.setSelectedItem((QuoteData) fragments.get(position));
                }
                ((Map) this.host).put(position, fragment);
                return fragment;
            default:
                NewListingFragment fragment1 = (NewListingFragment) super.instantiateItem(container, position);
                // for news tab - add key to qte obj
                if (position == 0) {
                    // Only the first tab gets the news key, read from string resources through the
                    // host activity.
                    fragment1.newsKey = ((Context) host).getString(R.string.bursa_key_item);
                }
                fragments.put(position, fragment1);
                return fragment1;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        switch (kind) {
            case 0:
                super.destroyItem(container, position, object);
                // A position at or past the current count means the tab list shrank. For example,
                // going from 5 to 3 tabs destroys positions 3 and 4, whose fragments are removed
                // outright; commitAllowingStateLoss lets this run after state is saved, and any
                // failure is only logged.
                if (position >= this.getCount() && object != null) {
                    try {
                        if (object instanceof Fragment) {
                            Fragment fr = (Fragment) object;
                            FragmentManager manager = fr.getParentFragmentManager();
                            FragmentTransaction trans = manager.beginTransaction();
                            trans.remove(fr);
                            trans.commitAllowingStateLoss();
                        }
                    } catch (Exception e) {
                        // if we catch an error here, we just want to continue anyway
                        // so just print the stack trace to help with debugging
                        e.printStackTrace();
                    }
                }
                // Dropping the record makes getItem build a fresh fragment the next time this
                // position is needed.
                Map hMap = (Map) this.host;
                if (hMap != null && hMap.get(position) != null) {
                    ((Map) this.host).remove(position);
                }
                break;
            default:
                super.destroyItem(container, position, object);
                if (position >= this.getCount() && object != null) {
                    try {
                        if (object instanceof Fragment) {
                            Fragment fr = (Fragment) object;
                            FragmentManager manager = fr.getParentFragmentManager();
                            FragmentTransaction trans = manager.beginTransaction();
                            trans.remove(fr);
                            trans.commitAllowingStateLoss();
                        }
                    } catch (Exception e) {
                        // if we catch an error here, we just want to continue anyway
                        // so just print the stack trace to help with debugging
                        e.printStackTrace();
                    }
                }

                if (fragments != null && fragments.get(position) != null) {
                    fragments.remove(position);
                }
                break;
        }
    }

    @Override
    public Fragment getItem(int position) {
        switch (kind) {
            case 0:
                // A fragment recorded by instantiateItem is returned again; only a position
                // without a record gets a new fragment.
                return ((Map) host).get(position) != null ? (Fragment) ((Map) host).get(position) : new MktSummaryDetailListingFragment();
            default:
                return fragments.get(position) != null ? (Fragment) fragments.get(position) : new NewListingFragment();
        }
    }
}
