package com.alrerix.xiaomi.anti;

/**
 * Anti-addiction state of the session. It holds nothing yet, so reset has nothing to clear.
 */
public class AntiManager {

    private static final AntiManager instance = new AntiManager();

    private AntiManager() {
    }

    public static AntiManager getInstance() {
        return instance;
    }

    /**
     * Called on logout when the init config's anti switch is "1".
     */
    public void reset() {
    }
}
