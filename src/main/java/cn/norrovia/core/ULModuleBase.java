/*
 * The contract every configured module fulfils. NorroViaManager calls onInitModule on each module
 * once, in list order, right after all of them are created.
 */
package cn.norrovia.core;

import com.eclipsesource.json.JsonObject;

/**
 * A module of the SDK, named in s_sdk_common_module_list and created and started by
 * NorroViaManager.
 */
public abstract class ULModuleBase {
    public abstract void onInitModule();

    public abstract void onDisposeModule();

    public abstract String onJsonAPI(String api);

    public abstract JsonObject onResultChannelInfo(JsonObject jsonObject);

    /**
     * Hears every message NorroViaManager.JsonRpcCall sends, as {"cmd": cmd, "data": data}.
     */
    public abstract String onJsonRpcCall(String jsonStr);
}
