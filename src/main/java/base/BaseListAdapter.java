/*
 * Base for wheel adapters: subclasses supply the item count and the item text, and the base keeps
 * the context and the observers.
 */
package base;

import android.content.Context;
import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a wheel: how many there are and the text of each. The wheel listens through
 * dataSetObservers, so a change of items is shown by calling their onInvalidated.
 */
public abstract class BaseListAdapter {
    public final Context context;
    /** The id of the view that shows an item's text in an item layout. */
    public int viewId;
    /**
     * Null until the first registration, so code that notifies observers must check for null.
     * Registering the same observer twice adds it twice.
     */
    public List<DataSetObserver> dataSetObservers;

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    public abstract int itemCount();

    public abstract CharSequence getItemText(int index);

    public void registerDataSetObserver(DataSetObserver observer) {
        if (dataSetObservers == null) {
            dataSetObservers = new ArrayList<>();
        }
        dataSetObservers.add(observer);
    }
}
