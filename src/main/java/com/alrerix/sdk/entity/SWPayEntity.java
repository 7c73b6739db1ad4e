/*
 * Carries one payment order as fourteen text fields with plain getters and setters, and toString
 * prints all fourteen. Unlike SWPay, it holds no Context, order id or channel, and it adds gamecno
 * and roleLevel. Nothing here checks, converts or defaults any value, so every field stays null
 * until it is set.
 */
package com.alrerix.sdk.entity;

public class SWPayEntity {
    private String uid;
    private String productId;
    private String productName;
    private String productDesc;
    private String currency;
    /**
     * Balance is plain text, so a value such as "100" passes through unchanged.
     */
    private String balance;
    /**
     * gamecno is stored and printed like the other fields; nothing here derives or checks it.
     */
    private String gamecno;
    private String extraData;
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    /**
     * The role level is kept as text; SWPay keeps its level in a field named level instead.
     */
    private String roleLevel;
    /**
     * The VIP level is also text and is never parsed here.
     */
    private String vipLevel;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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

    public String getGamecno() {
        return gamecno;
    }

    public void setGamecno(String gamecno) {
        this.gamecno = gamecno;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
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

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    @Override
    public String toString() {
        // Prints the fields in declaration order. For example, an entity with only productId set
        // gives SWPayEntity{uid='null', productId='p1', ...}.
        return "SWPayEntity{" +
                "uid='" + uid + "', " +
                "productId='" + productId + "', " +
                "productName='" + productName + "', " +
                "productDesc='" + productDesc + "', " +
                "currency='" + currency + "', " +
                "balance='" + balance + "', " +
                "gamecno='" + gamecno + "', " +
                "extraData='" + extraData + "', " +
                "roleId='" + roleId + "', " +
                "roleName='" + roleName + "', " +
                "serverId='" + serverId + "', " +
                "serverName='" + serverName + "', " +
                "roleLevel='" + roleLevel + "', " +
                "vipLevel='" + vipLevel + "'}";
    }
}
