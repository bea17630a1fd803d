/*
 * Turns one raw server reply into a result object chosen by kind. Kind 0 reads a comma-separated
 * reply into an ApiResponse, and every other kind reads star-separated tag#value pairs into an
 * OrderDetail. The caller sets kind and input through the constructor, calls parse, then casts
 * parsed to the type that matches kind. On kind 0, malformed input throws out of parse. The other
 * branch catches any exception, prints it and keeps whatever fields were filled before the
 * failure.
 */
package app.parser;

import response.ApiResponse;
import model.OrderDetail;

import java.text.NumberFormat;
import java.text.ParsePosition;

public final class ResponseParser {
    /**
     * Selects the reply format: 0 for the ApiResponse reply, any other value for the OrderDetail
     * tag list.
     */
    public final int kind;
    public String input;
    /**
     * Holds an ApiResponse after a kind 0 parse and an OrderDetail otherwise; for a non-zero kind
     * with empty input it keeps its previous value, which starts as null.
     */
    public Object parsed;
    public ResponseParser(int kind, String input) {
        this.kind = kind;
        this.input = input;
    }
    public final void parse() {
        switch (kind) {
            case 0: {
                // Created before the format check, so a reply that does not start with DB still
                // yields an ApiResponse(0) with nothing filled in from the text.
                parsed = new ApiResponse(0);
                String[] items = input.trim().split(",");
                if (items[0].equals("DB")) {
                    // The segment after the first comma is value*code*text. Example: DB,ABC*2*Done
                    // gives value ABC, code 2 and message Done. Any code other than 1 or 2 puts
                    // the third token into errorMessage instead, and in every branch code keeps
                    // the raw string. Every code except 1 needs a third token, otherwise tokens[2]
                    // throws.
                    String[] tokens = items[1].split("\\*");
                    if (tokens[1].equals("1")) {
                        ((ApiResponse)parsed).value = tokens[0];
                    }
                    else if (tokens[1].equals("2")) {
                        ((ApiResponse)parsed).value = tokens[0];
                        ((ApiResponse)parsed).message = tokens[2];
                    }
                    else {
                        ((ApiResponse)parsed).value = tokens[0];
                        ((ApiResponse)parsed).errorMessage = tokens[2];
                    }
                    ((ApiResponse)parsed).code = tokens[1];
                }
                break;
            }
            default:
                // Any exception below, such as a missing value or a non-integer tag, ends the loop
                // early; fields set from earlier pairs stay in the OrderDetail.
                try {
                    if (input.length() > 0) {
                        parsed = new OrderDetail();
                        // Each item is tag#value. For example, 2#ABC*3#Acme sets stockCode to ABC
                        // and stockName to Acme; a repeated tag overwrites the earlier value.
                        String[] items = input.trim().split("\\*");
                        for (int i=0; i<items.length; i++) {
                            String[] pairs = items[i].split("#");
                            // Items with an empty tag are skipped, such as the empty item before a
                            // leading star or between two stars in a row.
                            if(!pairs[0].equals("")) {
                                String number = pairs[0];
                                NumberFormat formatter = NumberFormat.getInstance();
                                ParsePosition pos = new ParsePosition(0);
                                // The locale-aware parser moves pos only over characters it
                                // accepts, so the tag counts as numeric only when pos ends at the
                                // tag's full length. Example: for 7x, pos stops at 1, which is
                                // less than 2, so the item is skipped.
                                formatter.parse(number, pos);
                                if(number.length() == pos.getIndex()) {
                                    // A tag the formatter accepts but Integer.parseInt rejects,
                                    // such as one with a grouping separator, throws here and ends
                                    // the loop; numeric tags not listed below are ignored.
                                    switch (Integer.parseInt(pairs[0])) {
                                        case 1:
                                        case 9:
                                        case 22:
                                        case 29:
                                        case 33:
                                        case 45:
                                        case 62:
                                        // Reading pairs[1] still throws when such an item has no
                                        // value after #, which ends the loop.
                                        case 63: {
                                            // known tags whose values are not kept
                                            String skipped = pairs[1];
                                            break;
                                        }
                                        case 2:
                                            ((OrderDetail)parsed).stockCode = pairs[1];
                                            break;
                                        case 3:
                                            ((OrderDetail)parsed).stockName = pairs[1];
                                            break;
                                        case 4:
                                            ((OrderDetail)parsed).side = pairs[1];
                                            break;
                                        case 5:
                                            ((OrderDetail)parsed).colorLevel = pairs[1];
                                            break;
                                        case 10:
                                            ((OrderDetail)parsed).orderDate = pairs[1];
                                            break;
                                        case 13:
                                            ((OrderDetail)parsed).orderTime = pairs[1];
                                            break;
                                        case 15:
                                            ((OrderDetail)parsed).lastUpdate = pairs[1];
                                            break;
                                        case 16:
                                            ((OrderDetail)parsed).lastStatus = pairs[1];
                                            break;
                                        case 23:
                                            ((OrderDetail)parsed).entryPrice = pairs[1];
                                            break;
                                        case 24:
                                            ((OrderDetail)parsed).matchedQty = pairs[1];
                                            break;
                                        case 25:
                                            ((OrderDetail)parsed).matchedAmount = pairs[1];
                                            break;
                                        case 26:
                                            ((OrderDetail)parsed).lcp = pairs[1];
                                            break;
                                        case 27:
                                            ((OrderDetail)parsed).source = pairs[1];
                                            break;
                                        case 28:
                                            ((OrderDetail)parsed).branch = pairs[1];
                                            break;
                                        case 30:
                                            ((OrderDetail)parsed).seqNo = pairs[1];
                                            break;
                                        case 31:
                                            ((OrderDetail)parsed).oldSeqNo = pairs[1];
                                            break;
                                        case 32:
                                            ((OrderDetail)parsed).tid = pairs[1];
                                            break;
                                        case 34:
                                            ((OrderDetail)parsed).dealer = pairs[1];
                                            break;
                                        case 36:
                                            ((OrderDetail)parsed).lotSize = pairs[1];
                                            break;
                                        case 37:
                                            ((OrderDetail)parsed).orderNo = pairs[1];
                                            break;
                                        case 38:
                                            ((OrderDetail)parsed).orderQty = pairs[1];
                                            break;
                                        case 59:
                                            ((OrderDetail)parsed).validity = pairs[1];
                                            break;
                                        case 61:
                                            ((OrderDetail)parsed).originalQty = pairs[1];
                                            break;
                                        case 64:
                                            ((OrderDetail)parsed).expiryDate = pairs[1];
                                            break;
                                        case 162:
                                            ((OrderDetail)parsed).tag162 = pairs[1];
                                            break;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    // The exception is only printed, so the caller sees nothing more than a partly
                    // filled parsed object.
                    ex.printStackTrace();
                }
                break;
        }
    }
}
