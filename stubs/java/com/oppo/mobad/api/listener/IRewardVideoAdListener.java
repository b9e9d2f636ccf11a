/*
 * Stand-in for Oppo's ad SDK, which cannot be had here: an ad service, not rebuilt. Only the members
 * that Back end calls; README.md names it.
 */
package com.oppo.mobad.api.listener;

public interface IRewardVideoAdListener {
    void onAdSuccess();

    void onAdFailed(String msg);

    void onVideoPlayStart();

    void onVideoPlayComplete();

    void onVideoPlayError(String msg);

    void onReward(Object... objects);

    void onVideoPlayClose(long playTime);

    void onAdClick(long playTime);

    void onLandingPageOpen();

    void onLandingPageClose();
}
