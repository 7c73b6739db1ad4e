package com.alrerix.clogic.in.helper.marketad;

/**
 * The attribution module for SW_ADSDK_NAME "SWTouTiaoActionSDK".
 */
public class SWTouTiaoActionSDKReflect extends ActionSDKReflect {

    public SWTouTiaoActionSDKReflect() {
        super("SWTouTiaoActionSDK");
    }
}
