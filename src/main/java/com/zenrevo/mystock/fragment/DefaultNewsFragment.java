/*
 * Shows a pull-to-refresh news list whose refresh, scroll and item-click handling is passed to
 * separate listener objects that are given this fragment. Each touch on the list also goes through
 * a GestureDetector so touches can be shared with the parent view. A touch down stops the parent
 * from intercepting, while a mostly horizontal scroll or the finger lifting lets it intercept
 * again. Views and helpers are set up in onCreateView and released in onDestroyView and onDetach.
 */
package com.zenrevo.mystock.fragment;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.custom_views.PullListView;

import app.adapter.NewsListAdapter;
import app.fragment.handlers.NewsItemClickListener;
import app.fragment.handlers.NewsRefreshListener;
import app.fragment.handlers.NewsScrollListener;

public class DefaultNewsFragment extends BaseFragment implements GestureDetector.OnGestureListener, View.OnTouchListener {
	
// -------------------------------------- Events ---------------------------------------
	
	public interface NewsListener {

	}
	
// -------------------------------------- Fields ---------------------------------------

	public PullListView						newsList;			//ListView with custom pull to refresh.
	public NewsListAdapter						newsAdapter;		//Adapter of the news list.
	public ProgressBar							progressBar;		//Progress bar of this fragment
	public NewsListener					listener;
	
	public LayoutInflater 					inflater; 
	public boolean								isLoading = false;
	public GestureDetector 					gestureDetector;
	public String newsId = "";
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_default_news, container, false);
		this.inflater = inflater;
		newsList = (PullListView) view.findViewById(R.id.newsList);
		progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
		newsList.setOnTouchListener(this);
		newsList.setOnRefreshListener(new NewsRefreshListener(this));
		newsList.setOnScrollListener(new NewsScrollListener(this));
		newsList.setOnItemClickListener(new NewsItemClickListener(this));
		gestureDetector = new GestureDetector(activity,this);
		
		return view;
	}

	@Override
	public final void onRetryRequested(int requestId) {
	}

// ---------------------------------- Overrides -----------------------------------

	@Override
	public final boolean onDown(MotionEvent e) {
		// Claiming the gesture on touch down keeps the parent from taking drags meant for the
		// list.
		if(newsList != null)
			newsList.getParent().requestDisallowInterceptTouchEvent(true);
		return false;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public final void onLongPress(MotionEvent e) {
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Horizontal swipes let the parent intercept touch events again
		if ((e2.getX() > e1.getX() || e2.getX() < e1.getX())) {
    		if (Math.abs(e2.getY() - e1.getY()) < 100) {
    			if(newsList != null)
    				newsList.getParent().requestDisallowInterceptTouchEvent(false);
    		} 
    	}
		return false;
	}

	@Override
	public final void onShowPress(MotionEvent e) {
		
	}
	
	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if(gestureDetector != null) {
			// The gesture detector sees each event first and calls onDown and onScroll above; a
			// true result consumes the event.
			if (gestureDetector.onTouchEvent(event) == true) return true;
		}
		// Lifting the finger hands interception back to the parent, so the next gesture starts
		// unlocked.
		if(event.getAction()==MotionEvent.ACTION_UP)
			v.getParent().requestDisallowInterceptTouchEvent(false);
		// Returning false lets the list run its own touch handling, including pull to refresh.
		return false;
	}
	
	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		
		newsAdapter = null;
		// The adapter is detached from the list before the fragment drops its own references.
		newsList.setAdapter(null);
		progressBar = null;
		listener = null;
		inflater = null;
		gestureDetector = null;
		
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The activity reference is dropped once the fragment is detached; the setup in
		// onCreateView needs it to be set.
		activity = null;
	}
}
