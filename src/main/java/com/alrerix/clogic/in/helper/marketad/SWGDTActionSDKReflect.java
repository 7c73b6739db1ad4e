package com.alrerix.clogic.in.helper.marketad;

/**
 * The attribution module for SW_ADSDK_NAME "SWGDTActionSDK".
 */
public class SWGDTActionSDKReflect extends ActionSDKReflect {

    public SWGDTActionSDKReflect() {
        super("SWGDTActionSDK");
    }
}
