/*
 * Covers activation flag storage. The activate flag is written encrypted to app files, the SD card
 * and preferences, and reading it writes back any deleted copy from the copies that remain.
 * Further tests check SD text round trips, the permission gate on the SD copy, activation against
 * a local SdkService once init data arrives, and the login and register report flags. Each test
 * resets statics, mounts external storage and grants write permission.
 */
package com.alrerix.xiaomi.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import com.alrerix.xiaomi.init.InitConfig;
import com.alrerix.xiaomi.request.RequestRunner;
import com.alrerix.xiaomi.request.NetTestSupport;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import sdkservice.SdkService;

@RunWith(RobolectricTestRunner.class)
public class FlagStoreTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        NetTestSupport.resetStatics();
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Resolves a name under the external storage root, where the SD copies live.
     */
    private File sd(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    private File appFile(String name) {
        return new File(app.getFilesDir(), name);
    }

    @Test
    public void activateFlagGoesToThreeStoresAndASurvivingCopyRestores() {
        Activator.saveFlag(app);
        // Each store holds the FlagCipher encryption of ad id 2001, and the same text is expected
        // in all three.
        String flag = new FlagCipher().encrypt("2001");
        assertEquals(flag, AppFileStorage.readFile(app, FlagFileNames.getActivateFileName(app)));
        assertEquals(flag, SdCardStorage.readFile(app, FlagFileNames.getActivateSdFileName(app)));
        assertEquals(flag, PrefsStore.getString(app, "2001"));

        assertTrue(appFile(FlagFileNames.getActivateFileName(app)).delete());
        // With the app file deleted, the read returns the plain 2001 and rewrites the app file
        // with the encrypted value.
        assertEquals("2001", Activator.getFlag(app));
        assertEquals(flag, AppFileStorage.readFile(app, FlagFileNames.getActivateFileName(app)));
        assertTrue(sd(FlagFileNames.getActivateSdFileName(app)).delete());
        Activator.getFlag(app);
        assertEquals(flag, SdCardStorage.readFile(app, FlagFileNames.getActivateSdFileName(app)));

        // Cleared preferences: the files' copy still counts and is put back.
        app.getSharedPreferences("SW_sp", 0).edit().remove("2001").commit();
        assertEquals("2001", Activator.getFlag(app));
        assertEquals(flag, PrefsStore.getString(app, "2001"));
    }

    @Test
    public void sdCardTextSplitAcrossReadsStaysWhole() {
        // One ASCII character is followed by 300 three-byte UTF-8 characters, so character bytes
        // straddle read chunk boundaries. Decoding chunk by chunk would corrupt them.
        String text = "x" + new String(new char[300]).replace("\0", "激");
        assertTrue(SdCardStorage.writeFile(app, "sw/text", text));
        assertEquals(text, SdCardStorage.readFile(app, "sw/text"));
    }

    @Test
    public void sdCopyNeedsStoragePermission() {
        // Without the permission no SD copy is written, yet getFlag still returns 2001 from the
        // other stores.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activator.saveFlag(app);
        assertFalse(sd(FlagFileNames.getActivateSdFileName(app)).exists());
        assertEquals("2001", Activator.getFlag(app));
    }

    @Test
    public void activatesOnceForTheCurrentIdAfterInit() throws Exception {
        SdkService service = new SdkService();
        service.start();
        try {
            NetTestSupport.setMeta(app, "SW_SERVER_URL", service.url());
            Activator.activate(app);
            // Before init data is set, activate sends nothing to the service.
            assertTrue(service.requests("sdk", "activate").isEmpty());
            // Setting even an empty init config lets the pending activation run. await then polls
            // until the flag reads 2001.
            SessionManager.getInstance().setInitData(RequestRunner.gson.fromJson("{}", InitConfig.class));
            assertTrue(NetTestSupport.await(() -> "2001".equals(Activator.getFlag(app))));

            // A repeat activation for the same id sends nothing. Setting ChangeAdid to 3003
            // changes the ad id, so one more request goes out and the flag becomes 3003, two
            // requests in total.
            Activator.activate(app);
            PrefsStore.putString(app, "ChangeAdid", "3003");
            Activator.activate(app);
            assertTrue(NetTestSupport.await(() -> "3003".equals(Activator.getFlag(app))));
            assertEquals(2, service.requests("sdk", "activate").size());
        } finally {
            service.stop();
        }
    }

    @Test
    public void loginAndRegisterFlagsMirrorBetweenFiles() {
        LoginFlagStore.saveLoginFlag(app);
        assertTrue(appFile(FlagFileNames.getLoginFileName(app)).delete());
        // The login flag is game id 1001 followed by ad id 2001, and reading it restores the
        // deleted app file.
        assertEquals("10012001", LoginFlagStore.getLoginFlag(app));
        assertTrue(appFile(FlagFileNames.getLoginFileName(app)).exists());

        PrefsStore.setUserId(app, "u9");
        LoginFlagStore.saveRegisterReportFlag(app);
        assertTrue(sd(FlagFileNames.getRegisterSdFileName(app)).delete());
        // The register flag adds user u9, and reading it restores the deleted SD copy.
        assertEquals("10012001u9", LoginFlagStore.getRegisterReportFlag(app));
        assertTrue(sd(FlagFileNames.getRegisterSdFileName(app)).exists());

        AppFileStorage.writeFile(app, FlagFileNames.getLoginFileName(app), "garbage");
        // When the app file holds text that does not decrypt, the read returns an empty string
        // instead of throwing.
        assertEquals("", LoginFlagStore.getLoginFlag(app));
    }
}
