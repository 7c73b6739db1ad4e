/*
 * Resolves the CpsSdkApi implementation named by the "SW_CPS_SDK" manifest meta-data and creates
 * it by reflection. It caches the result by class name in a static map, so repeated calls return
 * the same object.
 */
package com.alrerix.clogic.in.helper.plugin.cps;

import android.text.TextUtils;

import com.alrerix.clogic.out.SWApplication;
import com.alrerix.xiaomi.activation.SwAdIdUtil;

import java.util.HashMap;
import java.util.Map;

public class CpsSdkLoader {

    /**
     * Keyed by the configured class name; when loading fails, the empty fallback is stored under
     * that name, so the class is not looked up again.
     */
    private static final Map<String, CpsSdkApi> instances = new HashMap<>();

    // Falls back to the empty implementation when no CPS SDK class is configured in the meta-data,
    // or when the configured one can't be loaded.
    public static <T extends CpsSdkApi> T loadSdkApi() {
        String cpsImpClassName = SwAdIdUtil.getMetaData(SWApplication.context, "SW_CPS_SDK");
        if (TextUtils.isEmpty(cpsImpClassName)) cpsImpClassName = "com.alrerix.clogic.in.helper.plugin.cps.SWEmptyCpsSdkImp";
        CpsSdkApi sdkApi = instances.get(cpsImpClassName);
        if (sdkApi == null) {
            try {
                Class<T> cls = (Class<T>) Class.forName(cpsImpClassName);
                sdkApi = cls.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (sdkApi == null) sdkApi = new SWEmptyCpsSdkImp();
            instances.put(cpsImpClassName, sdkApi);
        }
        // The cast to T is unchecked, so a caller that asks for a T narrower than the created
        // class gets a ClassCastException where it uses the result.
        return (T) sdkApi;
    }
}
