package app.fragment.handlers;

import androidx.viewpager.widget.ViewPager;

import com.zenrevo.mystock.fragment.OrderStatusFragment;

/**
 * Records the selected page of the order status pager as currentTab. The other two callbacks do
 * nothing.
 */
public final class PageSelectionListener implements ViewPager.i_2 {
    private final OrderStatusFragment fragment;

    public PageSelectionListener(OrderStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void d(int state) {
    }

    @Override
    public void e(int position) {
        fragment.currentTab = position;
    }

    @Override
    public void f(float offset, int offsetIndex, int offsetPixels) {
    }
}
