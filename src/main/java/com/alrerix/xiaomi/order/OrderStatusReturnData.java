/*
 * Holds the parsed order status answer; gson fills the fields directly, so there are no setters.
 */
package com.alrerix.xiaomi.order;

import java.util.List;

/**
 * The order status answer, gson-parsed: status 2 is paid, any other value unpaid.
 */
public class OrderStatusReturnData {
    /**
     * A missing status stays 0, which counts as unpaid.
     */
    private int status;
    private String price;
    private String channel;
    private String payTime;
    /**
     * Stays null when the answer has no report list.
     */
    private List<OrderReportDelay> reportList;

    public int getStatus() {
        return status;
    }

    public String getPrice() {
        return price;
    }

    public String getChannel() {
        return channel;
    }

    public String getPayTime() {
        return payTime;
    }

    public List<OrderReportDelay> getReportList() {
        return reportList;
    }
}
