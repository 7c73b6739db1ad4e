/*
 * Describes one pending order row for Room: the annotated fields become the columns of SWPayTable,
 * and Room reads and fills each row through the getters and setters. Every value is kept exactly
 * as it is given, with no checks.
 */
package com.alrerix.clogic.in.helper.room;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * One created order waiting for its paid status (table SWPayTable); deleted once the order is
 * settled.
 */
@Entity(tableName = "SWPayTable")
public class PayEntity {

    /**
     * Room assigns this key on insert while id is still 0, so a new row should leave it unset. A
     * row that is read back carries its stored id.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String userId;
    private String orderId;
    /**
     * Price is plain text, so a value such as "6.00" is stored exactly as given and is never
     * parsed here.
     */
    private String price;
    private String payType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    @Override
    public String toString() {
        // Prints every column, the id included, and shows unset text fields as 'null'.
        return "PayEntity{" +
                "id=" + id +
                ", userId='" + userId + '\'' +
                ", orderId='" + orderId + '\'' +
                ", price='" + price + '\'' +
                ", payType='" + payType + '\'' +
                '}';
    }
}
