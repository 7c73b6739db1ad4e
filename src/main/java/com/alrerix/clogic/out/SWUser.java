/*
 * Holds a logged-in user as five plain text fields with getters and setters. Nothing is checked,
 * and each field stays null until it is set.
 */
package com.alrerix.clogic.out;

public class SWUser {
    private String userId;
    private String userName;
    private String token;
    /**
     * The time is stored as text exactly as given and is never parsed here.
     */
    private String time;
    private String vsign;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getVsign() {
        return vsign;
    }

    public void setVsign(String vsign) {
        this.vsign = vsign;
    }
}
