/*
 * Runs each request on a new thread through HttpRequests with the xiaomi adapter, then posts the
 * result to the main looper, where answer unwraps the service's code and data envelope into the
 * callback. A loading dialog can cover the activity meanwhile; it is shown and dismissed on the
 * main thread only. loadFloatIcon follows the same thread-then-post path for the icon URL in the
 * init config.
 */
package com.alrerix.xiaomi.request;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;

import com.alrerix.clogic.in.widget.loading.CustomLoadingView;
import com.alrerix.clogic.out.ICallback;
import com.alrerix.package_.request.HttpRequests;
import com.alrerix.package_.request.XiaomiRequestAdapter;
import com.alrerix.xiaomi.activation.Logger;
import com.alrerix.xiaomi.activation.SessionManager;
import com.alrerix.xiaomi.adapter.BigDecimalAdapter;
import com.alrerix.xiaomi.adapter.BooleanAdapter;
import com.alrerix.xiaomi.adapter.DoubleAdapter;
import com.alrerix.xiaomi.adapter.FloatAdapter;
import com.alrerix.xiaomi.init.InitConfig;
import com.alrerix.xiaomi.net.IoUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Sends the xiaomi requests to the SDK service off the main thread and answers on the main
 * thread: code 0 gives onPositive with the "data" JSON text ("" when absent), anything else
 * onNegative with the message under "errorMessage".
 */
public class RequestRunner {

    /**
     * Reads the service's loosely typed numbers and booleans ("" and "12.5" as numbers, "true" and
     * 1 as booleans).
     */
    public static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Boolean.class, new BooleanAdapter())
            .registerTypeAdapter(boolean.class, new BooleanAdapter())
            .registerTypeAdapter(Double.class, new DoubleAdapter())
            .registerTypeAdapter(double.class, new DoubleAdapter())
            .registerTypeAdapter(Float.class, new FloatAdapter())
            .registerTypeAdapter(float.class, new FloatAdapter())
            .registerTypeAdapter(BigDecimal.class, new BigDecimalAdapter())
            .create();

    /**
     * Shows the loading dialog by default.
     */
    public static void request(BaseRequest request, ICallback<String> callback) {
        request(request, callback, true);
    }

    /**
     * With showLoading, a small loading dialog covers the request's activity (if it has one)
     * until the answer comes.
     */
    public static void request(final BaseRequest request, final ICallback<String> callback, final boolean showLoading) {
        // Bound to the main looper, so the dialog and the callback run on the UI thread whatever
        // thread calls request.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // One-slot array so the worker's posted runnable can read the dialog the earlier runnable
        // stored; it stays null when no dialog was shown or the activity was finishing.
        final Dialog[] loading = new Dialog[1];
        if (showLoading && request.activity != null) {
            // Posted before the thread starts, so it sits ahead of the answer in the main queue
            // and the dismiss below finds the dialog already stored.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loading[0] = showLoading(request.activity);
                }
            });
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks this worker thread for the whole round trip.
                final String response = HttpRequests.execute(new XiaomiRequestAdapter(request.context, request));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loading[0] != null) {
                            loading[0].dismiss();
                        }
                        answer(response, callback);
                    }
                });
            }
        }).start();
    }

    private static void answer(String response, ICallback<String> callback) {
        // Empty text gets a fixed network-error message; text starting with "Exception:" is passed
        // on as the message itself.
        if (TextUtils.isEmpty(response) || response.startsWith("Exception:")) {
            callback.onNegative(error(TextUtils.isEmpty(response) ? "网络异常" : response));
            return;
        }
        try {
            JSONObject envelope = new JSONObject(response);
            // A missing or non-numeric code reads as -1, so only an explicit 0 succeeds; for
            // example {"code":3,"msg":"x"} gives onNegative with "x".
            if (envelope.optInt("code", -1) != 0) {
                callback.onNegative(error(envelope.optString("msg")));
                return;
            }
            Object data = envelope.opt("data");
            // {"code":0,"data":{"a":1}} passes {"a":1}; missing or JSON-null data passes "", so
            // onPositive never gets null.
            callback.onPositive(data == null || data == JSONObject.NULL ? "" : data.toString());
        } catch (Exception e) {
            Logger.error("bad answer: " + response);
            callback.onNegative(error(response));
        }
    }

    /**
     * Wraps a message in the Bundle shape that ICallback.onNegative takes.
     */
    private static Bundle error(String message) {
        Bundle bundle = new Bundle();
        bundle.putString("errorMessage", message);
        return bundle;
    }

    private static Dialog showLoading(Activity activity) {
        // A finishing activity cannot host a dialog; null tells request there is nothing to
        // dismiss.
        if (activity.isFinishing()) {
            return null;
        }
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 80 density-independent pixels, for example 240 px at density 3.0.
        int size = (int) (activity.getResources().getDisplayMetrics().density * 80);
        dialog.setContentView(new CustomLoadingView(activity, null), new ViewGroup.LayoutParams(size, size));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancellable, so the back key cannot close it; only the dismiss in the posted answer
        // does.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * Loads the float ball icon named by the init config; no config, no URL or a failed load
     * gives onNegative.
     */
    public static void loadFloatIcon(final ICallback<Bitmap> callback) {
        // Reads the config stored by an earlier init; before init it is null and the method fails
        // at once.
        InitConfig config = SessionManager.getInstance().getInitData();
        final String url = config == null ? null : config.getFloatIcon();
        if (TextUtils.isEmpty(url)) {
            // This failure is reported synchronously on the caller's thread, not posted to the
            // main looper.
            callback.onNegative(error("no float icon"));
            return;
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                HttpURLConnection conn = null;
                InputStream in = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // 30 s to connect and 30 s for reads, so a stalled connection ends in the
                    // catch instead of blocking the thread forever.
                    conn.setConnectTimeout(30 * 1000);
                    conn.setReadTimeout(30 * 1000);
                    in = conn.getInputStream();
                    // decodeStream gives null for data it cannot decode, which also ends in
                    // onNegative below.
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success and failure alike, so the stream and connection are released
                    // either way.
                    IoUtil.closeStream(in);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                final Bitmap icon = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (icon != null) {
                            callback.onPositive(icon);
                        } else {
                            callback.onNegative(error("float icon load failed"));
                        }
                    }
                });
            }
        }).start();
    }
}
