/*
 * Hosts a six-tab pager of ranked listings and keeps one server list request live for the selected
 * tab. onCreateView builds the tab titles, adapter and strip, then requests the first tab.
 * onPageSelected sends status 0 for the tab being left before requesting the new one.
 * onHiddenChanged and onDestroyView send status 0 or 1 as the fragment hides, shows or goes away,
 * while the session interval equals the streaming string. Every request goes through
 * sendListRequest, whose tab argument comes from tabIndex.
 */
package com.zenrevo.mystock.fragment;

import android.os.Bundle;
import app.adapter.ListingPagerAdapter;
import app.socket.WebSocketManager;
import app.date.ThemeUtils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.custom_views.PagerSlidingTabStrip;

import java.util.ArrayList;

public class TopListFragment extends BaseFragment implements ViewPager.OnPageChangeListener
{

	public ViewPager viewPager;
	public PagerSlidingTabStrip tabStrip;
	public ArrayList<String> tabTitles = new ArrayList<String>();
	public ListingPagerAdapter adapter;

	/**
	 * Pager position of the selected tab; onPageSelected reads it as the tab being left before
	 * overwriting it.
	 */
	public int currentPage;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_top_list, container, false);
		tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		viewPager = (ViewPager) view.findViewById(R.id.pager);

		// Titles are added in this order, so tabIndex maps positions 0 to 5 to the same numbers.
		tabTitles = new ArrayList<String>();
		tabTitles.add(getString(R.string.active));
		tabTitles.add(getString(R.string.gainer));
		tabTitles.add(getString(R.string.gainer_per));
		tabTitles.add(getString(R.string.loser));
		tabTitles.add(getString(R.string.loser_per));
		tabTitles.add(getString(R.string.value));
		tabStrip.setTabBackground(0);
		tabStrip.setAllCaps(false);

		tabStrip.setTextSize((int) getResources().getDimension(R.dimen._13sdp));
		tabStrip.setDividerWidth((int) getResources().getDimension(R.dimen._1sdp));

		adapter = new ListingPagerAdapter(getChildFragmentManager(), tabTitles);

		// Keeps one page on each side of the visible one alive in the pager.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(adapter);
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(this);

		currentPage = 0;
		updateTabColors(currentPage);

		// Status 1 is requested when the session interval is the streaming string, 2 otherwise;
		// onPageSelected makes the same choice.
		if( userSession.getIntervals().equals(getString(R.string.streaming)) )
		{
			sendListRequest(tabIndex(currentPage), 1);
		} else
		{
			sendListRequest(tabIndex(currentPage), 2);
		}

		return view;
	}

	@Override
	public final void onDestroyView()
	{
		super.onDestroyView();
		if( userSession.getIntervals().equals(getString(R.string.streaming)) )
		{
			sendListRequest(viewPager.getCurrentItem(), 0);
		}
		if( adapter != null )
		{
			if( adapter.fragmentsByPosition != null )
			{
				adapter.fragmentsByPosition.clear();
			}
			adapter.fragmentsByPosition = null;
			adapter = null;
		}
		viewPager.setAdapter(null);
	}

	/**
	 * Sends one JSON text frame over the activity's shared socket. For status 1 and tab 2 it is
	 * {"data":{"66":125,"67":1,"20":2,"52":1,"229":50},"mt":"LI"}, and only status and tab vary
	 * between calls.
	 */
	public final void sendListRequest(int tabIndex, int status)
	{

		StringBuilder subscribe = new StringBuilder();
		subscribe.append("{\"data\":{");
		subscribe.append("\"66\":");
		subscribe.append(125);

		subscribe.append(",");
		subscribe.append("\"67\":");
		subscribe.append(status);

		subscribe.append(",");
		subscribe.append("\"20\":");
		subscribe.append(tabIndex);

		subscribe.append(",");
		subscribe.append("\"52\":");
		subscribe.append(1);

		subscribe.append(",");
		subscribe.append("\"229\":");
		subscribe.append(50);

		subscribe.append("},\"mt\":\"LI\"}");

		WebSocketManager.getInstance(activity).send(subscribe.toString());


	}

	@Override
	public final void onRetryRequested(int identifier)
	{
		// Retries are dropped while the fragment is not resumed or has no pager; otherwise the
		// current item is requested again with the identifier as status.
		if( !isResumed() || viewPager == null )
		{
			return;
		}

		sendListRequest(viewPager.getCurrentItem(), identifier);
	}

	@Override
	public final void onStart()
	{
		super.onStart();
	}

	@Override
	public final void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		// Hide and show changes before isAdded() send nothing.
		if( !isAdded() )
		{
			return;
		}
		if( userSession.getIntervals().equals(getString(R.string.streaming)) )
		{
			// Hiding sends status 0 and showing sends status 1 for the current item, only while
			// streaming.
			if( hidden )
			{
				sendListRequest(viewPager.getCurrentItem(), 0);
			} else
			{
				sendListRequest(viewPager.getCurrentItem(), 1);
			}
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public final void onPageSelected(int position)
	{
		try
		{
			if( !isAdded() )
			{
				return;
			}
			// Order matters here: status 0 goes out for the old page before currentPage moves.
			// Going from tab 0 to 2 while streaming sends (0,0) and then (2,1).
			sendListRequest(tabIndex(currentPage), 0);
			currentPage = position;
			if( isAdded() )
			{
				if( userSession.getIntervals().equals(getString(R.string.streaming)) )
				{
					sendListRequest(tabIndex(currentPage), 1);
				} else
				{
					sendListRequest(tabIndex(currentPage), 2);
				}
			}
			updateTabColors(position);
		} catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Finds the tab number by matching the title at position against each title string, returning
	 * -1 when none matches; position must be inside tabTitles.
	 */
	public final int tabIndex(int position)
	{
		if( tabTitles.get(position).equals(getString(R.string.active)) )
		{
			return 0;
		} else if( tabTitles.get(position).equals(getString(R.string.gainer)) )
		{
			return 1;
		} else if( tabTitles.get(position).equals(getString(R.string.gainer_per)) )
		{
			return 2;
		} else if( tabTitles.get(position).equals(getString(R.string.loser)) )
		{
			return 3;
		} else if( tabTitles.get(position).equals(getString(R.string.loser_per)) )
		{
			return 4;
		} else if( tabTitles.get(position).equals(getString(R.string.value)) )
		{
			return 5;
		}
		return -1;
	}

	/**
	 * Expects the strip's first child to be a row of TextViews, one per tab; only the tab at
	 * position gets the selected colour attribute, and the rest get the unselected one.
	 */
	public final void updateTabColors(int position)
	{
		LinearLayout tabContainer = (LinearLayout) tabStrip.getChildAt(0);
		for( int i = 0; i < tabContainer.getChildCount(); i++ )
		{
			TextView tab = (TextView) tabContainer.getChildAt(i);
			tab.setTextColor(ThemeUtils.resolveAttributeData(activity, i == position ? R.attr.selected_tab_color : R.attr.unselected_tab_color));
		}
	}
}
