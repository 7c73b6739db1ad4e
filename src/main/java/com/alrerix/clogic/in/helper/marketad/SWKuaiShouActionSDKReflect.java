package com.alrerix.clogic.in.helper.marketad;

/**
 * The attribution module for SW_ADSDK_NAME "SWKuaiShouActionSDK".
 */
public class SWKuaiShouActionSDKReflect extends ActionSDKReflect {

    public SWKuaiShouActionSDKReflect() {
        super("SWKuaiShouActionSDK");
    }
}
