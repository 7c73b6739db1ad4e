package com.alrerix.clogic.in.helper.plugin.ad;

import android.app.Activity;
import android.text.TextUtils;

import com.alrerix.clogic.out.IAdCallback;
import com.alrerix.xiaomi.activation.Logger;
import com.alrerix.xiaomi.activation.SwAdIdUtil;

import java.lang.reflect.Method;

/**
 * Plays ads through an ad module reached by reflection. The module's class name is the raw
 * meta-data value SW_AD_MODULE; the class has
 * {@code public static void playAd(Activity activity, String placementId, IAdCallback callback)}
 * and reports the result to that callback. Without a module the callback hears onAdFail.
 */
public class AdManager {

    public static final String AD_MODULE_KEY = "SW_AD_MODULE";

    private static final AdManager instance = new AdManager();
    private IAdCallback adCallback;

    public static AdManager getInstance() {
        return instance;
    }

    public void setAdCallback(IAdCallback adCallback) {
        this.adCallback = adCallback;
    }

    public void playAd(Activity activity, String placementId) {
        String className = SwAdIdUtil.getMetaData(activity, AD_MODULE_KEY);
        if (TextUtils.isEmpty(className)) {
            fail(placementId, "no ad module");
            return;
        }
        try {
            Method method = Class.forName(className).getMethod("playAd", Activity.class, String.class, IAdCallback.class);
            method.invoke(null, activity, placementId, adCallback);
        } catch (Exception e) {
            e.printStackTrace();
            fail(placementId, "ad module unavailable: " + className);
        }
    }

    private void fail(String placementId, String message) {
        Logger.error("AdManager: " + message);
        if (adCallback != null) {
            adCallback.onAdFail(placementId, message);
        }
    }
}
