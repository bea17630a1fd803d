/*
 * Plain Serializable holder of an order's input and of the server's answer to it. The order screen
 * fills the request fields, and the reply parser fills tokenNo, confirmMessage, payType or
 * errorMessage depending on the reply's type.
 */
package trade;

import java.io.Serializable;

/**
 * A new order as the order screen sent it, with the server's reply to it ("DA,…*type*v2*v3*v4":
 * type 1 gives the token number and a confirmation text, type 2 the token number and the
 * payment type, any other type an error text), shown by the order preview.
 */
public class OrderInfo implements Serializable {
    public String stockName;
    public String stockCode;
    /** The stock's board level, which colours its name. */
    public String stockLevel;
    /** B or S. */
    public String side;
    public String orderType;
    public String price;
    public String lots;
    public String clientId;
    /** The validity shown: GTD or the next-day order label. */
    public String orderTypeLabel;
    public String expiryDate;
    /**
     * From "DA,0*1*T123*x*…" the parser takes T123 from the third field.
     */
    public String tokenNo;
    public String confirmMessage;
    public String errorMessage;
    public String title;
    public String currency;
    /** Shares in one lot (a Bursa board lot is 100 shares). */
    public int lotSize = 100;
    public String remarks;
    /** The buy's payment type: 0 none, 1 trading purchase, 2 committed purchase, 3 to be chosen. */
    public String payType;
}
