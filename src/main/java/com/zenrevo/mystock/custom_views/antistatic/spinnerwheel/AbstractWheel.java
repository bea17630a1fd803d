/*
 * Text view that shows one adapter item at a time and changes it by taps. Its observer re-clamps
 * the current index whenever the adapter is invalidated, so a list that shrinks never leaves the
 * wheel on a missing item.
 */
package com.zenrevo.mystock.custom_views.antistatic.spinnerwheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import base.BaseListAdapter;

/**
 * A one-line picker wheel: it shows the current item of its adapter; a tap on its upper half
 * steps to the previous item and on its lower half to the next. Every change of the current item
 * goes to the changingListeners.
 */
public class AbstractWheel extends TextView {
    public final List<WheelChangedListener> changingListeners = new ArrayList<>();
    public BaseListAdapter viewAdapter;
    public int currentItem;

    public AbstractWheel(Context context) {
        this(context, null);
    }

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setViewAdapter(BaseListAdapter adapter) {
        this.viewAdapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onInvalidated() {
                setCurrentItem(currentItem);
                showCurrentItem();
            }
        });
        showCurrentItem();
    }

    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.itemCount() == 0) {
            return;
        }
        // Clamps to the item range: with 5 items, -1 becomes 0 and 7 becomes 4. A tap past either
        // end therefore stays put and tells no listener.
        index = Math.max(0, Math.min(index, viewAdapter.itemCount() - 1));
        if (index != currentItem) {
            currentItem = index;
            // Iterates over a copy so a listener can add or remove listeners during onChanged.
            for (WheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(index);
            }
        }
        showCurrentItem();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    private void showCurrentItem() {
        // A missing or empty adapter shows empty text.
        boolean valid = viewAdapter != null && currentItem < viewAdapter.itemCount();
        setText(valid ? viewAdapter.getItemText(currentItem) : "");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && isEnabled()) {
            setCurrentItem(event.getY() < getHeight() / 2f ? currentItem - 1 : currentItem + 1);
            performClick();
        }
        // Always true, because the view must take the down event to be sent the later up event
        // that moves the wheel.
        return true;
    }
}
