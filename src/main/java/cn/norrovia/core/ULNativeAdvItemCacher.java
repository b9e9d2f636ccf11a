/*
 * Asks an ad SDK's provider for a native ad item per group and hands the result to the caller's
 * CacheCallback. A successful load is also stored under its group, replacing any earlier item,
 * until pollUsingItem takes it out. Failures store nothing.
 */
package cn.norrovia.core;

import android.app.Activity;

import cn.norrovia.core.myinterface.ULINativeAdvItemCallback;
import cn.norrovia.core.myinterface.ULINativeAdvItemProvider;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

import java.util.HashMap;

/**
 * Loads native ad items of one ad SDK by the ad's group, and keeps the last loaded item of each
 * group as the one in use until it is polled.
 */
public class ULNativeAdvItemCacher {
    private final JsonObject parameterList;
    private final ULINativeAdvItemProvider advItemProvider;
    private final HashMap<String, Object> usingItemMap = new HashMap<>();
    /**
     * Null until setActivity is called, and passed to the provider as it stands.
     */
    private Activity activity = null;

    public interface CacheCallback {
        void onGetAdItem(JsonObject advIdObject, Object advItemCallbackObj);

        void onGetAdItemFailed(JsonObject advIdObject, Object advItemCallbackObj, Object errorObj);
    }

    /**
     * parameterList maps a group id to the ad SDK's position id.
     */
    public ULNativeAdvItemCacher(JsonObject baseInfo, JsonObject parameterList, ULINativeAdvItemProvider advItemProvider) {
        this.parameterList = parameterList;
        this.advItemProvider = advItemProvider;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void getAdvItem(final String groupId, final JsonObject json, final CacheCallback callback) {
        // The group id picks the position id, which the provider receives in its advId parameter.
        String posId = ULTool.GetJsonVal(parameterList, groupId, "");
        advItemProvider.getItem(activity, posId, new ULINativeAdvItemCallback() {
            @Override
            public void onAdvItemLoaded(Object adData) {
                // Stored before the callback runs, so the callback can already poll it.
                usingItemMap.put(groupId, adData);
                callback.onGetAdItem(json, adData);
            }

            @Override
            public void onAdvItemFailed(Object error) {
                // No item is passed on failure, and any item already stored for the group stays.
                callback.onGetAdItemFailed(json, null, error);
            }
        }).loadAd();
    }

    /**
     * Takes the group's item in use out; null when there is none.
     */
    public Object pollUsingItem(String groupId) {
        // A second poll for the same group returns null until another load succeeds.
        return usingItemMap.remove(groupId);
    }
}
