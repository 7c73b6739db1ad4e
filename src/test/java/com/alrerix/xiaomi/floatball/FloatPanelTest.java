/*
 * Checks that FloatPanel.init followed by show on the application context opens a dialog. The
 * dialog's first content child must be a WebView loading the user-centre page with the expected
 * query parameters.
 */
package com.alrerix.xiaomi.floatball;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FloatPanelTest {

    @Test
    public void showOpensUserCentreWithH5Params() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FloatPanel.init(activity);
        FloatPanel.show(activity.getApplicationContext());

        // The panel is read from Robolectric's record of the latest dialog, and then its WebView's
        // last loaded URL is taken.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup content = dialog.getWindow().findViewById(android.R.id.content);
        String url = shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
        // The URL is passed as the assertion message so a failure shows it. gamename is expected
        // percent-encoded, with the space becoming %20.
        assertTrue(url, url.startsWith("https://h5.sdk.example/?"));
        assertTrue(url, url.contains("osPlatform=android"));
        assertTrue(url, url.contains("gameid=1001"));
        assertTrue(url, url.contains("gamename=SW%20Game"));
    }
}
