package com.alrerix.clogic.in.helper.marketad;

import android.content.Context;

import com.alrerix.xiaomi.activation.Logger;

/**
 * Reaches an attribution module by reflection. Naming rule: the module for the SW_ADSDK_NAME
 * value X is the class {@code com.alrerix.ad.X} (for example com.alrerix.ad.SWTouTiaoActionSDK)
 * with {@code public static void init(Context)} and {@code public static void reportPurchase(String)}.
 * When the class or method is absent the call is logged and skipped.
 */
public abstract class ActionSDKReflect implements CommonAdApi {

    public static final String MODULE_PACKAGE = "com.alrerix.ad.";

    private final String className;

    protected ActionSDKReflect(String adSdkName) {
        this.className = MODULE_PACKAGE + adSdkName;
    }

    @Override
    public void init(Context context) {
        call("init", Context.class, context);
    }

    @Override
    public void reportPurchase(String money) {
        call("reportPurchase", String.class, money);
    }

    private void call(String name, Class<?> type, Object arg) {
        try {
            Class.forName(className).getMethod(name, type).invoke(null, arg);
        } catch (ClassNotFoundException e) {
            Logger.debug("ActionSDKReflect: no module " + className + ", " + name + " skipped");
        } catch (Exception e) {
            Logger.error("ActionSDKReflect: " + className + "." + name + " failed: " + e);
        }
    }
}
