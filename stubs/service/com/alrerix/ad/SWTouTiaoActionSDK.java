// Stand-in for the TouTiao attribution module (com.alrerix.ad.SWTouTiaoActionSDK), which
// SWTouTiaoActionSDKReflect reaches by reflection; it only records what it receives.
package com.alrerix.ad;

import android.content.Context;

public class SWTouTiaoActionSDK {

    public static Context initContext;
    public static String lastMoney;

    public static void init(Context context) {
        initContext = context;
    }

    public static void reportPurchase(String money) {
        lastMoney = money;
    }
}
