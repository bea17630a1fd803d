/*
 * Records the selected ViewPager page index into OrderStatusFragment.currentTab; the scroll
 * callbacks do nothing.
 */
package app.fragment.handlers;

import androidx.viewpager.widget.ViewPager;

import com.zenrevo.mystock.fragment.OrderStatusFragment;

public final class PageSelectionListener implements ViewPager.OnPageChangeListener {
    private final OrderStatusFragment fragment;

    public PageSelectionListener(OrderStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // ViewPager reports the zero-based position of the newly selected page, and it is stored
        // as is.
        fragment.currentTab = position;
    }

    @Override
    public void onPageScrolled(int offsetIndex, float offset, int offsetPixels) {
    }
}
