/*
 * Builds the SDK's modules from the config, forwards the game activity's resume and pause to them,
 * and sends every message both to the modules and to the game. onCreate must run first: it stores
 * the activity that ULConfig reads assets through. It also registers the ad router and fills the
 * shared moduleList, whose order other classes depend on.
 */
package cn.norrovia.core;

import android.app.Activity;
import android.content.Intent;

import cn.norrovia.core.myinterface.ULILifeCycle;
import cn.norrovia.events.ULEventDispatcher;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's entry: the game activity starts it, and its messages to the game pass through here.
 */
public class NorroViaManager {
    private static final String TAG = "NorroViaManager";

    private static Activity gameActivity = null;
    /**
     * Package-visible and shared: ULModuleBaseAdv offers ad requests in this order, and
     * ULSplashActivity forwards its life cycle to these modules.
     */
    static final List<ULModuleBase> moduleList = new ArrayList<>();

    /**
     * Creates the modules of s_sdk_common_module_list in their order, starts them, and opens the
     * splash.
     */
    public static void onCreate(Activity activity) {
        // Must be set before the config is read below, because ULConfig opens ul_config.json
        // through this activity.
        gameActivity = activity;
        // Registered before any module's initModuleAdv, so at priority -1 the router's listeners
        // run ahead of any listener a module adds.
        ULModuleBaseAdv.initAdvRouter();
        for (JsonValue className : ULConfig.getConfigJsonObject().get("s_sdk_common_module_list").asArray()) {
            try {
                // Each entry needs a public no-argument constructor and must be a ULModuleBase. A
                // class that is missing, fails to construct or has the wrong type is logged and
                // skipped, and the rest are still created.
                moduleList.add((ULModuleBase) Class.forName(className.asString()).getDeclaredConstructor().newInstance());
            } catch (Exception e) {
                ULLog.e(TAG, "module cannot be created: " + className + " " + e);
            }
        }
        for (ULModuleBase module : moduleList) {
            module.onInitModule();
            if (module instanceof ULModuleBaseAdv) {
                ((ULModuleBaseAdv) module).initModuleAdv();
            }
        }
        // Started last, once the router and the modules' listeners are in place for the splash ad
        // it asks for.
        activity.startActivity(new Intent(activity, ULSplashActivity.class));
    }

    public static void onResume() {
        for (ULModuleBase module : moduleList) {
            if (module instanceof ULILifeCycle) {
                ((ULILifeCycle) module).onResume();
            }
        }
    }

    public static void onPause() {
        for (ULModuleBase module : moduleList) {
            if (module instanceof ULILifeCycle) {
                ((ULILifeCycle) module).onPause();
            }
        }
    }

    public static Activity getGameActivity() {
        return gameActivity;
    }

    /**
     * Hands {"cmd": cmd, "data": data} to every module, then sends cmd with data to the game.
     */
    public static void JsonRpcCall(String cmd, JsonValue data) {
        JsonObject json = new JsonObject();
        json.add("cmd", cmd);
        json.add("data", data);
        for (ULModuleBase module : moduleList) {
            // The return value is ignored; modules only hear the message.
            module.onJsonRpcCall(json.toString());
        }
        ULEventDispatcher.getInstance().dispatchEventWith(cmd, data);
    }
}
