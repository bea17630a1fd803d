/*
 * Comparator of orders by quantity, parsed as whole numbers, with the direction picked by
 * sortOrder.
 */
package app.fragment.handlers;

import com.zenrevo.mystock.api.parser.data.OrderStatusModel;

import java.util.Comparator;

/** Orders OrderStatusModel items by quantity: 8888 smallest first, any other value largest first. */
public final class QuantityComparator implements Comparator<OrderStatusModel> {
    private final int sortOrder;

    public QuantityComparator(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public int compare(OrderStatusModel l, OrderStatusModel r) {
        // Example: "500" and "1200" give -1, so with 8888 the 500 order comes first. A quantity
        // that is not a whole number throws NumberFormatException out of compare.
        int result = Long.compare(Long.parseLong(l.quantity), Long.parseLong(r.quantity));
        return sortOrder == 8888 ? result : -result;
    }
}
