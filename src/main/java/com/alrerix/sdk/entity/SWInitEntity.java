/*
 * Holds init options, which here are only a debug switch that is false unless set.
 */
package com.alrerix.sdk.entity;

public class SWInitEntity {
    private boolean debug;

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
