/*
 * Checks how SwAdIdUtil reads manifest meta-data. Named getters drop each value's leading
 * character while getMetaData returns it raw. The ad id prefers a non-empty ChangeAdid preference
 * and caches what it returns. Boolean switches are parsed from meta values, with any value
 * counting for the video path.
 */
package com.alrerix.xiaomi.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alrerix.xiaomi.request.NetTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwAdIdUtilTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        NetTestSupport.resetStatics();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void dropsThePrefixCharacterButGetMetaDataKeepsIt() {
        assertEquals("1001", SwAdIdUtil.getGameId(app));
        assertEquals("suwan", SwAdIdUtil.getPlatform(app));
        // getMetaData returns the stored value with its leading character kept.
        assertEquals("x1001", SwAdIdUtil.getMetaData(app, "SW_GAME_ID"));
    }

    @Test
    public void changeAdidOverridesTheManifestAdid() throws Exception {
        assertEquals("2001", SwAdIdUtil.getAdId(app));
        // A non-empty ChangeAdid preference takes precedence over the manifest ad id.
        PrefsStore.putString(app, "ChangeAdid", "3003");
        assertEquals("3003", SwAdIdUtil.getAdId(app));
        PrefsStore.putString(app, "ChangeAdid", "");
        NetTestSupport.setMeta(app, "SW_ADID", "x4004");
        // After ChangeAdid is emptied, the new x4004 meta is not seen, because the cached
        // currentAdId still holds 2001.
        assertEquals("2001", SwAdIdUtil.getAdId(app));
        // Clearing the cache forces a fresh read, which yields 4004 once the prefix is dropped.
        NetTestSupport.setStatic(SwAdIdUtil.class, "currentAdId", "");
        assertEquals("4004", SwAdIdUtil.getAdId(app));
    }

    @Test
    public void readsSwitchesFromMetaData() {
        assertTrue(SwAdIdUtil.isDebug(app));
        // xfalse becomes false once the prefix is dropped, which turns debug off.
        NetTestSupport.setMeta(app, "SW_DEBUG", "xfalse");
        assertFalse(SwAdIdUtil.isDebug(app));

        assertTrue(SwAdIdUtil.isFloatViewShown(app));
        // A value of no counts as false, while true counts as true.
        NetTestSupport.setMeta(app, "SW_SHOW_FLOAT_VIEW", "xno");
        assertFalse(SwAdIdUtil.isFloatViewShown(app));
        NetTestSupport.setMeta(app, "SW_SHOW_FLOAT_VIEW", "xtrue");
        assertTrue(SwAdIdUtil.isFloatViewShown(app));

        assertFalse(SwAdIdUtil.hasVideoPath(app));
        NetTestSupport.setMeta(app, "SW_VIDEO_PATH", "video.mp4");
        // Any value under SW_VIDEO_PATH makes hasVideoPath true; this one has no prefix character.
        assertTrue(SwAdIdUtil.hasVideoPath(app));
    }
}
