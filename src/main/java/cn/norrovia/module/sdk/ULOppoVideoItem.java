/*
 * Wraps one Oppo SDK reward video ad for a single request described by a JSON object. The
 * constructor reads advId, tag and isStopDispatch, derives the ad type and group, and registers a
 * listener; loadAd then starts the fetch. A successful load shows the ad at once when it is ready,
 * while load failures, not-ready results and playback errors hand the request to the next ad
 * source through showNextAdv. Every callback reports to ULCallBackManager and/or dispatches
 * events, game sound is paused during playback, and the completion flag decides at close whether a
 * failure is reported before the ad is destroyed.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;

import cn.norrovia.core.ULCallBackManager;
import cn.norrovia.core.ULLog;
import cn.norrovia.core.ULModuleBaseAdv;
import cn.norrovia.core.NorroViaManager;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.oppo.mobad.api.ad.RewardVideoAd;
import com.oppo.mobad.api.listener.IRewardVideoAdListener;
import com.oppo.mobad.api.params.RewardVideoAdParams;

public class ULOppoVideoItem {
    private final static String ULTAG = "ULOppoAdv";
    /**
     * Created in the constructor and set to null by destroyAd once the video is closed;
     * onAdSuccess and loadAd use it without a null check.
     */
    private RewardVideoAd mRewardVideoAd;

    /**
     * Set only by onVideoPlayComplete and read by onVideoPlayClose; nothing resets it, so one
     * instance tracks a single playback.
     */
    private boolean isOppoVideoPlayComplete = false;

    /**
     * The json must hold a string "advId", since its value is read with asString; tag defaults to
     * "" and isStopDispatch to false when absent.
     */
    public ULOppoVideoItem(Activity activity, String codeId, final JsonObject json) {
        final String advId = json.get("advId").asString();
        final String advType = ULModuleBaseAdv.getBaseAdvInfoTypeById(advId);
        final String advGroupId = ULModuleBaseAdv.getBaseAdvInfoGroupIdById(advId);
        final String tag = ULTool.GetJsonVal(json, "tag", "");
        // When true, showNextAdv does nothing, so a failed load or playback is not passed on to
        // another ad source.
        final boolean isStopDispatch = ULTool.GetJsonValBoolean(json, "isStopDispatch", false);

        mRewardVideoAd = new RewardVideoAd(activity, codeId, new IRewardVideoAdListener() {
            @Override
            public void onAdSuccess() {
                ULLog.i(ULTAG, "showVideoAdv----onAdSuccess: ");
                // A finished load can still report not ready; that case is handled like a load
                // failure, falling through to the next source and reporting "adv not ready".
                if (mRewardVideoAd.isReady()) {
                    showReady(advType, json);
                    mRewardVideoAd.showAd();
                } else {
                    showNextAdv(advType, json, isStopDispatch);
                    ULEventDispatcher.getInstance().dispatchEventWith("eventShowOppoAdvCallBack", "adv not ready");
                    // Every account task event uses the same array layout: "3", the log tag,
                    // "video", a status word, a message, group id, ad id, request tag and an empty
                    // last field.
                    ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask",
                            ULTool.getStrArray(String.valueOf(3), ULTAG, "video", "failed",
                                    "adv not ready", advGroupId, advId, tag, ""));
                }
            }

            @Override
            public void onAdFailed(String msg) {
                ULLog.e(ULTAG, "showVideoAdv----onAdFailed: " + msg);
                showNextAdv(advType, json, isStopDispatch);
                ULEventDispatcher.getInstance().dispatchEventWith("eventShowOppoAdvCallBack", "errorMsg:" + msg);
                ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask",
                        ULTool.getStrArray(String.valueOf(3), ULTAG, "video", "failed", msg,
                                advGroupId, advId, tag, ""));
            }

            @Override
            public void onVideoPlayStart() {
                ULLog.i(ULTAG, "showVideoAdv----onVideoPlayStart: ");
                showAdv(advType, json);
                ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask",
                        ULTool.getStrArray(String.valueOf(3), ULTAG, "video", "playStart", "",
                                advGroupId, advId, tag, ""));
                // Game audio is paused through a JSON-RPC call while the video plays; completion,
                // play error and close each resume it.
                pauseSound();
            }

            @Override
            public void onVideoPlayComplete() {
                ULLog.i(ULTAG, "showVideoAdv----onVideoPlayComplete: ");
                // Recorded so that the later close callback knows the video was watched to the
                // end.
                isOppoVideoPlayComplete = true;
                ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask",
                        ULTool.getStrArray(String.valueOf(3), ULTAG, "video", "playCompletion",
                                "", advGroupId, advId, tag, ""));
                resumeSound();
            }

            @Override
            public void onVideoPlayError(String msg) {
                ULLog.e(ULTAG, "showVideoAdv----onVideoPlayError: " + msg);
                showNextAdv(advType, json, isStopDispatch);
                ULEventDispatcher.getInstance().dispatchEventWith("eventShowOppoAdvCallBack", "errorMsg:" + msg);
                ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask",
                        ULTool.getStrArray(String.valueOf(3), ULTAG, "video", "failed", msg,
                                advGroupId, advId, tag, ""));
                resumeSound();
            }

            @Override
            public void onReward(Object... objects) {
                ULLog.i(ULTAG, "showVideoAdv----onReward: ");
                // The reward is reported to the caller as a close callback, while the account task
                // event marks it "success".
                showClose(advType, json);
                ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask",
                        ULTool.getStrArray(String.valueOf(3), ULTAG, "video", "success", "",
                                advGroupId, advId, tag, ""));
            }

            @Override
            public void onVideoPlayClose(long l) {
                ULLog.i(ULTAG, "showVideoAdv----onVideoPlayClose: " + l);
                // Closing before onVideoPlayComplete fired counts as a failure and is reported to
                // the callback manager and both event channels.
                if (!isOppoVideoPlayComplete) {
                    ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask",
                            ULTool.getStrArray(String.valueOf(3), ULTAG, "video", "failed",
                                    "adv not play completed", advGroupId, advId, tag, ""));
                    showFailed(advType, json);
                    ULEventDispatcher.getInstance().dispatchEventWith("eventShowOppoAdvCallBack", "adv not play completed");
                }
                // The ad is destroyed on every close, whether or not it completed.
                destroyAd();
                resumeSound();
            }

            @Override
            public void onAdClick(long l) {
                ULLog.i(ULTAG, "showVideoAdv----onAdClick: " + l);
                showClicked(advType, json);
                ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask",
                        ULTool.getStrArray(String.valueOf(3), ULTAG, "video", "clicked", "",
                                advGroupId, advId, tag, ""));
            }

            @Override
            public void onLandingPageOpen() {
                ULLog.i(ULTAG, "showVideoAdv----onLandingPageOpen: ");
            }

            @Override
            public void onLandingPageClose() {
                ULLog.i(ULTAG, "showVideoAdv----onLandingPageClose: ");
            }
        });
    }

    private void destroyAd() {
        // The null check keeps a second call harmless because the reference is cleared after the
        // first.
        if (mRewardVideoAd != null) {
            mRewardVideoAd.destroyAd();
            mRewardVideoAd = null;
        }
    }

    private void pauseSound() {
        NorroViaManager.JsonRpcCall("/c/pauseSound", new JsonObject());
    }

    private void resumeSound() {
        NorroViaManager.JsonRpcCall("/c/resumeSound", new JsonObject());
    }

    public void loadAd() {
        // Fetching stops after 3000 ms; the outcome arrives asynchronously through onAdSuccess or
        // onAdFailed.
        RewardVideoAdParams videoAdParams = new RewardVideoAdParams.Builder()
                .setFetchTimeout(3000L)
                .build();
        mRewardVideoAd.loadAd(videoAdParams);
    }

    private void showReady(String advType, JsonObject json) {
        ULCallBackManager.getInstance().callBackEntry(ULTAG, advType, ULCallBackManager.CallBackType.ready, json);
    }

    private void showFailed(String advType, JsonObject json) {
        ULCallBackManager.getInstance().callBackEntry(ULTAG, advType, ULCallBackManager.CallBackType.failed, json);
    }

    private void showClicked(String advType, JsonObject json) {
        ULCallBackManager.getInstance().callBackEntry(ULTAG, advType, ULCallBackManager.CallBackType.clicked, json);
    }

    private void showClose(String advType, JsonObject json) {
        ULCallBackManager.getInstance().callBackEntry(ULTAG, advType, ULCallBackManager.CallBackType.close, json);
    }

    private void showAdv(String advType, JsonObject json) {
        ULCallBackManager.getInstance().callBackEntry(ULTAG, advType, ULCallBackManager.CallBackType.show, json);
    }

    // Passes the request on to the next ad source unless dispatching is stopped
    private void showNextAdv(String advType, JsonObject json, boolean isStopDispatch) {
        // For example, advType "video" re-dispatches the same json as "eventShowVideoAdv"; if no
        // listener takes it (dispatch returns false) the failed callback fires here. Types other
        // than "video" and "interstitial" are dropped silently.
        if (!isStopDispatch) {
            switch (advType) {
                case "video":
                    boolean isNext = ULEventDispatcher.getInstance().dispatchEventWith(
                            "eventShowVideoAdv", json);
                    if (!isNext) {
                        showFailed(advType, json);
                    }
                    break;
                case "interstitial":
                    boolean isNext2 = ULEventDispatcher.getInstance().dispatchEventWith(
                            "eventShowIntersititialAdv", json);
                    if (!isNext2) {
                        showFailed(advType, json);
                    }
                    break;
            }
        }
    }
}
