package com.alrerix.clogic.in.helper.marketad;

/**
 * The attribution module for SW_ADSDK_NAME "SWBaiDuActionSDK".
 */
public class SWBaiDuActionSDKReflect extends ActionSDKReflect {

    public SWBaiDuActionSDKReflect() {
        super("SWBaiDuActionSDK");
    }
}
