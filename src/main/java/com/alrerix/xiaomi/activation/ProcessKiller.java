/*
 * Ends the app: it collects the pids of running processes whose name equals the package name,
 * finishes the context if it is an Activity that is not already finishing, kills each collected
 * pid and then calls System.exit. Any exception along the way is printed and swallowed.
 */
package com.alrerix.xiaomi.activation;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProcessKiller {

    public static void exitApp(Context ctx) {
        try {
            ArrayList<Integer> pidList = new ArrayList();
            Iterator<ActivityManager.RunningAppProcessInfo> process = getRunningProcesses(ctx);
            if (process != null) {
                String packageName = ctx.getPackageName();
                while (process.hasNext()) {
                    ActivityManager.RunningAppProcessInfo appProcess = process.next();
                    // Exact match only, so processes whose names differ from the package name are
                    // not collected.
                    if (appProcess.processName.equals(packageName)) {
                        pidList.add(appProcess.pid);
                    }
                }
            }
            if (ctx instanceof Activity) {
                Activity act = (Activity) ctx;
                if (!act.isFinishing()) {
                    act.finish();
                }
            }
            for (int pid : pidList) {
                // A pid of 0 is skipped and never passed to killProcess.
                if (pid != 0) {
                    android.os.Process.killProcess(pid);
                }
            }
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Iterator<ActivityManager.RunningAppProcessInfo> getRunningProcesses(Context ctx) {
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        // A null or empty list becomes null, and the caller then collects no pids.
        return (processes == null || processes.isEmpty()) ? null : processes.iterator();
    }
}
