// Stand-in for the host framework that loads the com.u8.sdk plug-in (nobody serves it).
package com.u8.sdk;

/**
 * A pay plug-in as the host sees it; PluginFactory makes them for type 2.
 */
public interface IPay {
    int getWorkType();

    void setWorkParams(String params);

    boolean isFunctionSupported(int function);

    boolean isSupportMethod(String methodName);

    void pay(PayParams payParams);

    void callFunction(int function, String params);

    String getPluginDetails();
}
