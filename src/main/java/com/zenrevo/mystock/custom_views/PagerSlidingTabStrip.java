/*
 * Tab strip that rebuilds its TextView tabs from the pager adapter's titles and keeps them in step
 * with the pager. setViewPager registers one page listener, which scrolls the chosen tab into view
 * and passes every page event on to delegatePageListener; it then builds the tabs. The style
 * fields are read only while tabs are built, so setting them takes effect at the next
 * notifyDataSetChanged. setViewPager must come before notifyDataSetChanged, which reads the
 * pager's adapter.
 */
package com.zenrevo.mystock.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of text tabs bound to a ViewPager: its first child is a LinearLayout holding one TextView
 * a page. A tap selects the page; a long press on a tab or a tap on the
 * trailing "+" tab (shown while the add button is on) goes to the ItemSelectListener: the tab
 * index, or the "+" text.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface ItemSelectListener {
        void onItemSelected(Object item);
    }

    /**
     * Text of the trailing tab and the value given to the listener when that tab is tapped. Tab
     * indices are passed boxed as Integer, so a listener tells the two cases apart by type.
     */
    public static final String ADD_TAB = "+";

    public final LinearLayout tabsContainer;
    public ViewPager pager;
    public ViewPager.OnPageChangeListener delegatePageListener;
    public ItemSelectListener itemSelectListener;
    public boolean addButton;
    public boolean allCaps = true;
    public boolean shouldExpand;
    /**
     * In pixels; 0 keeps the TextView's default size.
     */
    public int textSize;
    /**
     * Drawable resource id; 0 leaves the tabs without a background.
     */
    public int tabBackground;
    /**
     * Pixels of left margin before every tab except the first.
     */
    public int dividerWidth;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport stretches the tab row to the strip's width when the row is narrower, which
        // the shouldExpand weights depend on.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (delegatePageListener != null) {
                    delegatePageListener.onPageScrolled(position, offset, offsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Scrolls so the chosen tab's left edge sits at the strip's left. getChildAt
                // returns null when the index has no tab, and then nothing scrolls.
                View tab = tabsContainer.getChildAt(position);
                if (tab != null) {
                    smoothScrollTo(tab.getLeft(), 0);
                }
                if (delegatePageListener != null) {
                    delegatePageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegatePageListener != null) {
                    delegatePageListener.onPageScrollStateChanged(state);
                }
            }
        });
        notifyDataSetChanged();
    }

    /** Builds the tabs again from the pager adapter's titles. */
    public void notifyDataSetChanged() {
        // Removes all tabs before adding them again, so calling this twice never leaves
        // duplicates.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // With no adapter there are no page tabs, but the "+" tab may still be added.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A null title becomes an empty tab rather than failing in toString.
            addTab(i, title == null ? "" : title.toString());
        }
        if (addButton) {
            // Index -1 marks the "+" tab: it has no page, gets no long-press handler, and a tap on
            // it goes to the listener.
            addTab(-1, ADD_TAB);
        }
    }

    private void addTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(allCaps ? title.toUpperCase() : title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        // 12dp converted to pixels: at density 2 this gives 24px on the left and right and 12px on
        // the top and bottom.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        tab.setPadding(padding, padding / 2, padding, padding / 2);
        if (textSize > 0) {
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        if (tabBackground != 0) {
            tab.setBackgroundResource(tabBackground);
        }
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position < 0) {
                    if (itemSelectListener != null) {
                        itemSelectListener.onItemSelected(ADD_TAB);
                    }
                } else {
                    // Selecting the page triggers onPageSelected above, which scrolls the strip to
                    // this tab.
                    pager.setCurrentItem(position);
                }
            }
        });
        if (position >= 0) {
            tab.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (itemSelectListener != null) {
                        itemSelectListener.onItemSelected(position);
                        return true;
                    }
                    // Returning false when nobody listens leaves the touch unconsumed, so the
                    // release can still count as a tap that selects the page.
                    return false;
                }
            });
        }
        // With shouldExpand every tab gets width 0 and weight 1, so the tabs share the row's width
        // equally; otherwise each tab is as wide as its text.
        LinearLayout.LayoutParams params = shouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // The child count is checked before the tab is added, so the first tab gets no margin.
        if (tabsContainer.getChildCount() > 0) {
            params.leftMargin = dividerWidth;
        }
        tabsContainer.addView(tab, params);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /** Shows the trailing "+" tab and hands tab edits to the listener. */
    public void setAddButtonToTab(boolean addButton, ItemSelectListener listener) {
        this.addButton = addButton;
        this.itemSelectListener = listener;
        // Before setViewPager there is nothing to rebuild; the flag is picked up when setViewPager
        // builds the tabs.
        if (pager != null) {
            notifyDataSetChanged();
        }
    }

    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
    }

    public void setTabBackground(int resId) {
        this.tabBackground = resId;
    }

    public void setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
    }

    public void setDividerWidth(int dividerWidthPx) {
        this.dividerWidth = dividerWidthPx;
    }
}
