package com.alrerix.xiaomi.order;

/**
 * One purchase report of a paid order: the money to report and how many seconds to wait first.
 */
public class OrderReportDelay {
    private String money;
    private int delaySeconds;

    public String getMoney() {
        return money;
    }

    public int getDelaySeconds() {
        return delaySeconds;
    }
}
