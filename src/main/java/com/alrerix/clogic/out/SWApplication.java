/*
 * Application subclass that wires the SDK layers together at process start. attachBaseContext
 * stores the base context and runs SdkInitializer. It then calls the entry hook unless the
 * platform is "btwl", and registers a CPS callback. onCreate sets up logging, the database and the
 * shared SdkDispatcher. It then picks an ad-tracking wrapper by the configured ad SDK name and
 * starts it either at once or through a runnable handed to SessionManager. The CPS SDK is reached
 * only through runnables that SessionManager invokes, and each runnable forwards the matching
 * application event.
 */
package com.alrerix.clogic.out;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alrerix.clogic.in.SdkDispatcher;
import com.alrerix.clogic.in.SdkInitializer;
import com.alrerix.clogic.in.helper.marketad.CommonAdApi;
import com.alrerix.clogic.in.helper.marketad.SWBaiDuActionSDKReflect;
import com.alrerix.clogic.in.helper.marketad.SWGDTActionSDKReflect;
import com.alrerix.clogic.in.helper.marketad.SWKuaiShouActionSDKReflect;
import com.alrerix.clogic.in.helper.marketad.SWTouTiaoActionSDKReflect;
import com.alrerix.clogic.in.helper.marketad.SWUCActionSDKReflect;
import com.alrerix.clogic.in.helper.plugin.cps.CpsSdkLoader;
import com.alrerix.clogic.in.helper.room.DatabaseManager;
import com.alrerix.xiaomi.activation.Logger;
import com.alrerix.xiaomi.activation.SessionManager;
import com.alrerix.xiaomi.activation.SwAdIdUtil;
import com.alrerix.xiaomi.entry.EntryHolder;
import com.u8.sdk.U8Application;

public class SWApplication extends U8Application {
    /**
     * Static fields let other code reach the ad API, the base context and the dispatcher. context
     * is set in attachBaseContext and the other two in onCreate, so they are null before those
     * run. commonAdApi also stays null when no ad SDK name matches.
     */
    @SuppressLint("StaticFieldLeak")
    public static CommonAdApi commonAdApi;

    @SuppressLint("StaticFieldLeak")
    public static Context context;

    @SuppressLint("StaticFieldLeak")
    public static SdkDispatcher sdkDispatcher;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.initFromConfig(SWApplication.this);
        DatabaseManager.getInstance().init(SWApplication.this);
        sdkDispatcher = new SdkDispatcher(this.getApplicationContext());

        // The ad SDK name picks which reflective wrapper is created; an empty or unrecognised name
        // leaves commonAdApi null and skips ad initialization.
        String adSdkName = SwAdIdUtil.getAdSdkName(this);
        if (!TextUtils.isEmpty(adSdkName)) {
            if ("SWTouTiaoActionSDK".equals(adSdkName)) {
                commonAdApi = new SWTouTiaoActionSDKReflect();
            } else if ("SWKuaiShouActionSDK".equals(adSdkName)) {
                commonAdApi = new SWKuaiShouActionSDKReflect();
            } else if ("SWGDTActionSDK".equals(adSdkName)) {
                commonAdApi = new SWGDTActionSDKReflect();
            } else if ("SWUCActionSDK".equals(adSdkName)) {
                commonAdApi = new SWUCActionSDKReflect();
            } else if ("SWBaiDuActionSDK".equals(adSdkName)) {
                commonAdApi = new SWBaiDuActionSDKReflect();
            }

            if (commonAdApi != null) {
                // GDT gets an API instance but no init call from here. Baidu initializes
                // immediately, while the other three defer channelInit until SessionManager runs
                // the registered runnable.
                if (!"SWGDTActionSDK".equals(adSdkName)) {
                    if ("SWBaiDuActionSDK".equals(adSdkName)) {
                        channelInit();
                    } else {
                        SessionManager.getInstance().setCallbackRunnable(new Runnable() {
                            @Override
                            public void run() {
                                channelInit();
                            }
                        });
                    }
                }
            }
        }

        // CPS hooks are registered only when the SW_CPS_SDK meta-data is non-empty; the runnable
        // forwards onCreate to the CPS API when SessionManager runs it.
        String className = SwAdIdUtil.getMetaData(getApplicationContext(), "SW_CPS_SDK");
        if (!TextUtils.isEmpty(className)) {
            SessionManager.getInstance().setOnCreateCallback(new Runnable() {
                @Override
                public void run() {
                    cpsOnCreate();
                }
            });
        }
    }

    /**
     * Loads the CPS SDK API at call time rather than keeping a reference, and passes this
     * application to its onApplicationCreate.
     */
    private void cpsOnCreate() {
        CpsSdkLoader.loadSdkApi().onApplicationCreate(this);
    }

    /**
     * Requires commonAdApi to be non-null; onCreate schedules this only after checking that.
     */
    private void channelInit() {
        Log.i("dev-test", "SWApplication channelInit");
        commonAdApi.init(SWApplication.this);
    }

    /**
     * Finds the current process name by matching this process id against the running app
     * processes. It returns null when nothing matches or the lookup throws. If several entries
     * share the pid, the last one wins.
     */
    public static String getProcessName(Context cxt) {
        Logger.debug("开始获取进程数据");
        int pid = android.os.Process.myPid();
        String processName = null;
        try {
            ActivityManager mActivityManager = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                Logger.debug("开始获取进程数据111111111111");
                if (appProcess.pid == pid) {
                    processName = appProcess.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return processName;

    }

    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(base);
        // The base context is stored before SdkInitializer runs, so it is already set when
        // initialization starts.
        context = base;
        SdkInitializer.initialize();

        // The entry hook is skipped for the "btwl" platform and when EntryHolder has no entry.
        // getPlatform's result is dereferenced directly, so it must be non-null.
        if (!SwAdIdUtil.getPlatform(base).equals("btwl")) {
            if (EntryHolder.getEntry() != null) {
                EntryHolder.getEntry().InitEntry(base);
            }
        }
        // Same CPS check as in onCreate, but this callback forwards attachBaseContext with both
        // this application and the base context.
        String className = SwAdIdUtil.getMetaData(base, "SW_CPS_SDK");
        if (!TextUtils.isEmpty(className)){
            SessionManager.getInstance().setAttachBaseContextCallback(new Runnable() {
                @Override
                public void run() {
                    cpsAttachBaseContext(base);
                }
            });
        }
    }
    private void cpsAttachBaseContext(final Context base) {
        CpsSdkLoader.loadSdkApi().attachBaseContext(this,base);
    }

}
