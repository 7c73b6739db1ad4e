/*
 * Holds a login answer as uid, time and vsign, which the constructor sets once; the class has no
 * setters.
 */
package com.alrerix.sdk.entity.response;

public class ResponseLoginData {
    private String uid;
    private String time;
    private String vsign;

    public ResponseLoginData(String uid, String time, String vsign) {
        this.uid = uid;
        this.time = time;
        this.vsign = vsign;
    }

    public String getUid() {
        return uid;
    }

    public String getTime() {
        return time;
    }

    public String getVsign() {
        return vsign;
    }
}
