/*
 * Orders map entries by Integer "price" from highest to lowest. A zero price with nonzero qty and
 * total_trx is treated as above every other price.
 */
package app.fragment.handlers;

import java.util.Comparator;
import java.util.Map;

public final class PriceComparator2 implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        Map l = (Map) lhs;
        Map r = (Map) rhs;
        Integer price1 = (Integer) l.get("price");
        Integer price2 = (Integer) r.get("price");

        // A zero price that still has quantity and trades ranks as the highest price
        if (price1 == 0 && (int) l.get("qty") != 0 && (int) l.get("total_trx") != 0) {
            price1 = Integer.MAX_VALUE;
        }
        if (price2 == 0 && (int) r.get("qty") != 0 && (int) r.get("total_trx") != 0) {
            price2 = Integer.MAX_VALUE;
        }

        // The order is descending: prices 120 and 100 give -1, so 120 sorts first.
        if (price1 > price2) return -1;
        if (price1 < price2) return 1;
        return 0;
    }
}
