// Stand-in for the host framework that loads the com.u8.sdk plug-in (nobody serves it).
package com.u8.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.u8.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the plug-ins the app configures for a type: manifest meta-data "U8_PLUGINS_<type>" holds
 * their class names, comma-separated; each gets a new instance. The host's activity (U8SDK
 * context) is where the meta-data is read, so plug-ins are made after U8SDK.init.
 */
public class PluginFactory {
    private static PluginFactory instance;

    public static PluginFactory getInstance() {
        if (instance == null) {
            instance = new PluginFactory();
        }
        return instance;
    }

    public List<Object> getPlugins(int type) {
        List<Object> plugins = new ArrayList<Object>();
        Context context = U8SDK.getInstance().getContext();
        String classNames = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                classNames = info.metaData.getString("U8_PLUGINS_" + type);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("PluginFactory: " + e);
        }
        if (TextUtils.isEmpty(classNames)) {
            return plugins;
        }
        for (String name : classNames.split(",")) {
            try {
                plugins.add(Class.forName(name.trim()).newInstance());
            } catch (Exception e) {
                LogUtil.e("PluginFactory: cannot make " + name + ": " + e);
            }
        }
        return plugins;
    }
}
