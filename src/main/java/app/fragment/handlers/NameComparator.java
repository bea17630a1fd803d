/*
 * Raw comparator that orders StockInfo objects by name, ignoring case; arguments of any other type
 * throw ClassCastException.
 */
package app.fragment.handlers;

import model.StockInfo;

import java.util.Comparator;

public final class NameComparator implements Comparator {

    @Override
    public int compare(Object o, Object o1) {
        StockInfo d1 = (StockInfo) o;
        StockInfo d2 = (StockInfo) o1;
        return d1.name.compareToIgnoreCase(d2.name);
    }
}
