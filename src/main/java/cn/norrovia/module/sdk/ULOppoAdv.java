/*
 * Starts Oppo's ad SDK and takes the router's video and interstitial requests for this module. The
 * constructor disables every other type. initModuleAdv registers listeners on the names the router
 * builds from the class name. Each request is then handled on the main thread by creating and
 * loading a ULOppoVideoItem with the position id of the advId's group.
 */
package cn.norrovia.module.sdk;

import android.os.Handler;
import android.os.Looper;

import cn.norrovia.core.NorroViaManager;
import cn.norrovia.core.ULConfig;
import cn.norrovia.core.ULLog;
import cn.norrovia.core.ULModuleBaseAdv;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.oppo.mobad.api.MobAdManager;

/**
 * Shows Oppo rewarded videos as video and interstitial ads, one ULOppoVideoItem a request, with
 * the posId of o_sdk_adv_oppo_video_parameter_list for the advId's group.
 */
public class ULOppoAdv extends ULModuleBaseAdv {
    private final static String TAG = "ULOppoAdv";
    /**
     * Shared by all instances and guarded by the class lock in initOppoAdv.
     */
    private static boolean isInitOppo = false;

    /**
     * Inits Oppo's SDK once, with o_sdk_adv_oppo_app_id.
     */
    public static synchronized void initOppoAdv() {
        if (!isInitOppo) {
            // Set before the init call, so an init that throws is not attempted again.
            isInitOppo = true;
            String appId = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "o_sdk_adv_oppo_app_id", "");
            ULLog.i(TAG, "initOppoAdv: " + appId);
            MobAdManager.getInstance().init(NorroViaManager.getGameActivity(), appId);
        }
    }

    @Override
    public void onConstructorAdv() {
        // Leaves only typeVideo and typeInterstitial for the router to offer here.
        this.setDisableAdvPriority(advType.typeBanner, advType.typeSplash, advType.typeEmbedded, advType.typeUrl, advType.typeIcon, advType.typeGift);
    }

    @Override
    public void initModuleAdv() {
        initOppoAdv();
        // "Oppo" is the class name less "UL" and "Adv", and "Video" is the type key, so this is
        // the event showByNextModule dispatches for video.
        ULEventDispatcher.getInstance().addEventListener("eventShowOppoVideoAdv", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                // Stopped before showing, so the router counts the request as taken even though
                // the ad loads later.
                event.stopImmediatePropagation();
                showVideoAdv((JsonValue) event.data);
            }
        });
        // Interstitial requests use the key "Inter" and are served by the same video item.
        ULEventDispatcher.getInstance().addEventListener("eventShowOppoInterAdv", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                event.stopImmediatePropagation();
                showInterstitialAdv((JsonValue) event.data);
            }
        });
    }

    @Override
    public void showVideoAdv(JsonValue jsonValue) {
        showOppoVideo(jsonValue.asObject());
    }

    @Override
    public void showInterstitialAdv(JsonValue jsonValue) {
        showOppoVideo(jsonValue.asObject());
    }

    private void showOppoVideo(final JsonObject json) {
        // The listener runs on whatever thread dispatched the event, so the work is posted to the
        // main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The request must carry advId as a string; without it this line throws.
                String groupId = getBaseAdvInfoGroupIdById(json.get("advId").asString());
                JsonObject parameterList = ULTool.getCopOrConfigObject("o_sdk_adv_oppo_video_parameter_list", null);
                new ULOppoVideoItem(NorroViaManager.getGameActivity(), ULTool.GetJsonVal(parameterList, groupId, ""), json).loadAd();
            }
        });
    }

    /**
     * Left empty: NorroViaManager calls initModuleAdv right after it, and the setup happens there.
     */
    @Override
    public void onInitModule() {
    }

    @Override
    public void onDisposeModule() {
    }

    @Override
    public String onJsonAPI(String api) {
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject jsonObject) {
        return null;
    }

    @Override
    public String onJsonRpcCall(String jsonStr) {
        return null;
    }

    @Override
    public void onShowFailed(advType type) {
    }

    @Override
    public void onShowSuccess(advType type) {
    }

    @Override
    public void onShowCancel(advType type) {
    }

    @Override
    public void showBannerAdv(JsonValue jsonValue) {
    }

    @Override
    public void showUrlAdv(JsonValue jsonValue) {
    }

    @Override
    public void showIconAdv(JsonValue jsonValue) {
    }

    @Override
    public void showGiftAdv(JsonValue jsonValue) {
    }

    @Override
    public void showEmbeddedAdv(JsonValue jsonValue) {
    }

    @Override
    public void showSplashAdv(JsonValue jsonValue) {
    }

    @Override
    public void closeAdv(JsonValue jsonValue) {
    }
}
