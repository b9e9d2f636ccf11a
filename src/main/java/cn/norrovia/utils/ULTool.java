/*
 * Reads typed values out of minimal-json objects with a fallback default, so callers need not
 * check for a null object or a missing key first. getCopOrConfigObject applies the same object
 * lookup to the SDK's config object. createOrderNo builds an order number as the lowercase MD5 of
 * the device user id joined with the current time in milliseconds.
 */
package cn.norrovia.utils;

import android.app.Activity;

import cn.norrovia.core.ULConfig;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

public class ULTool {

    /**
     * Folds the null-object case into the missing-key case, so each getter needs a single null
     * check.
     */
    private static JsonValue getJsonValue(JsonObject json, String key) {
        return json == null ? null : json.get(key);
    }

    /**
     * A string value as it is, any other value as its JSON text; a null object or a missing key
     * gives the default.
     */
    public static String GetJsonVal(JsonObject json, String key, String defaultValue) {
        JsonValue value = getJsonValue(json, key);
        if (value == null) {
            return defaultValue;
        }
        return value.isString() ? value.asString() : value.toString();
    }

    public static int GetJsonValInt(JsonObject json, String key, int defaultValue) {
        JsonValue value = getJsonValue(json, key);
        // Only a null object or an absent key gives the default; a value that is present goes
        // through asInt as it is.
        return value == null ? defaultValue : value.asInt();
    }

    public static boolean GetJsonValBoolean(JsonObject json, String key, boolean defaultValue) {
        JsonValue value = getJsonValue(json, key);
        return value == null ? defaultValue : value.asBoolean();
    }

    public static JsonObject GetJsonValObject(JsonObject json, String key, JsonObject defaultValue) {
        JsonValue value = getJsonValue(json, key);
        // Unlike the scalar getters, a present value of the wrong type also gives the default,
        // e.g. a key holding a string returns defaultValue.
        return value == null || !value.isObject() ? defaultValue : value.asObject();
    }

    /**
     * The project has no online parameters, so the value comes from the config.
     */
    public static JsonObject getCopOrConfigObject(String key, JsonObject defaultValue) {
        return GetJsonValObject(ULConfig.getConfigJsonObject(), key, defaultValue);
    }

    public static String[] getStrArray(String... strings) {
        return strings;
    }

    public static String createOrderNo(Activity activity) {
        // The false flag asks for lowercase hex, which is the 32-character [0-9a-f] form
        // ULUmengTest checks for.
        return ULGetDeviceId.getMD5(ULGetDeviceId.getUserId(activity) + System.currentTimeMillis(), false);
    }
}
