/*
 * Writes the sort type and order that a TopListingFragment reports back into its
 * ListingPagerAdapter, which then applies them to pages it instantiates afterwards.
 */
package app.adapter;

import com.zenrevo.mystock.fragment.TopListingFragment;

public final class SortChangeListener implements TopListingFragment.TopListingListener {

	public final ListingPagerAdapter pager;
	
	public SortChangeListener(ListingPagerAdapter listingPagerAdapter) {
		this.pager = listingPagerAdapter;
	}

	public void onSortChanged(int sortType, int sortOrder) {
		this.pager.sortType = sortType;
		this.pager.sortOrder = sortOrder;
	}

}
