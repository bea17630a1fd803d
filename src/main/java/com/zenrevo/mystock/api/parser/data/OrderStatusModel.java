/*
 * Holds one order row of the status summary as text fields plus an optional parsed date-time, and
 * carries it between Android components as a Parcel. The parcel constructor reads values in
 * exactly the order writeToParcel writes them. A field that is added, removed or moved must change
 * in both places in the same way, or every later value lands in the wrong field.
 */
package com.zenrevo.mystock.api.parser.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * One order of the orderstatussummary reply: a record of 20 '*'-separated fields. From its first
 * field on: 2 status code (the order's reference), 3 stock code, 4 entry date (dd/M/yyyy), 5 stock
 * name, 6 side (B/S), 7 entry time (HH:mm:ss), 8 order type, 9 price, 10 quantity, 11 matched
 * quantity, 12 status, 13 board level, 14 stock status, 15 last update time, 16-21 kept as is.
 */
public class OrderStatusModel implements Parcelable {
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
    /**
     * Not a text field; it travels through the parcel as epoch milliseconds, with -1 standing for
     * null.
     */
    public Date dateTime;
    public String column16;
    public String column17;
    public String column18;
    public String column19;
    public String column20;
    public String column21;

    public OrderStatusModel() {
    }

    protected OrderStatusModel(Parcel in) {
        statusCode = in.readString();
        stockCode = in.readString();
        stockName = in.readString();
        side = in.readString();
        orderType = in.readString();
        price = in.readString();
        quantity = in.readString();
        matchedQty = in.readString();
        status = in.readString();
        colorCode = in.readString();
        stockStatus = in.readString();
        lastUpdateTime = in.readString();
        date = in.readString();
        time = in.readString();
        column16 = in.readString();
        column17 = in.readString();
        column18 = in.readString();
        column19 = in.readString();
        column20 = in.readString();
        column21 = in.readString();
        // This local shadows the time field, which already got its value from the read above.
        long time = in.readLong();
        // Any negative count reads back as null, so a date before 1970, whose milliseconds are
        // negative, also comes back as null.
        dateTime = time < 0 ? null : new Date(time);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(statusCode);
        out.writeString(stockCode);
        out.writeString(stockName);
        out.writeString(side);
        out.writeString(orderType);
        out.writeString(price);
        out.writeString(quantity);
        out.writeString(matchedQty);
        out.writeString(status);
        out.writeString(colorCode);
        out.writeString(stockStatus);
        out.writeString(lastUpdateTime);
        out.writeString(date);
        out.writeString(time);
        out.writeString(column16);
        out.writeString(column17);
        out.writeString(column18);
        out.writeString(column19);
        out.writeString(column20);
        out.writeString(column21);
        // Written last, after the twenty strings, matching the final read in the parcel
        // constructor.
        out.writeLong(dateTime == null ? -1 : dateTime.getTime());
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild the object from a parcel,
     * so the name must stay as is.
     */
    public static final Creator<OrderStatusModel> CREATOR = new Creator<OrderStatusModel>() {
        @Override
        public OrderStatusModel createFromParcel(Parcel in) {
            return new OrderStatusModel(in);
        }

        @Override
        public OrderStatusModel[] newArray(int size) {
            return new OrderStatusModel[size];
        }
    };
}
