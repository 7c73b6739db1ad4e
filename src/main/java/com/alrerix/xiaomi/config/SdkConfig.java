package com.alrerix.xiaomi.config;

/**
 * SDK config type returned by SessionManager.getConfig (always null for now).
 */
public class SdkConfig {
}
