/*
 * Reads a star-separated order-status reply into a list of order records. The caller builds the
 * parser with the raw text, calls parse, then reads orders and count; each parse rebuilds both
 * from input. The reply starts with a comma-separated header whose first field must be DC, then a
 * count item, then blocks of 20 fields per order. Each full block becomes one OrderStatusModel,
 * whose separate date and time strings are also combined into a Date.
 */
package app.parser;

import com.zenrevo.mystock.api.parser.data.OrderStatusModel;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class OrderStatusParser {
    /**
     * Raw list of OrderStatusModel items in reply order; it is replaced by a fresh list on each
     * parse and stays empty when the input is empty or the header is not DC.
     */
    public ArrayList orders;
    public String input;
    /**
     * Order count taken from the second star-separated item; it is not compared with the number of
     * records actually built.
     */
    public int count = 0;
    public OrderStatusParser(String input) {
        this.input = input;
    }
    public final void parse() {
        orders = new ArrayList();
        if (input.length() > 0) {
            // Number of 20-field blocks already completed; subtracting blk*20 from i maps every
            // block's fields back onto cases 2 to 21.
            int blk = 0;
            String[] items = input.trim().split("\\*");
            String[] vals = items[0].split("\\,");
            if (vals[0].equals("DC")) {
                // The result is discarded; the call only makes parse throw NumberFormatException
                // when the header's second field is not an integer.
                Integer.parseInt(vals[1]);
                count = Integer.parseInt(items[1]);
                OrderStatusModel os = new OrderStatusModel();
                String fullDate;
                // Index of the last field before the current block closes. Example: the first
                // record uses items 2 to 21 and closes at i=21, then nextChk moves to 40 so the
                // second record closes at i=41.
                int nextChk = 20;
                for (int i = 2; i < items.length; i++) {
                    switch (i - (blk*20)) {
                        case 2:
                            os.statusCode = items[i];
                            break;
                        case 3:
                            os.stockCode = items[i];
                            break;
                        case 4:
                            os.date = items[i];
                            break;
                        case 5:
                            os.stockName = items[i];
                            break;
                        case 6:
                            os.side = items[i];
                            break;
                        case 7:
                            os.time = items[i];
                            break;
                        case 8:
                            os.orderType = items[i];
                            break;
                        case 9:
                            os.price = items[i];
                            break;
                        case 10:
                            os.quantity = items[i];
                            break;
                        case 11:
                            os.matchedQty = items[i];
                            break;
                        case 12:
                            os.status = items[i];
                            break;
                        case 13:
                            os.colorCode = items[i];
                            break;
                        case 14:
                            os.stockStatus = items[i];
                            break;
                        case 15:
                            os.lastUpdateTime = items[i];
                            break;
                        case 16:
                            os.column16 = items[i];
                            break;
                        case 17:
                            os.column17 = items[i];
                            break;
                        case 18:
                            os.column18 = items[i];
                            break;
                        case 19:
                            os.column19 = items[i];
                            break;
                        case 20:
                            os.column20 = items[i];
                            break;
                        case 21:
                            os.column21 = items[i];
                            break;
                    }
                    // A trailing block with fewer than 20 fields never reaches this check, so it
                    // is not added to orders.
                    if (i-nextChk == 1) {
                        blk += 1;
                        nextChk += 20;
                        fullDate = os.date + " " + os.time;
                        // The pattern expects day, unpadded month and four-digit year, then
                        // 24-hour time, which matches date and time joined by one space.
                        DateFormat match = new SimpleDateFormat("dd/M/yyyy HH:mm:ss");
                        Date parsed = null;
                        try {
                            parsed = match.parse(fullDate);
                        } catch (ParseException pe) {
                            pe.printStackTrace();
                        }
                        // When the text does not match, the stack trace is printed, dateTime stays
                        // null and the record is still added.
                        os.dateTime = parsed;
                        orders.add(os);
                        os = new OrderStatusModel();
                    }
                }
            }
        }
    }
}
