/*
 * Supplies a list of strings to BaseListAdapter, which gets the item count and each item's text
 * through itemCount and getItemText.
 */
package app.adapter;

import com.zenrevo.mystock.MainActivity;
import com.zenrevo.mystock.R;

import base.BaseListAdapter;

import java.util.List;

public final class PriceListAdapter extends BaseListAdapter {
    public List<String> items;
    public int mode;

    public PriceListAdapter(MainActivity mainActivity, List list, int mode) {
        super(mainActivity);
        // Sets the view id field inherited from BaseListAdapter; the list is held by reference,
        // not copied.
        this.viewId = R.id.price;
        this.items = list;
        this.mode = mode;
    }

    public final int itemCount() {
        return this.items.size();
    }

    public final CharSequence getItemText(int index) {
        return this.items.get(index);
    }
}
