/*
 * Checks how U8Pay routes pays among the pay plug-ins PluginFactory makes from the U8_PLUGINS_2
 * meta-data. setUp clears the U8Pay, U8SDK and U8SuWanSDK singletons through reflection and gives
 * the fresh U8SDK the new activity as its context, since PluginFactory reads the meta-data through
 * that context. TestPay subclasses log params and pays to a static list and are named by the order
 * they were made, so a test can tell which instance got a call. With no list configured, the pay
 * goes to U8SuWanSDK.
 */
package com.u8.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.u8.sdk.IPay;
import com.u8.sdk.PayParams;
import com.u8.sdk.U8SDK;
import com.u8.sdk.U8SuWanSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * U8Pay with the plug-ins PluginFactory makes from the U8_PLUGINS_2 meta-data.
 */
@RunWith(RobolectricTestRunner.class)
public class U8PayTest {

    /** A test pay plug-in; each instance is named by its class and the order it was made in. */
    public abstract static class TestPay implements IPay {
        /**
         * Static, so calls from every instance land in one list; cleared in setUp.
         */
        static final List<String> events = new ArrayList<String>();
        /**
         * Reset to 0 in setUp so each test's first plug-in ends in 1.
         */
        static int made;
        /**
         * Set as each instance is made: configure(Three, Five, Five) gives Three1, Five2 and
         * Five3, in the order PluginFactory reads the names.
         */
        final String name = getClass().getSimpleName() + (++made);

        public void setWorkParams(String params) {
            events.add(name + " params " + params);
        }

        public boolean isFunctionSupported(int function) {
            return false;
        }

        public boolean isSupportMethod(String methodName) {
            return false;
        }

        public void pay(PayParams payParams) {
            events.add(name + " pay");
        }

        public void callFunction(int function, String params) {
        }

        /**
         * What getPluginsDetails lists, so tests can see which instances remain.
         */
        public String getPluginDetails() {
            return name;
        }
    }

    public static class Three extends TestPay {
        public int getWorkType() {
            return 3;
        }
    }

    public static class Five extends TestPay {
        public int getWorkType() {
            return 5;
        }
    }

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Nulls each singleton so U8SDK.getInstance below makes a new one; PluginFactory reads
        // meta-data through U8SDK.getInstance().getContext(), which is why the fresh U8SDK is
        // given the activity.
        for (Class<?> cls : new Class<?>[]{U8Pay.class, U8SDK.class, U8SuWanSDK.class}) {
            set(cls, null, "instance", null);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        set(U8SDK.class, U8SDK.getInstance(), "context", activity);
        TestPay.events.clear();
        TestPay.made = 0;
    }

    @Test
    public void hostPayGoesToU8SuWanSDKWhichWantsALogin() {
        U8Pay pay = U8Pay.getInstance();
        // With no U8_PLUGINS_2 entry, the single work type is 2.
        assertEquals("[2]", pay.getWorkTypesData());
        assertTrue(pay.isSupport("pay"));

        pay.pay(new PayParams());

        // U8SuWanSDK refuses without a login by a toast and sends nothing to the host.
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());
        assertTrue(U8SDK.getInstance().results.isEmpty());
    }

    @Test
    public void severalPluginsWaitForServerConfigThenPayTypePicks() throws Exception {
        configure(Three.class, Five.class, Five.class);
        U8Pay pay = U8Pay.getInstance();

        // With three plug-ins the first pay waits for the server config, so no plug-in pays yet.
        pay.pay(payType(5));
        assertTrue(TestPay.events.isEmpty());
        assertTrue(U8SDK.getInstance().hasServerConfig());

        pay.pay(payType(5));
        // Type 5 goes to Five2, the first match; type 9 matches none and goes to Three1, the first
        // plug-in.
        pay.pay(payType(9));
        assertEquals(Arrays.asList("Five2 pay", "Three1 pay"), TestPay.events);
    }

    @Test
    public void paramsRemoveAndKeepTouchTheFirstMatch() throws Exception {
        configure(Three.class, Five.class, Five.class);
        U8Pay pay = U8Pay.getInstance();
        assertEquals("[3,5,5]", pay.getWorkTypesData());

        // Only the first type-5 plug-in, Five2, gets the params.
        pay.setPluginParams(5, "k");
        assertEquals(Arrays.asList("Five2 params k"), TestPay.events);

        // Removing by class name drops only the first Five, so Three1 and Five3 stay.
        pay.removePlugin(Five.class.getName());
        assertEquals(Arrays.asList("Three1", "Five3"), pay.getPluginsDetails());

        // A list that matches no plug-in keeps them all, so the count stays 2.
        pay.keepPlugin(Arrays.asList(8));
        assertEquals(2, pay.getPluginCount());
        // Types are tried in the given order: 7 matches none, 5 matches Five3, which alone is
        // kept, and Three1 goes.
        pay.keepPlugin(Arrays.asList(7, 5, 3));
        assertEquals(Arrays.asList("Five3"), pay.getPluginsDetails());

        // One plug-in left: it pays without a server config.
        pay.pay(payType(3));
        // Index 1 because index 0 is "Five2 params k"; the sole plug-in takes type 3 though its
        // own type is 5.
        assertEquals("Five3 pay", TestPay.events.get(1));
        assertFalse(U8SDK.getInstance().hasServerConfig());
    }

    private static void configure(Class<?>... classes) {
        StringBuilder names = new StringBuilder();
        for (Class<?> cls : classes) {
            names.append(names.length() == 0 ? "" : ",").append(cls.getName());
        }
        Application app = RuntimeEnvironment.getApplication();
        // Writes the comma-joined names into the app's own package info, where PluginFactory looks
        // them up by package name.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("U8_PLUGINS_2", names.toString());
    }

    private static PayParams payType(int type) {
        PayParams params = new PayParams();
        params.setPayType(type);
        return params;
    }

    private static void set(Class<?> cls, Object target, String field, Object value) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        // A null target sets a static field.
        f.set(target, value);
    }
}
