/*
 * Opens the mini-game web page for one role. start builds a query from the role's ids and has the
 * SessionManager singleton turn it into the UI URL. It then reads that URL back and passes it to
 * this activity as an intent extra, and onCreate loads the URL into a JavaScript-enabled WebView.
 * buildUiUrl must run before getUiUrl, because the URL passes through SessionManager's shared
 * state.
 */
package com.alrerix.clogic.in.sdknet.opengame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alrerix.sdk.entity.SWRoleEntity;
import com.alrerix.xiaomi.activation.SessionManager;

/**
 * The mini-game page for one role, in a WebView. Its URL is SessionManager's UI base with
 * page=minigame and the role's ids as the query.
 */
public class SWGameActivity extends Activity {

    /**
     * This key is shared by start, which writes the URL, and onCreate, which reads it.
     */
    static final String EXTRA_URL = "url";

    public static void start(Activity activity, SWRoleEntity role) {
        // A role without ids still yields every parameter, for example "userid=" with an empty
        // value.
        Uri.Builder query = new Uri.Builder()
                .appendQueryParameter("page", "minigame")
                .appendQueryParameter("userid", orEmpty(role.getUserId()))
                .appendQueryParameter("roleid", orEmpty(role.getRoleId()))
                .appendQueryParameter("serverid", orEmpty(role.getServerId()));
        // The encoded query looks like "page=minigame&userid=7&roleid=3&serverid=1".
        SessionManager.getInstance().buildUiUrl(query.build().getEncodedQuery());
        Intent intent = new Intent(activity, SWGameActivity.class);
        intent.putExtra(EXTRA_URL, SessionManager.getInstance().getUiUrl());
        activity.startActivity(intent);
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView rather than handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
