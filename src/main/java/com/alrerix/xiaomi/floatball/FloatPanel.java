package com.alrerix.xiaomi.floatball;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alrerix.xiaomi.activation.Logger;
import com.alrerix.xiaomi.activation.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The user-centre page, opened from the float ball: a full-screen dialog over the activity given
 * to init, holding a WebView. The page URL is SessionManager's UI base with the toH5Json params as
 * its query string.
 */
public class FloatPanel {

    @SuppressLint("StaticFieldLeak")
    private static Activity activity;

    public static void init(Activity activity) {
        FloatPanel.activity = activity;
    }

    /**
     * The dialog needs the activity given to init; the context passed here is not used for it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void show(Context context) {
        if (activity == null || activity.isFinishing()) {
            Logger.error("FloatPanel: no activity, call init first");
            return;
        }
        SessionManager session = SessionManager.getInstance();
        session.buildUiUrl(toQuery(session.toH5Json()));
        String url = session.getUiUrl();

        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);

        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(webView);
        dialog.show();
    }

    /**
     * Turns the JSON object's keys and values into a URL-encoded query string.
     */
    static String toQuery(String json) {
        Uri.Builder builder = new Uri.Builder();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                builder.appendQueryParameter(key, object.optString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String query = builder.build().getEncodedQuery();
        return query == null ? "" : query;
    }
}
