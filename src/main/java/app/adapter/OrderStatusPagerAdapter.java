/*
 * Drives an order-status pager in which pages 0 and 1 are order listings and page 2 shows matched
 * groups. Page data sits in public fields set from outside, ordersByPage keyed by page and
 * matchedGroups. That data is pushed into each fragment whenever the pager instantiates its page.
 * The fragments map records the fragment for each live page: instantiateItem fills it, destroyItem
 * clears it, and getItem returns a recorded fragment when present.
 */
package app.adapter;

import androidx.fragment.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import model.MatchedOrder;

import com.zenrevo.mystock.api.parser.data.OrderStatusModel;
import com.zenrevo.mystock.fragment.OrderStatusListingFragment;
import com.zenrevo.mystock.fragment.OrdersMatchedGroupFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class OrderStatusPagerAdapter extends FragmentPagerAdapter {

    public List<String> titles;

    public List<MatchedOrder> matchedGroups;

    /**
     * Keyed by page index 0 or 1; a missing or null entry leaves that page's fragment data
     * unchanged.
     */
    public Map<Integer, List<OrderStatusModel>> ordersByPage;

    public OrderStatusPagerAdapter(FragmentManager fm, ArrayList titles) {
        super(fm);
        this.titles = titles;
        this.fragments = new HashMap<Integer, Fragment>();
    }

    // page title
    @Override
    public final CharSequence getPageTitle(int position) {
        return this.titles.get(position);
    }

    // page count
    @Override
    public final int getCount() {
        return this.titles.size();
    }

    public HashMap fragments;

    // creates the page and hands it its data
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {

        // super.instantiateItem reuses a fragment the FragmentManager already holds for this page
        // and calls getItem only otherwise. Data is pushed in both cases, so a restored fragment
        // still gets current data.
        Fragment frag = (Fragment) super.instantiateItem(container, position);
        switch (position) {
            case 0:
            case 1:
                OrderStatusListingFragment ordersListingFragment = (OrderStatusListingFragment) frag;
                if (ordersByPage != null && ordersByPage.get(position)!=null)
                    ordersListingFragment.replaceModels((ArrayList)ordersByPage.get(position));
                break;
            case 2:
                OrdersMatchedGroupFragment ordersMatchedFragment = (OrdersMatchedGroupFragment) frag;
                if (matchedGroups != null)
                    ordersMatchedFragment.setOrders(matchedGroups);
                break;
        }

        fragments.put(position, frag);

        return frag;
    }

    // fragment for a page
    @Override
    public final Fragment getItem(int position) {

        // A recorded fragment is returned when present; otherwise a new fragment of the page's
        // type is built, and instantiateItem then records it.
        if (position < 2) {
            if (fragments.get(position) == null)
                return new OrderStatusListingFragment();
        } else {
            if (fragments.get(position) == null)
                return new OrdersMatchedGroupFragment();
        }

        return (Fragment) fragments.get(position);
    }

    // destroys the page; fragments beyond the page count are also removed from their manager
    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {

        super.destroyItem(container, position, object);

        // A page at or past the current count no longer exists, for example after titles shrink.
        // Its fragment is removed outright instead of only being detached by super, and any
        // exception is printed and ignored.
        if (position >= getCount()) {
            if (object != null) {
                try {
                    if (object instanceof Fragment) {
                        Fragment fragment = (Fragment) object;
                        FragmentManager manager = fragment.getParentFragmentManager();
                        FragmentTransaction trans = manager.beginTransaction();
                        trans.remove(fragment);
                        trans.commitAllowingStateLoss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Dropping the map entry makes getItem build a new fragment the next time this page is
        // requested.
        if (fragments != null && fragments.get(position) != null) {
            fragments.remove(position);
        }
    }
}
