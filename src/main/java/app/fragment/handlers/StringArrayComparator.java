/*
 * Orders string arrays by their first element, ignoring case, in an ascending or descending
 * direction chosen once through sortOrder.
 */
package app.fragment.handlers;

import java.util.Comparator;

public final class StringArrayComparator implements Comparator<String[]> {
    public final int sortOrder;

    public StringArrayComparator(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public int compare(String[] o1, String[] o2) {
        // 8888 selects ascending order
        if (sortOrder == 8888) {
            return o1[0].compareToIgnoreCase(o2[0]);
        } else {
            // Swapping the operands reverses the order for every sortOrder value other than 8888.
            return o2[0].compareToIgnoreCase(o1[0]);
        }
    }
}
