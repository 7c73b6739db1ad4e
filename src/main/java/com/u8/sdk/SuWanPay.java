package com.u8.sdk;

/**
 * The plug-in's pay plug-in (work type 2, named by the U8_PLUGINS_2 meta-data): the host's pay
 * goes to U8SuWanSDK with the activity the host was started with.
 */
public class SuWanPay implements IPay {

    @Override
    public int getWorkType() {
        return 2;
    }

    @Override
    public void setWorkParams(String params) {
    }

    @Override
    public boolean isFunctionSupported(int function) {
        return false;
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return "pay".equals(methodName);
    }

    @Override
    public void pay(PayParams payParams) {
        U8SuWanSDK.getInstance().pay(U8SDK.getInstance().getContext(), payParams);
    }

    @Override
    public void callFunction(int function, String params) {
    }

    @Override
    public String getPluginDetails() {
        return null;
    }
}
