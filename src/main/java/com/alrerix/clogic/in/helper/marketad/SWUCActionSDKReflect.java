package com.alrerix.clogic.in.helper.marketad;

/**
 * The attribution module for SW_ADSDK_NAME "SWUCActionSDK".
 */
public class SWUCActionSDKReflect extends ActionSDKReflect {

    public SWUCActionSDKReflect() {
        super("SWUCActionSDK");
    }
}
