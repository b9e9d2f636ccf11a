/*
 * Stand-in for Oppo's ad SDK, which cannot be had here: an ad service, not rebuilt. Only the members
 * that Back end calls; README.md names it.
 */
package com.oppo.mobad.api.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.oppo.mobad.api.listener.IRewardVideoAdListener;
import com.oppo.mobad.api.params.RewardVideoAdParams;

/**
 * A load answers later on the main looper: an empty posId fails, any other is ready. showAd plays
 * the video through at once: start, complete, reward, close.
 */
public class RewardVideoAd {
    private final String posId;
    private final IRewardVideoAdListener listener;
    private boolean isReady = false;

    public RewardVideoAd(Context context, String posId, IRewardVideoAdListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd(RewardVideoAdParams params) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(posId)) {
                    listener.onAdFailed("no ad for an empty posId");
                } else {
                    isReady = true;
                    listener.onAdSuccess();
                }
            }
        });
    }

    public boolean isReady() {
        return isReady;
    }

    public void showAd() {
        isReady = false;
        listener.onVideoPlayStart();
        listener.onVideoPlayComplete();
        listener.onReward(posId);
        listener.onVideoPlayClose(0);
    }

    public void destroyAd() {
        isReady = false;
    }
}
