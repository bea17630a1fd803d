/*
 * A plain holder of text fields, one per tag of the orderstatusdetail reply. No field is converted
 * or checked, so every value stays as the reply sent it, or null when its tag was absent.
 */
package model;

/**
 * An order's detail from the orderstatusdetail reply ("tag#value*…"). The tags, in the order the
 * parser knows them: 2 code, 3 name, 4 side, 5 board level, 10 order date, 13 order time, 15 last
 * update, 16 last status, 23 entry price, 24 matched quantity, 25 matched amount, 26 last closing
 * price, 27 source, 28 branch, 30 sequence no., 31 old sequence no., 32 TID, 34 dealer, 36 lot
 * size, 37 order no., 38 order quantity, 59 validity, 61 original quantity, 64 expiry date,
 * 162 kept as is.
 */
public class OrderDetail {
    public String stockCode;
    public String stockName;
    public String side;
    /**
     * Holds the board level of tag 5.
     */
    public String colorLevel;
    public String orderDate;
    public String orderTime;
    public String lastUpdate;
    public String lastStatus;
    public String entryPrice;
    public String matchedQty;
    public String matchedAmount;
    public String lcp;
    public String source;
    public String branch;
    public String seqNo;
    public String oldSeqNo;
    public String tid;
    public String dealer;
    public String lotSize;
    public String orderNo;
    public String orderQty;
    public String validity;
    public String originalQty;
    public String expiryDate;
    /**
     * Keeps tag 162's value without interpretation.
     */
    public String tag162;
}
