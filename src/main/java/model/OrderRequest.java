/*
 * Plain holder of a new order's fields, all text except the action code.
 */
package model;

/** The fields of a new order (mtjvg.aspx neworder). */
public class OrderRequest {
    public String userId;
    public String bidCode;
    public String clientCode;
    /** B or S. */
    public String orderType;
    public String stockCode;
    public String lot;
    public String price;
    public String expiryDate;
    public String orderDate;
    /** 1001 today, 1003 good till date; 1002 and 1004 are their next-day forms. */
    public int action;
}
