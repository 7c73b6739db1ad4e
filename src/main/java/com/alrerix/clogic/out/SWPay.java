/*
 * Carries one payment request from the game as a Context plus fifteen text fields, with plain
 * getters and setters. Nothing is checked or defaulted, so every field stays null until it is set.
 * toString prints all the text fields and leaves the Context out.
 */
package com.alrerix.clogic.out;

import android.content.Context;

public class SWPay {
    /**
     * This is the only field that is not text, and toString leaves it out.
     */
    private Context context;
    private String uid;
    /**
     * The order id is stored exactly as the game gives it; this class neither generates nor checks
     * it.
     */
    private String orderId;
    private String productId;
    private String productName;
    private String productDesc;
    private String extraData;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * The role level is kept as text, so a level such as "30" is never parsed here.
     */
    private String level;
    private String vipLevel;
    private String currency;
    /**
     * Balance and currency are plain strings, so any number format the game sends is passed
     * through unchanged.
     */
    private String balance;
    /**
     * The channel is the last field that toString prints.
     */
    private String channel;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    @Override
    public String toString() {
        // For example, a request with only uid set prints as SWPay{uid='42', orderId='null', ...
        // channel='null'}, because string concatenation writes unset fields as null.
        return "SWPay{" +
                "uid='" + uid + "', " +
                "orderId='" + orderId + "', " +
                "productId='" + productId + "', " +
                "productName='" + productName + "', " +
                "productDesc='" + productDesc + "', " +
                "extraData='" + extraData + "', " +
                "serverId='" + serverId + "', " +
                "serverName='" + serverName + "', " +
                "roleId='" + roleId + "', " +
                "roleName='" + roleName + "', " +
                "level='" + level + "', " +
                "vipLevel='" + vipLevel + "', " +
                "currency='" + currency + "', " +
                "balance='" + balance + "', " +
                "channel='" + channel + "'}";
    }
}
