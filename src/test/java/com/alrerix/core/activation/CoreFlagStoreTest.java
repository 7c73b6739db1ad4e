/*
 * Checks the core activation flag helpers. The activate flag is tied to the device's ANDROID_ID,
 * and a deleted SD or app-file copy of a flag is written back from the remaining copy when the
 * flag is read. Setup mounts external storage, grants write permission and sets ANDROID_ID to
 * dev1.
 */
package com.alrerix.core.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.provider.Settings;

import com.alrerix.xiaomi.activation.FlagFileNames;
import com.alrerix.xiaomi.request.NetTestSupport;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreFlagStoreTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        NetTestSupport.resetStatics();
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The flags are built from this id, which is why dev1 appears in the expected values
        // below.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
    }

    @Test
    public void activatedOnlyForTheDeviceIdTheFlagHolds() {
        assertFalse(ActivateFlagHelper.isActivated(app));
        ActivateFlagHelper.saveFlag(app);
        File sdCopy = new File(Environment.getExternalStorageDirectory(), FlagFileNames.getActivateSdFileName(app));
        // With the SD copy deleted the device still counts as activated, and reading the flag
        // writes the SD copy back.
        assertTrue(sdCopy.delete());
        assertTrue(ActivateFlagHelper.isActivated(app));
        assertTrue(sdCopy.exists());

        // Changing the id to dev2 means the stored flag no longer matches, so the device is no
        // longer activated.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev2");
        assertFalse(ActivateFlagHelper.isActivated(app));
    }

    @Test
    public void loginAndRegisterFlagsRestoreFromTheSdCopy() {
        ActivateLoginFlagHelper.saveLoginFlag(app);
        assertTrue(new File(app.getFilesDir(), FlagFileNames.getLoginFileName(app)).delete());
        // The value is game id 1001 followed by dev1. It comes from the SD copy, and the read
        // rewrites the deleted app file.
        assertEquals("1001dev1", ActivateLoginFlagHelper.getLoginFlag(app));
        assertTrue(new File(app.getFilesDir(), FlagFileNames.getLoginFileName(app)).exists());

        SharedPrefsUtil.setUserid(app, "u9");
        ActivateLoginFlagHelper.saveRegisterReportFlag(app);
        // The register report flag appends the stored user id: 1001 plus dev1 plus u9.
        assertEquals("1001dev1u9", ActivateLoginFlagHelper.getRegisterReportFlag(app));
    }
}
