package com.alrerix.xiaomi.anti;

/**
 * Listener type taken by SessionManager.setAntiListener; it has no callbacks yet.
 */
public interface AntiListener {
}
