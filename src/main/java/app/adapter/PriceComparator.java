/*
 * Orders row maps by their string under key "3", ignoring case; a row missing that key sorts
 * before one that has it, and two missing ones compare equal.
 */
package app.adapter;

import java.util.Comparator;
import java.util.Map;

public final class PriceComparator implements Comparator {

    public PriceComparator() {
    }

    @Override
    public int compare(final Object map1, final Object map2) {

        Map<String ,String> item1 = (Map<String ,String>) map1;
        Map<String ,String> item2 = (Map<String ,String>) map2 ;

        if (item1.get("3") == null) {
            return item2.get("3") == null ? 0 : -1;
        } else if (item2.get("3") == null) {
            return 1;
        }

        return item1.get("3").toString().compareToIgnoreCase(item2.get("3").toString());
    }
}
