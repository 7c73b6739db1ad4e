package com.alrerix.xiaomi.init;

/**
 * The init answer of the SDK service: polling interval in seconds ("0" or empty: no polling),
 * the anti-addiction switch and the float ball's icon URL.
 */
public class InitConfig {
    private String pollInterval;
    private String antiSwitch;
    private String floatIcon;

    public String getPollInterval() {
        return pollInterval;
    }

    public String getAntiSwitch() {
        return antiSwitch;
    }

    public String getFloatIcon() {
        return floatIcon;
    }
}
