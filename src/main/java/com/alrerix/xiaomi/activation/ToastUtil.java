/*
 * Shows short toasts, from a literal message or a string resource looked up by name, and drops any
 * request that comes within 1000 ms of the last toast shown. Both methods share lastShowTime, so a
 * toast from either one blocks the other.
 */
package com.alrerix.xiaomi.activation;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

public class ToastUtil {

    /**
     * Zero until the first toast, so the first call always shows. Only shown toasts update it, so
     * dropped calls do not extend the quiet period.
     */
    private static long lastShowTime;

    public static void showToastByResName(Context context, String stringResName) {
        if (context == null || TextUtils.isEmpty(stringResName)) {
            return;
        }
        if (lastShowTime > 0) {
            long currentTime = System.currentTimeMillis();
            // Example: after a toast at 10000 ms, a call at 10800 ms gives 800, which is at most
            // 1000, and is dropped; a call at 11001 ms gives 1001 and is shown.
            if (currentTime - lastShowTime <= 1000) {
                Log.i("dev-test", "一秒内重复点击");
                return;
            } else {
                lastShowTime = System.currentTimeMillis();
                // The resource id is resolved from its name at run time through ResourceUtil.
                int id = ResourceUtil.getStringId(context, stringResName);
                String text = context.getResources().getString(id);
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        } else {
            lastShowTime = System.currentTimeMillis();
            int id = ResourceUtil.getStringId(context, stringResName);
            String text = context.getResources().getString(id);
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        if (lastShowTime > 0) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastShowTime <= 1000) {
                return;
            } else {
                lastShowTime = System.currentTimeMillis();
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        } else {
            lastShowTime = System.currentTimeMillis();
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
