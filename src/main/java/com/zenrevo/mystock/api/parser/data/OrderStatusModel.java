package com.zenrevo.mystock.api.parser.data;

import java.util.Date;

/**
 * One order of the orderstatussummary reply: a record of 20 '*'-separated fields. From its first
 * field on: 2 status code (the order's reference), 3 stock code, 4 entry date (dd/M/yyyy), 5 stock
 * name, 6 side (B/S), 7 entry time (HH:mm:ss), 8 order type, 9 price, 10 quantity, 11 matched
 * quantity, 12 status, 13 board level, 14 stock status, 15 last update time, 16-21 kept as is.
 */
public class OrderStatusModel {
    public String statusCode;
    public String stockCode;
    public String stockName;
    public String side;
    public String orderType;
    public String price;
    public String quantity;
    public String matchedQty;
    public String status;
    public String colorCode;
    public String stockStatus;
    public String lastUpdateTime;
    public String date;
    public String time;
    public Date dateTime;
    public String column16;
    public String column17;
    public String column18;
    public String column19;
    public String column20;
    public String column21;
}
