/*
 * Supplies TopListingFragment pages for a ViewPager, one per title, with two maps keyed by page
 * position. fragmentsByPosition caches the fragment made for each page, and itemsByPosition holds
 * QuoteData to hand to a page when it is instantiated. Each page receives the adapter's current
 * sort settings and a SortChangeListener that writes its sort choices back here, so pages created
 * later start with the last chosen sort. A page's entries are dropped from both maps when the
 * pager destroys it.
 */
package app.adapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zenrevo.mystock.fragment.TopListingFragment;

import quote.QuoteData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ListingPagerAdapter extends FragmentPagerAdapter {
	
	public int sortType = 1001;
	public int sortOrder = 1003;
	
	public List<String> titles;
	public HashMap itemsByPosition;
	public HashMap fragmentsByPosition;
	
	public ListingPagerAdapter(FragmentManager fm, ArrayList titles) {
		super(fm);
		
		this.titles = titles;
		itemsByPosition = new HashMap();
		fragmentsByPosition = new HashMap();
	}
	
	@Override  
    public void destroyItem(ViewGroup container, int position, Object object) {  
        super.destroyItem(container, position, object);
        // remove fragments of pages that no longer exist
        if(position>=this.getCount()){
        	if (object!=null) {
	        	try {
	        		if (object instanceof Fragment) {
			            FragmentManager manager = ((Fragment)object).getParentFragmentManager();
			            FragmentTransaction trans = manager.beginTransaction();
			            trans.remove((Fragment)object);
			            trans.commitAllowingStateLoss();
	        		}
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}
        	}
        }
        if(this.fragmentsByPosition!=null && this.fragmentsByPosition.get(position)!=null){
        	this.fragmentsByPosition.remove(position);
        }
        if(this.itemsByPosition!=null && this.itemsByPosition.get(position)!=null){
        	this.itemsByPosition.remove(position);
        }
    }
	
	@Override
	public Object instantiateItem(ViewGroup viewGroup, int position) { 
		Object obj = super.instantiateItem(viewGroup, position);
		
		Fragment tFragment = (Fragment) obj;
		// Every page must be a TopListingFragment; any other fragment fails this cast.
		TopListingFragment _tFragment = (TopListingFragment) tFragment;
		
		//do set item
		if(itemsByPosition.get(position)!=null){
			_tFragment.listData = (QuoteData) itemsByPosition.get(position);
			// refreshList runs only when isAdded() returns true. Otherwise the data is only stored on
			// the fragment.
			if (_tFragment.isAdded()) {
				_tFragment.refreshList();
			}
		}
		_tFragment.setLeftSort(sortType);
		_tFragment.setRightSort(sortOrder);
		
		// A fresh listener on each instantiation ties this page's sort changes to this adapter's
		// sortType and sortOrder.
		_tFragment.listener = new SortChangeListener(this);
		
		fragmentsByPosition.put(position, obj);
		return obj; 
    }
	
	@Override
	public int getCount() {
		return titles.size();
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
	
	@Override
	public Fragment getItem(int position) {
		System.out.println("position: "+position);
		// get the fragment from the fragment hash
		if (fragmentsByPosition.get(position)!=null) {
			return (Fragment) fragmentsByPosition.get(position);
        }
		return new TopListingFragment();
	}	
}
