package com.alrerix.clogic.out;

/**
 * Result of a rewarded ad, as the game receives it.
 */
public interface IAdCallback {
    void onAdReward(String placementId);

    void onAdFail(String placementId, String errorMessage);
}
