/*
 * Reports an ad's progress to the game. Every state becomes a result object sent through
 * NorroViaManager.JsonRpcCall, so both the modules and the "/c/showAdvResult" listeners receive
 * it.
 */
package cn.norrovia.core;

import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

/**
 * Tells the game how an ad request goes, as "/c/showAdvResult".
 */
public class ULCallBackManager {
    private static final String TAG = "ULCallBackManager";
    private static final ULCallBackManager instance = new ULCallBackManager();

    public enum CallBackType {
        ready, show, clicked, close, failed
    }

    public static ULCallBackManager getInstance() {
        return instance;
    }

    /**
     * code 0 for failed, 1 otherwise; advId and userData of the request are echoed.
     */
    public void callBackEntry(String moduleName, String advType, CallBackType type, JsonObject json) {
        ULLog.i(TAG, moduleName + " " + advType + " " + type);
        // Example: type show gives code 1 with msg "show adv show"; type failed gives code 0 with
        // msg "show adv failed".
        NorroViaManager.JsonRpcCall("/c/showAdvResult", resultJson(type == CallBackType.failed ? 0 : 1, "show adv " + type, json));
    }

    /**
     * The shape of every answer to the game: code, msg, advId, and userData or "".
     */
    static JsonObject resultJson(int code, String msg, JsonObject json) {
        JsonObject result = new JsonObject();
        result.add("code", code);
        result.add("msg", msg);
        result.add("advId", ULTool.GetJsonVal(json, "advId", ""));
        result.add("userData", ULTool.GetJsonVal(json, "userData", ""));
        return result;
    }
}
