/*
 * Checks the two buttons of an OkCancelDialog shown in a Robolectric activity. OK must run the
 * ClickListener and dismiss the dialog, while Cancel must only dismiss it. setUp builds a fresh
 * dialog whose listener counts calls in clicks, and view looks up child views by resource name
 * through ResourceUtil.
 */
package com.alrerix.xiaomi.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alrerix.xiaomi.activation.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OkCancelDialogTest {

    private Activity activity;
    /**
     * Only the listener increments this. JUnit makes a new instance for each test, so it starts at
     * 0 every time.
     */
    private int clicks;
    private OkCancelDialog dialog;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new OkCancelDialog(activity, "notice", new OkCancelDialog.ClickListener() {
            @Override
            public void onClick(View view) {
                clicks++;
            }
        });
        // The dialog is shown before each test so findViewById finds the inflated layout and
        // isShowing starts out true.
        dialog.show();
    }

    private View view(String name) {
        return dialog.findViewById(ResourceUtil.getViewId(activity, name));
    }

    @Test
    public void okRunsListenerAndCloses() {
        assertEquals("notice", ((TextView) view("sw_dialog_text")).getText().toString());
        view("sw_dialog_ok").performClick();
        assertEquals(1, clicks);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelOnlyCloses() {
        assertTrue(dialog.isShowing());
        view("sw_dialog_cancel").performClick();
        assertEquals(0, clicks);
        assertFalse(dialog.isShowing());
    }
}
