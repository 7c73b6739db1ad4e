/*
 * Test helpers for the net-layer and SDK-flow tests. setMeta writes application meta-data into
 * Robolectric's package info, so code reading keys such as SW_SERVER_URL sees the value at run
 * time. await polls a condition while draining the main looper. resetStatics uses setStatic to
 * clear singletons, cached preferences and the ad id between tests. decodeSigned reverses the
 * data= encoding and recomputes the sign to compare it with the one sent.
 */
package com.alrerix.xiaomi.request;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.alrerix.xiaomi.activation.PrefsStore;
import com.alrerix.xiaomi.activation.SignUtil;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Shared by the net-layer tests: run-time meta-data, waiting for main-thread answers and
 * resetting the static caches that outlive a test.
 */
public class NetTestSupport {

    public static void setMeta(Context context, String key, String value) {
        // Edits the live mutable package info, so reads made after this call see the value,
        // including a later override of the same key.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    /** Runs the main looper until done is true (10 s at most). */
    public static boolean await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling runs the work posted to the main thread, such as request callbacks, before
            // done is checked. The 10 ms sleep gives background threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    public static void resetStatics() throws Exception {
        PrefsStore.prefs = null;
        com.alrerix.core.activation.SharedPrefsUtil.preferences = null;
        // currentAdId is reset to an empty string, not to null.
        setStatic(com.alrerix.xiaomi.activation.SwAdIdUtil.class, "currentAdId", "");
        setStatic(com.alrerix.xiaomi.activation.SessionManager.class, "instance", null);
        setStatic(com.alrerix.xiaomi.polling.SensorPollingHelper.class, "instance", null);
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        // setAccessible allows private static fields to be written, and the null target in set
        // marks the field as static.
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Decodes a request bundle's data= body (URL-encoded Base64 JSON) and checks its sign. */
    public static JSONObject decodeSigned(Bundle bundle) throws Exception {
        JSONObject object = decodeSigned(bundle.getString("data"));
        // Also requires the bundle's rawRequest to equal the decoded JSON's string form exactly.
        assertEquals(bundle.getString("rawRequest"), object.toString());
        return object;
    }

    public static JSONObject decodeSigned(String data) throws Exception {
        assertTrue(data.startsWith("data="));
        // Strips the five characters of data=, URL-decodes the rest, Base64-decodes it without
        // line wrapping, and parses the UTF-8 text as JSON.
        JSONObject object = new JSONObject(new String(Base64.decode(URLDecoder.decode(data.substring(5), "utf-8"), Base64.NO_WRAP), "utf-8"));
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = object.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        // The sign covers the values of every other key, taken in sorted key order, concatenated
        // with no separator and followed by the salt. For example, {b:"2",a:"1"} is signed over
        // "12" plus the salt.
        keys.remove("sign");
        Collections.sort(keys);
        StringBuilder values = new StringBuilder();
        for (String key : keys) {
            values.append(object.getString(key));
        }
        assertEquals(SignUtil.sign(values + "YOUR_SIGN_SALT"), object.getString("sign"));
        return object;
    }
}
