/*
 * Routes each ad request across the adv modules and gives them shared helpers that report results
 * to the game. A "/c/showAdv" event resets the advId's position to the start. showByNextModule
 * then offers the request, by event, to one module after another and stores where it stopped in
 * nextModuleIndexMap. A module that fails later calls showNextAdv, whose fallback event makes the
 * router resume from that stored position. When the list runs out, the game gets a failed result.
 */
package cn.norrovia.core;

import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A module that shows ads. Its static router offers each ad request to the adv modules in the
 * order of the module list, and on a failure to the modules after the one that failed.
 */
public abstract class ULModuleBaseAdv extends ULModuleBase {
    private static final String TAG = "ULModuleBaseAdv";

    public enum advType {
        typeVideo, typeInterstitial, typeBanner, typeSplash, typeEmbedded, typeUrl, typeIcon, typeGift
    }

    /**
     * Only these types get a fallback listener. showNextAdv for any other type finds no router
     * listener and reports failed, unless some other listener stops the event.
     */
    private static final advType[] ROUTED_TYPES = {advType.typeVideo, advType.typeInterstitial,
            advType.typeBanner, advType.typeSplash, advType.typeEmbedded};
    /**
     * Maps an advId to the index in the module list of the next module to offer its request to.
     */
    private static final Map<String, Integer> nextModuleIndexMap = new ConcurrentHashMap<>();

    /**
     * Filled from onConstructorAdv during construction. The set already exists at that point,
     * because a base class's field initializers run before its constructor body.
     */
    private final HashSet<advType> disableAdvTypes = new HashSet<>();

    public ULModuleBaseAdv() {
        // Called from the base constructor, so a subclass's own fields are not yet initialized
        // when onConstructorAdv runs.
        onConstructorAdv();
    }

    /**
     * The router hears "/c/showAdv", which starts a request from the first module again, and the
     * fallback events of showNextAdv, which go on from the next module.
     */
    static void initAdvRouter() {
        ULEventDispatcher.getInstance().addEventListener("/c/showAdv", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                // The event's data must be a JsonObject; any other data makes this cast or
                // asObject throw.
                JsonObject json = ((JsonValue) event.data).asObject();
                String advId = ULTool.GetJsonVal(json, "advId", "");
                String type = getBaseAdvInfoTypeById(advId);
                // Each new request starts from the first module, even when the same advId was
                // routed before.
                nextModuleIndexMap.put(advId, 0);
                if (showByNextModule(getAdvType(type), json)) {
                    // Stopping here makes the "/c/showAdv" dispatch return true, which
                    // ULSplashActivity takes to mean a splash ad is being shown.
                    event.stopImmediatePropagation();
                } else {
                    // When no module takes the request, or the advId's type is unknown, the game
                    // gets code 0 and the event is not stopped.
                    ULCallBackManager.getInstance().callBackEntry(TAG, type, ULCallBackManager.CallBackType.failed, json);
                }
            }
        });
        // One fallback listener per routed type, on the names getNextAdvEventName builds, such as
        // "eventShowVideoAdv".
        for (final advType type : ROUTED_TYPES) {
            ULEventDispatcher.getInstance().addEventListener(getNextAdvEventName(type), -1, new ULEvent.EventCallBack() {
                @Override
                public void callEvent(ULEvent event) {
                    if (showByNextModule(type, ((JsonValue) event.data).asObject())) {
                        event.stopImmediatePropagation();
                    }
                }
            });
        }
    }

    /**
     * Dispatches "eventShow" + module key + type key + "Adv" to each module left that has not
     * disabled the type, until one takes it. The module key is the class name less "UL" and
     * "Adv".
     */
    private static boolean showByNextModule(advType type, JsonObject json) {
        String advId = ULTool.GetJsonVal(json, "advId", "");
        Integer nextIndex = nextModuleIndexMap.get(advId);
        List<ULModuleBase> moduleList = NorroViaManager.moduleList;
        // A missing entry starts at 0. A null type, from an advId with no known type, skips the
        // loop and returns false.
        for (int i = nextIndex == null ? 0 : nextIndex; type != null && i < moduleList.size(); i++) {
            ULModuleBase module = moduleList.get(i);
            if (module instanceof ULModuleBaseAdv && !((ULModuleBaseAdv) module).disableAdvTypes.contains(type)) {
                // Trace with list [ULAccountTask, ULOppoAdv] and typeVideo: index 0 is not an adv
                // module; index 1 gives moduleKey "Oppo" and typeKey "Video", so
                // "eventShowOppoVideoAdv" is dispatched.
                String moduleKey = module.getClass().getSimpleName().replaceFirst("^UL", "").replaceFirst("Adv$", "");
                // Interstitial uses the key "Inter", so a module listens on "eventShow" + key +
                // "InterAdv". The other types drop the "type" prefix of their name.
                String typeKey = type == advType.typeInterstitial ? "Inter" : type.name().substring(4);
                // Set first: a module that fails at once goes on from the module after it.
                nextModuleIndexMap.put(advId, i + 1);
                // A module that hears the event but does not stop it counts as declining, and the
                // loop moves on to the next one.
                if (ULEventDispatcher.getInstance().dispatchEventWith("eventShow" + moduleKey + typeKey + "Adv", json)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String getNextAdvEventName(advType type) {
        // These names carry no module key; they are what the router's fallback listeners hear.
        // Interstitial maps to "eventShowIntersititialAdv".
        return "eventShow" + (type == advType.typeInterstitial ? "Intersititial" : type.name().substring(4)) + "Adv";
    }

    /**
     * The type of a config type name such as "banner"; null for an unknown name.
     */
    private static advType getAdvType(String typeName) {
        // Compares against getAdvTypeName, so "video" gives typeVideo and "interstitial" gives
        // typeInterstitial. The match is exact and case-sensitive.
        for (advType type : advType.values()) {
            if (getAdvTypeName(type).equals(typeName)) {
                return type;
            }
        }
        return null;
    }

    private static String getAdvTypeName(advType type) {
        return type == null ? "" : type.name().substring(4).toLowerCase();
    }

    private static String getBaseAdvInfo(String advId, String key) {
        JsonObject baseInfo = ULTool.getCopOrConfigObject("s_sdk_common_base_adv_info", null);
        return ULTool.GetJsonVal(ULTool.GetJsonValObject(baseInfo, advId, null), key, "");
    }

    /**
     * The advId's type in s_sdk_common_base_adv_info, such as "video"; "" when unknown.
     */
    public static String getBaseAdvInfoTypeById(String advId) {
        return getBaseAdvInfo(advId, "type");
    }

    public static String getBaseAdvInfoGroupIdById(String advId) {
        // The group selects the position id in an ad SDK's parameter list, as ULOppoAdv does.
        return getBaseAdvInfo(advId, "groupId");
    }

    /**
     * The router does not offer these types to this module.
     */
    public void setDisableAdvPriority(advType... types) {
        // The set ignores duplicates, and this class never removes a type once it is added.
        for (advType type : types) {
            disableAdvTypes.add(type);
        }
    }

    public void showAdv(advType type, JsonObject json) {
        callBack(type, ULCallBackManager.CallBackType.show, json);
    }

    public void showClose(advType type, JsonObject json) {
        callBack(type, ULCallBackManager.CallBackType.close, json);
    }

    private void callBack(advType type, ULCallBackManager.CallBackType callBackType, JsonObject json) {
        ULCallBackManager.getInstance().callBackEntry(getClass().getSimpleName(), getAdvTypeName(type), callBackType, json);
    }

    /**
     * Offers the request to the next module. When none takes it the game gets the failed
     * callback, and a splash is removed. Nothing happens for a null type or with dispatching
     * stopped.
     */
    public void showNextAdv(advType type, JsonObject json, boolean isStopDispatch) {
        if (type == null || isStopDispatch) {
            return;
        }
        // False means the router found no later module for this advId, or no listener exists for
        // this type.
        if (!ULEventDispatcher.getInstance().dispatchEventWith(getNextAdvEventName(type), json)) {
            callBack(type, ULCallBackManager.CallBackType.failed, json);
            if (type == advType.typeSplash) {
                // A failed splash also removes the splash screen, so the game is not left covered.
                ULSplashActivity.removeULSplash();
            }
        }
    }

    private static void nativeResult(String cmd, int code, String msg, JsonObject json, JsonObject nativeData) {
        // Has the same code, msg, advId and userData as other results, plus the ad SDK's native
        // data when it is given.
        JsonObject result = ULCallBackManager.resultJson(code, msg, json);
        if (nativeData != null) {
            result.add("nativeData", nativeData);
        }
        NorroViaManager.JsonRpcCall(cmd, result);
    }

    public void showNativeAdvResultSuccess(JsonObject resultJson, JsonObject json) {
        nativeResult("/c/showNativeAdvResult", 1, "show native adv success", json, resultJson);
    }

    public void showNativeAdvResultFailed(JsonObject resultJson, JsonObject json) {
        nativeResult("/c/showNativeAdvResult", 0, "show native adv failed", json, resultJson);
    }

    public void showNativeClickResultSuccess(JsonValue data) {
        nativeResult("/c/clickNativeAdvResult", 1, "click native adv success", data.asObject(), null);
    }

    public void showNativeClickResultFailed(JsonValue data) {
        nativeResult("/c/clickNativeAdvResult", 0, "click native adv failed", data.asObject(), null);
    }

    public void showNativeCloseResultSuccess(JsonValue data) {
        nativeResult("/c/closeNativeAdvResult", 1, "close native adv success", data.asObject(), null);
    }

    public abstract void onConstructorAdv();

    public abstract void initModuleAdv();

    public abstract void onShowFailed(advType type);

    public abstract void onShowSuccess(advType type);

    public abstract void onShowCancel(advType type);

    public abstract void showVideoAdv(JsonValue jsonValue);

    public abstract void showBannerAdv(JsonValue jsonValue);

    public abstract void showInterstitialAdv(JsonValue jsonValue);

    public abstract void showUrlAdv(JsonValue jsonValue);

    public abstract void showIconAdv(JsonValue jsonValue);

    public abstract void showGiftAdv(JsonValue jsonValue);

    public abstract void showEmbeddedAdv(JsonValue jsonValue);

    public abstract void showSplashAdv(JsonValue jsonValue);

    public abstract void closeAdv(JsonValue jsonValue);
}
