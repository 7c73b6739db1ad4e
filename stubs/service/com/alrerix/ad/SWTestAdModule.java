// Stand-in for an ad module named by the SW_AD_MODULE meta-data, which AdManager reaches by
// reflection; every ad it "plays" is watched to the end and rewarded.
package com.alrerix.ad;

import android.app.Activity;

import com.alrerix.clogic.out.IAdCallback;

public class SWTestAdModule {

    public static void playAd(Activity activity, String placementId, IAdCallback callback) {
        callback.onAdReward(placementId);
    }
}
