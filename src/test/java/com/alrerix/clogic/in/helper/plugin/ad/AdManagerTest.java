/*
 * Drives AdManager.playAd against the ad module class named in the app's manifest meta-data. The
 * shared callback must hear a reward when that class loads. It must hear a failure for the same
 * placement when no class is configured or the named class cannot be found. The callback is set on
 * the singleton before every test, so each test sees only its own events.
 */
package com.alrerix.clogic.in.helper.plugin.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alrerix.clogic.out.IAdCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /**
     * Callback events are appended as text, so each test checks the whole sequence, such as
     * "reward p1", in one assertion.
     */
    private final StringBuilder heard = new StringBuilder();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // AdManager is a singleton, so this replaces whatever callback an earlier test left
        // behind.
        AdManager.getInstance().setAdCallback(new IAdCallback() {
            @Override
            public void onAdReward(String placementId) {
                heard.append("reward ").append(placementId);
            }

            @Override
            public void onAdFail(String placementId, String errorMessage) {
                heard.append("fail ").append(placementId);
            }
        });
    }

    /**
     * Puts the class name into the package's own application meta-data in Robolectric's package
     * manager, under the key AdManager reads.
     */
    private void setModule(String className) {
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString(AdManager.AD_MODULE_KEY, className);
    }

    @Test
    public void moduleRewards() {
        setModule("com.alrerix.ad.SWTestAdModule");
        AdManager.getInstance().playAd(activity, "p1");
        assertEquals("reward p1", heard.toString());
    }

    @Test
    public void noModuleFails() {
        // Nothing is stored under AD_MODULE_KEY in this test, so playAd must report a failure
        // rather than throw.
        AdManager.getInstance().playAd(activity, "p2");
        assertEquals("fail p2", heard.toString());
    }

    @Test
    public void missingModuleClassFails() {
        setModule("com.alrerix.ad.NoSuchModule");
        AdManager.getInstance().playAd(activity, "p3");
        assertEquals("fail p3", heard.toString());
    }
}
