/*
 * The stock that is passed between screens; being Serializable, it can travel as an Intent or
 * Bundle extra.
 */
package model;

import java.io.Serializable;

/** The stock that a stock page, a chart or an order screen is opened for. */
public class StockInfo implements Serializable {
    /** The feed's numeric stock index (tag "1"). */
    public String stockId;
    /** The exchange code (tag "2"), e.g. 1155. */
    public String code;
    /** The short name (tag "3"). */
    public String name;
    /** The board level (tag "6"): 700+ LEAP, 400-499 ACE, else main market. */
    public String marketCode;
    /** The trading status code (tag "250"). */
    public String marketStatus;
    public String suspendedCode;
    public String priceChange;
    /** The price the order screen starts on, and the best bid and ask. */
    public String initialPrice;
    public String bestBuyPrice;
    public String bestSellPrice;
    public String minPrice;
    public String maxPrice;
}
