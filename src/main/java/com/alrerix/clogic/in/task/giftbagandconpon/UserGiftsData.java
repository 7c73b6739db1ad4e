package com.alrerix.clogic.in.task.giftbagandconpon;

/**
 * One gift bag of the gift/list answer (items of "giftlist").
 */
public class UserGiftsData {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
