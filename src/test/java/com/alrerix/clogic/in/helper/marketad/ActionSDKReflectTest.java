/*
 * Checks that the reflection wrappers behind CommonAdApi pass init and purchase reports on to an
 * attribution class when that class is on the classpath, and do nothing when it is absent.
 */
package com.alrerix.clogic.in.helper.marketad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.alrerix.ad.SWTouTiaoActionSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionSDKReflectTest {

    @Test
    public void presentModuleReceivesCalls() {
        Context context = RuntimeEnvironment.getApplication();
        // The SWTouTiaoActionSDK class on the test classpath stores its last init context and
        // amount in statics, which is how the forwarding is observed.
        CommonAdApi api = new SWTouTiaoActionSDKReflect();
        api.init(context);
        api.reportPurchase("6");
        assertSame(context, SWTouTiaoActionSDK.initContext);
        assertEquals("6", SWTouTiaoActionSDK.lastMoney);
    }

    @Test
    public void absentModuleIsNoOp() {
        // There are no assertions here: the test passes as long as init and reportPurchase throw
        // nothing when the module class is missing.
        CommonAdApi api = new SWBaiDuActionSDKReflect();
        api.init(RuntimeEnvironment.getApplication());
        api.reportPurchase("6");
    }
}
