/*
 * Raw comparator that orders maps by their "price" Integer in ascending order, e.g. 90 before 100;
 * a missing price throws NullPointerException on unboxing.
 */
package app.fragment.handlers;

import java.util.Comparator;
import java.util.Map;

public final class PriceComparator implements Comparator {

    @Override
    public int compare(Object o, Object o1) {
        Map<String, Integer> d1 = (Map<String, Integer>) o;
        Map<String, Integer> d2 = (Map<String, Integer>) o1;
        Integer price1 = d1.get("price");
        Integer price2 = d2.get("price");
        if (price1 < price2) {
            return -1;
        } else if (price1 > price2) {
            return 1;
        } else
            return 0;

    }
}
