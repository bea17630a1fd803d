/*
 * Comparator that sorts orders by their entry date, parsed with one shared format.
 */
package app.fragment.handlers;

import com.zenrevo.mystock.api.parser.data.OrderStatusModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;

/** Orders OrderStatusModel items by entry date (dd/M/yyyy), earliest first; a date that does not parse counts as equal. */
public final class DateComparator implements Comparator<OrderStatusModel> {
    private final SimpleDateFormat format = new SimpleDateFormat("dd/M/yyyy");

    @Override
    public int compare(OrderStatusModel l, OrderStatusModel r) {
        try {
            // Example: "05/3/2024" against "12/3/2024" gives a negative result, so the fifth comes
            // first. A null date throws NullPointerException, which is caught below like a parse
            // failure.
            return format.parse(l.date).compareTo(format.parse(r.date));
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
