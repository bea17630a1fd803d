/*
 * Raw comparator that orders maps by "price" from highest to lowest, after lifting certain zero
 * prices to Integer.MAX_VALUE.
 */
package app.fragment.handlers;

import java.util.Comparator;
import java.util.Map;

public final class PriceOrderComparator implements Comparator {

    @Override
    public int compare(Object o, Object o1) {
        Map<String, Integer> d1 = (Map<String, Integer>) o;
        Map<String, Integer> d2 = (Map<String, Integer>) o1;
        // Zero-price entries that carry volume are ranked above all priced entries
        Integer price1 = d1.get("price");
        // A zero price counts as MAX_VALUE only when qty and total_trx are both non-zero. For
        // example, price 0 with qty 0 stays 0 and sorts last.
        if (price1 == 0 && d1.get("qty") != 0 && d1.get("total_trx") != 0)
            price1 = Integer.MAX_VALUE;
        Integer price2 = d2.get("price");
        if (price2 == 0 && d2.get("qty") != 0 && d2.get("total_trx") != 0)
            price2 = Integer.MAX_VALUE;
        // For example, comparing 120 with 100 returns -1, so 120 comes first.
        if (price1 > price2) {
            return -1;
        } else if (price1 < price2) {
            return 1;
        } else
            return 0;

    }
}
