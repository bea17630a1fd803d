/*
 * Orders map entries by their Integer "price" value, lowest first, returning -1, 1 or 0 so that a
 * sort puts cheaper entries ahead.
 */
package app.fragment.handlers;

import java.util.Comparator;
import java.util.Map;

public final class AscendingPriceComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        Map l = (Map) lhs;
        Map r = (Map) rhs;
        Integer price1 = (Integer) l.get("price");
        Integer price2 = (Integer) r.get("price");

        if (price1 < price2) return -1;
        if (price1 > price2) return 1;
        return 0;
    }
}
