/*
 * Starts SWVideoActivity and fires its VideoView's listeners by hand. A finished video must close
 * the activity with RESULT_OK, and a playback error must close it with RESULT_CANCELED.
 */
package com.alrerix.clogic.in.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class SWVideoActivityTest {

    private SWVideoActivity activity;
    private ShadowVideoView video;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(SWVideoActivity.class).setup().get();
        // The test expects the VideoView to be the first child of the content frame; any wrapper
        // layout would make this cast fail.
        ViewGroup content = activity.findViewById(android.R.id.content);
        video = shadowOf((VideoView) content.getChildAt(0));
    }

    @Test
    public void finishesOkWhenVideoEnds() {
        // Robolectric plays no media, so completion is simulated through the registered listener
        // with a null player, which the listener must not touch.
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void finishesCanceledOnError() {
        // The error arguments are not checked; only the finishing state and the result code are.
        video.getOnErrorListener().onError(null, 1, 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
