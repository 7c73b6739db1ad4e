/*
 * Checks what SWApplication sets up at start: the entry hook, the attribution ad API chosen from
 * SW_ADSDK_NAME, the CPS plug-in named by SW_CPS_SDK, and the statics it fills. Each test resets
 * statics and installs a recording entry hook. start() then builds a second SWApplication and
 * calls attachBaseContext before onCreate, in the system's order. Ad init and CPS hooks are
 * deferred until SessionManager's callbacks are invoked, which the tests do by hand.
 */
package com.alrerix.clogic.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.alrerix.ad.SWTouTiaoActionSDK;
import com.alrerix.clogic.in.helper.marketad.SWBaiDuActionSDKReflect;
import com.alrerix.clogic.in.helper.marketad.SWGDTActionSDKReflect;
import com.alrerix.clogic.in.helper.marketad.SWTouTiaoActionSDKReflect;
import com.alrerix.clogic.in.helper.plugin.cps.CpsSdkLoader;
import com.alrerix.clogic.in.helper.plugin.cps.SWEmptyCpsSdkImp;
import com.alrerix.clogic.in.helper.room.DatabaseManager;
import com.alrerix.xiaomi.activation.SessionManager;
import com.alrerix.xiaomi.entry.EntryHolder;
import com.alrerix.xiaomi.request.NetTestSupport;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * App start: what attachBaseContext and onCreate set up, for the manifest's settings and others.
 */
@RunWith(RobolectricTestRunner.class)
public class SWApplicationTest {
    /**
     * Robolectric's application is itself an SWApplication from the manifest, and it serves as the
     * base context for each extra instance.
     */
    private final Application host = RuntimeEnvironment.getApplication();
    /**
     * Records entry hook calls, so a test can check that the hook ran once or not at all.
     */
    private final List<String> entryCalls = new ArrayList<>();

    /** A CPS plug-in class as a game configures it through SW_CPS_SDK. */
    public static class RecordingCps extends SWEmptyCpsSdkImp {
        /**
         * Records the order of the lifecycle hooks this plug-in receives.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void onApplicationCreate(Object application) {
            calls.add("onApplicationCreate");
        }

        @Override
        public void attachBaseContext(Object application, Context base) {
            calls.add("attachBaseContext");
        }
    }

    @Before
    public void freshStatics() throws Exception {
        // Clears shared statics first. commonAdApi is also nulled, so a wrapper chosen in an
        // earlier test cannot satisfy the null checks.
        NetTestSupport.resetStatics();
        SWApplication.commonAdApi = null;
        EntryHolder.setEntry(context -> entryCalls.add("InitEntry"));
    }

    /** Starts a second SWApplication over the test's context, as the system starts the app. */
    private SWApplication start() throws Exception {
        SWApplication app = new SWApplication();
        // attachBaseContext is protected in ContextWrapper, so it has to be reached by reflection
        // with setAccessible.
        Method attach = SWApplication.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(app, host);
        app.onCreate();
        return app;
    }

    @Test
    public void appStartsFromTheManifest() throws Exception {
        // Robolectric has already started host, so these checks see the state the manifest alone
        // produces, before start() runs.
        assertTrue(host instanceof SWApplication);
        assertFalse(SWApplication.sdkDispatcher.isChannelSdk);
        assertTrue(DatabaseManager.getInstance().getPayDao().findAll().isEmpty());
        start();
        assertSame(host, SWApplication.context);
        assertEquals("[InitEntry]", entryCalls.toString());
        // Without SW_ADSDK_NAME no attribution API is chosen. Without SW_CPS_SDK the loader
        // returns the empty implementation.
        assertNull(SWApplication.commonAdApi);
        assertTrue(CpsSdkLoader.loadSdkApi() instanceof SWEmptyCpsSdkImp);
        // In the main process, getProcessName returns the package name.
        assertEquals(host.getPackageName(), SWApplication.getProcessName(host));
    }

    @Test
    public void attributionModuleFollowsTheAdSdkName() throws Exception {
        // Meta values carry one leading character that the getters drop, as SwAdIdUtilTest shows,
        // so this value selects the TouTiao wrapper.
        NetTestSupport.setMeta(host, "SW_ADSDK_NAME", "xSWTouTiaoActionSDK");
        SWTouTiaoActionSDK.initContext = null;
        start();
        assertTrue(SWApplication.commonAdApi instanceof SWTouTiaoActionSDKReflect);
        // The wrapper exists but init has not run yet; it only runs once SessionManager fires its
        // callback.
        assertNull(SWTouTiaoActionSDK.initContext);
        SessionManager.getInstance().invokeCallback();
        assertNotNull(SWTouTiaoActionSDK.initContext);

        // Statics are reset again so the TouTiao runnable does not stay in SessionManager, which
        // would make assertNoDeferredAdInit fail.
        NetTestSupport.resetStatics();
        NetTestSupport.setMeta(host, "SW_ADSDK_NAME", "xSWGDTActionSDK");
        start();
        assertTrue(SWApplication.commonAdApi instanceof SWGDTActionSDKReflect);
        assertNoDeferredAdInit();

        NetTestSupport.setMeta(host, "SW_ADSDK_NAME", "xSWBaiDuActionSDK");
        start();
        assertTrue(SWApplication.commonAdApi instanceof SWBaiDuActionSDKReflect);
        assertNoDeferredAdInit();

        // Clearing the field first proves that an unknown name selects nothing, rather than
        // leaving the previous wrapper in place.
        SWApplication.commonAdApi = null;
        NetTestSupport.setMeta(host, "SW_ADSDK_NAME", "xSomeOtherSDK");
        start();
        assertNull(SWApplication.commonAdApi);
    }

    private void assertNoDeferredAdInit() throws Exception {
        // SessionManager keeps deferred ad init in its private mRunnable; a null value means none
        // was queued.
        java.lang.reflect.Field field = SessionManager.class.getDeclaredField("mRunnable");
        field.setAccessible(true);
        assertNull(field.get(SessionManager.getInstance()));
    }

    @Test
    public void btwlPlatformSkipsTheEntryHook() throws Exception {
        // With this platform value, start skips the entry hook entirely.
        NetTestSupport.setMeta(host, "SW_PLATFORM", "xbtwl");
        start();
        assertTrue(entryCalls.isEmpty());
    }

    @Test
    public void cpsHooksWaitForSdkInitWhenConfigured() throws Exception {
        NetTestSupport.setMeta(host, "SW_CPS_SDK", RecordingCps.class.getName());
        start();
        // loadSdkApi returns the same instance on repeated calls. Its generic return lets the
        // result be assigned to RecordingCps without a cast.
        RecordingCps cps = CpsSdkLoader.loadSdkApi();
        assertSame(cps, CpsSdkLoader.loadSdkApi());
        // Neither hook runs during start. They run only when SessionManager fires its callbacks,
        // attach first and create second.
        assertTrue(cps.calls.isEmpty());
        SessionManager.getInstance().invokeAttachBaseContextCallback();
        SessionManager.getInstance().invokeOnCreateCallback();
        assertEquals("[attachBaseContext, onApplicationCreate]", cps.calls.toString());
    }
}
