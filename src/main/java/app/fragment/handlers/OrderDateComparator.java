/*
 * Orders OrderStatusModel items by dateTime in milliseconds, with the direction chosen by the sort
 * order given at construction.
 */
package app.fragment.handlers;

import com.zenrevo.mystock.api.parser.data.OrderStatusModel;

import java.util.Comparator;

public final class OrderDateComparator implements Comparator {
    private final int sortOrder;

    public OrderDateComparator(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        OrderStatusModel l = (OrderStatusModel) lhs;
        OrderStatusModel r = (OrderStatusModel) rhs;

        // 8888 sorts oldest first, any other value newest first
        if (sortOrder == 8888) {
            // If either date is null the pair counts as equal, so a null-dated item ties with
            // every other item.
            if (l.dateTime == null || r.dateTime == null) return 0;
            if (l.dateTime.getTime() <= r.dateTime.getTime()) {
                if (l.dateTime.getTime() < r.dateTime.getTime()) return -1;
                return 0;
            }
            return 1;
        } else {
            if (l.dateTime == null || r.dateTime == null) return 0;
            // This branch mirrors the one above: a later time returns -1, so with times 200 and
            // 100 the 200 item sorts first.
            if (l.dateTime.getTime() >= r.dateTime.getTime()) {
                if (l.dateTime.getTime() > r.dateTime.getTime()) return -1;
                return 0;
            }
            return 1;
        }
    }
}
