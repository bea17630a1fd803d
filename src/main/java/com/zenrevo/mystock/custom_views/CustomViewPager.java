/*
 * ViewPager that can be switched off. While pagingEnabled is false it neither intercepts nor
 * consumes touches, so swipes never turn pages and the events stay with its child views.
 */
package com.zenrevo.mystock.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    public boolean pagingEnabled;

    /**
     * Only the layout-inflation constructor exists, and paging starts enabled.
     */
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pagingEnabled = true;
    }

    @Override
    public final boolean onInterceptTouchEvent(final MotionEvent event) {
        if (pagingEnabled) {
            return super.onInterceptTouchEvent(event);
        } else {
            return false;
        }
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        if (pagingEnabled) {
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }

    /**
     * The change applies from the next touch event, and the public field can also be set directly.
     */
    public void setPagingEnabled(final boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }
}
