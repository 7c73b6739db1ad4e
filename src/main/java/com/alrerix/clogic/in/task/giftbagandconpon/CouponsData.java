package com.alrerix.clogic.in.task.giftbagandconpon;

/**
 * One coupon of the coupon/list answer (items of "couponlist").
 */
public class CouponsData {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
