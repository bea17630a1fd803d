/*
 * Comparator of orders by the text of their entry time, with the direction picked by sortOrder.
 */
package app.fragment.handlers;

import com.zenrevo.mystock.api.parser.data.OrderStatusModel;

import java.util.Comparator;

/** Orders OrderStatusModel items by entry time (HH:mm:ss): 8888 earliest first, any other value latest first. */
public final class TimeComparator implements Comparator<OrderStatusModel> {
    private final int sortOrder;

    public TimeComparator(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public int compare(OrderStatusModel l, OrderStatusModel r) {
        // Text order matches time order because HH:mm:ss is zero-padded and fixed width, so
        // "09:15:00" sorts before "14:02:10". A null time compares as the text "null".
        int result = String.valueOf(l.time).compareTo(String.valueOf(r.time));
        return sortOrder == 8888 ? result : -result;
    }
}
