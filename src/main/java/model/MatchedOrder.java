/*
 * Groups the OrderStatusModel entries of one stock and sums them on demand. The totals are
 * recomputed from orders on every call.
 */
package model;

import com.zenrevo.mystock.api.parser.data.OrderStatusModel;

import java.util.ArrayList;

/** The matched orders of one stock, shown as one row of the matched tab. */
public class MatchedOrder {
    public ArrayList<OrderStatusModel> orders = new ArrayList<>();
    public String stockCode;
    public String stockName;
    public String price;
    public String time;
    public String side;
    public String orderType;
    public String colorCode;

    /** Shares matched over all the orders. */
    public String getMatchedQty() {
        // An empty list gives "0"; a matchedQty that is not a whole number makes Long.parseLong
        // throw.
        long qty = 0;
        for (OrderStatusModel order : orders) {
            qty += Long.parseLong(order.matchedQty);
        }
        return String.valueOf(qty);
    }

    /** Matched shares times price, over all the orders. */
    public String getMatchedAmount() {
        double amount = 0;
        for (OrderStatusModel order : orders) {
            // E.g. 400 at "9.850" plus 100 at "9.900" gives 3940 + 990 = "4930.00".
            amount += Long.parseLong(order.matchedQty) * Double.parseDouble(order.price);
        }
        // String.format uses the default locale, so the decimal separator can differ from ".".
        return String.format("%.2f", amount);
    }
}
