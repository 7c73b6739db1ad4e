/*
 * Tests three UI helpers. ClickableTextHelper makes two substrings of a TextView clickable, each
 * with its own listener. ToastUtil drops a toast asked for within a second of the last one shown.
 * ResourceUtil looks up resource ids by name and gives 0 for unknown names.
 */
package com.alrerix.xiaomi.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.alrerix.xiaomi.request.NetTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UiHelpersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects T and P in click order, so the test can check that each span runs its own listener.
     */
    private final StringBuilder clicks = new StringBuilder();

    @Test
    public void makesTwoClickableParts() {
        TextView textView = new TextView(app);
        textView.setText("read the terms and the privacy policy");
        ClickableTextHelper.getInstance().setClickableParts(textView, "terms", v -> clicks.append("T"), "privacy", v -> clicks.append("P"));
        Spanned text = (Spanned) textView.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two spans must exist, one per keyword.
        assertEquals(2, spans.length);
        StringBuilder parts = new StringBuilder();
        // The expected text assumes getSpans returns the terms span before the privacy span.
        for (ClickableSpan span : spans) {
            parts.append(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span))).append(',');
            span.onClick(textView);
        }
        assertEquals("terms,privacy,", parts.toString());
        assertEquals("TP", clicks.toString());
    }

    @Test
    public void dropsASecondToastWithinOneSecond() throws Exception {
        // lastShowTime is set to 0, so a toast from an earlier test cannot block the first one
        // here.
        NetTestSupport.setStatic(ToastUtil.class, "lastShowTime", 0L);
        ToastUtil.showToast(app, "first");
        ToastUtil.showToast(app, "second");
        // The second call comes within a second of the first, so it is dropped and first stays the
        // latest toast.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("first", ShadowToast.getTextOfLatestToast());

        // Setting the last show time 1500 ms back puts it past the one-second window, so third is
        // shown.
        NetTestSupport.setStatic(ToastUtil.class, "lastShowTime", System.currentTimeMillis() - 1500);
        ToastUtil.showToast(app, "third");
        assertEquals("third", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void findsResourcesByName() {
        assertEquals(app.getString(ResourceUtil.getStringId(app, "app_name")), ResourceUtil.getStringByName(app, "app_name"));
        assertNotEquals(0, ResourceUtil.getLayoutId(app, "sw_float_small_view"));
        // An unknown name gives 0 instead of throwing.
        assertEquals(0, ResourceUtil.getViewId(app, "no_such_view"));
    }
}
