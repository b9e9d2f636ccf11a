/*
 * Forwards game analytics and payment records to the Umeng SDKs. onInitModule registers a listener
 * for "/c/megadataServer" events, then initializes UMGameAgent and UMConfigure with the app key
 * and channel from ULConfig. Each event carries a JSON array whose first element names the API;
 * the listener copies the elements into a string array and routes it to a handler that reads fixed
 * positions. Level start and completion share static state so that a result is sent only for a
 * started level. JSON-RPC "/c/payResult" commands become an exchange record plus a custom event,
 * and resume/pause are forwarded to both agents.
 */
package cn.norrovia.module.sdk;

import android.content.Intent;
import android.content.res.Configuration;

import java.util.Arrays;

import cn.norrovia.core.ULConfig;
import cn.norrovia.core.ULLog;
import cn.norrovia.core.ULModuleBase;
import cn.norrovia.core.NorroViaManager;
import cn.norrovia.core.myinterface.ULILifeCycle;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;

public class ULUmeng extends ULModuleBase implements ULILifeCycle {
    private final static String TAG = "ULUmeng";

    private void addListener() {
        ULEventDispatcher.getInstance().addEventListener("/c/megadataServer", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                JsonArray json = ((JsonValue) event.data).asArray();
                // Strip the surrounding quotes of each JSON string value
                String api = json.get(0).toString().substring(1, json.get(0).toString().length() - 1);
                // For ["gameCoinAdd","5","12","gold"] the result is {gameCoinAdd, 5, 12, gold};
                // index 0 repeats the API name, so handler arguments start at index 1.
                String[] jsonStr = new String[json.size()];
                for (int i = 0; i < json.size(); i++) {
                    try {
                        jsonStr[i] = json.get(i).toString().substring(1, json.get(i).toString().length() - 1);
                    } catch (Exception e) {
                        jsonStr[i] = json.get(i).toString();
                    }
                }
                // Each name is compared separately; an unknown API name reaches no handler and is
                // ignored.
                if ("gameLevelStart".equals(api)) {
                    gameLevelStart(jsonStr);
                }
                if ("gameLevelComplete".equals(api)) {
                    gameLevelComplete(jsonStr);
                }
                if ("gameCoinAdd".equals(api)) {
                    gameCoinAdd(jsonStr);
                }
                if ("gameCoinLost".equals(api)) {
                    gameCoinLost(jsonStr);
                }
                if ("itemBuy".equals(api)) {
                    itemBuy(jsonStr);
                }
                if ("itemConsume".equals(api)) {
                    itemConsume(jsonStr);
                }
                if ("commonEvent".equals(api)) {
                    commonEvent(jsonStr);
                }
            }
        });
    }

    private void commonEvent(String[] s) {
        // Index 1 is used as the Umeng custom event id.
        String str = s[1];
        MobclickAgent.onEvent(NorroViaManager.getGameActivity(), str);
    }

    private void gameCoinAdd(String[] s) {
        String name = s[3];
        String count = s[1];
        String itemId = s[2];
        ULLog.d(TAG, "gameCoinAdd --->" + Arrays.toString(s));
        // With the array above this records a bonus named "gold/5" for item 12; Integer.valueOf
        // throws on non-numeric text and the listener does not catch it.
        UMGameAgent.bonus(name + "/" + count, 1, Integer.valueOf(itemId), 1);
    }

    private void gameCoinLost(String[] s) {
        String name = s[3];
        String count = s[1];
        String itemId = s[2];
        ULLog.d(TAG, "gameCoinLost --->" + Arrays.toString(s));
        UMGameAgent.use(name + "/" + count, 1, Integer.valueOf(itemId));
    }

    /**
     * Static, so the level state is shared by every instance of this module.
     */
    private static String lastLevelId = "";

    /**
     * Set by gameLevelStart and cleared by a reported completion, which stops a second result for
     * the same level.
     */
    private static boolean isPlaying = false;

    private void gameLevelComplete(String[] s) {
        String levelId = s[1];
        String result = s[2];
        // Result "1" finishes the level, "0" fails it; any other value, or no started level, sends
        // nothing and leaves isPlaying unchanged.
        if ("1".equals(result) && isPlaying) {
            UMGameAgent.finishLevel(levelId);
            isPlaying = false;
        } else if ("0".equals(result) && isPlaying) {
            UMGameAgent.failLevel(levelId);
            isPlaying = false;
        }
    }

    private void gameLevelStart(String[] s) {
        lastLevelId = s[1];
        isPlaying = true;
        UMGameAgent.startLevel(lastLevelId);
    }

    private void itemBuy(String[] s) {
        String itemId = s[1];
        String itemType = s[3];
        String count = s[2];
        ULLog.d(TAG, "itemBuy --->" + Arrays.toString(s));
        // The count must parse as an int; the purchase is recorded with a price of 0.0.
        UMGameAgent.buy(itemId, Integer.valueOf(count), 0.0);
    }

    /**
     * Reads five positions, so the event array needs at least five elements or indexing throws.
     */
    private void itemConsume(String[] s) {
        String itemId = s[1];
        String count = s[2];
        String itemType = s[3];
        String count1 = s[4];
        ULLog.d(TAG, "itemConsume --->" + Arrays.toString(s));
        UMGameAgent.use(itemId, Integer.valueOf(count1), Integer.valueOf(count1));
    }

    @Override
    public void onInitModule() {
        ULLog.i(TAG, "onInitModule");
        addListener();
        // Sets the session continuation time to 40 seconds (40 * 1000 ms).
        MobclickAgent.setSessionContinueMillis(40 * 1000);
        UMGameAgent.init(NorroViaManager.getGameActivity());

        UMConfigure.setLogEnabled(false);
        // App key and channel fall back to empty strings when missing from the config.
        UMConfigure.init(NorroViaManager.getGameActivity(), ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "u_sdk_umeng_app_key", ""),
                ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "u_sdk_umeng_channel", ""), UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setScenarioType(NorroViaManager.getGameActivity(), MobclickAgent.EScenarioType.E_DUM_GAME);
    }

    @Override
    public void onDisposeModule() {

    }

    @Override
    public String onJsonRpcCall(String jsonStr) {
        JsonObject json = JsonObject.readFrom(jsonStr);
        JsonValue cmd = json.get("cmd");
        // A non-string cmd is compared by its JSON text, so it will not match "/c/payResult".
        String comm = cmd.isString() ? cmd.asString() : cmd.toString();
        JsonValue param = json.get("data");
        if (comm.equals("/c/payResult")) {
            userPaySuccess(param);
        }
        // Returns null for every command, including the handled one.
        return null;
    }

    private void userPaySuccess(JsonValue param) {
        try {
            ULLog.d(TAG, "userPaySuccess --->" + param.toString());
            JsonObject data = param.asObject();
            int resultCode = ULTool.GetJsonValInt(data, "code", -1);
            ULLog.d(TAG, "userPaySuccess --->resultCode" + String.valueOf(resultCode));
            JsonObject payData = ULTool.GetJsonValObject(data, "payData", null);
            // payId selects the entry inside the config's base pay info object that supplies
            // product name and price.
            String payId = ULTool.GetJsonVal(payData, "payId", "0");
            String basePayInfoKey = "s_sdk_common_base_pay_info";

            JsonObject config = ULConfig.getConfigJsonObject();
            JsonObject payInfo = ULTool.GetJsonValObject(config, basePayInfoKey, null);
            payInfo = ULTool.GetJsonValObject(payInfo, payId, null);
            String nameStr = ULTool.GetJsonVal(payInfo, "proName", "示例游戏道具");
            String costStr = ULTool.GetJsonVal(payInfo, "price", "0");
            // Price is configured in cents
            double cost = Double.valueOf(costStr) * 0.01;
            String orderId = ULTool.createOrderNo(NorroViaManager.getGameActivity());
            ULLog.d(TAG, "userPaySuccess --->orderId--->" + orderId);
            ULLog.d(TAG, "userPaySuccess --->goodsName--->" + nameStr);
            ULLog.d(TAG, "userPaySuccess --->payAmount--->" + String.valueOf(cost));
            // For a configured price "600" the cost is 6.0, passed as both amount arguments
            // together with a freshly generated order number.
            UMGameAgent.exchange(cost, "", cost, 5, orderId);
            MobclickAgent.onEvent(NorroViaManager.getGameActivity(), nameStr + "购买成功");
        } catch (Exception e) {
            ULLog.e(TAG, "up log fail");
        }
    }

    @Override
    public String onJsonAPI(String api) {
        // Returns "OK" for any api string without inspecting it.
        return "OK";
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject jsonObject) {
        return null;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        MobclickAgent.onResume(NorroViaManager.getGameActivity());
        UMGameAgent.onResume(NorroViaManager.getGameActivity());
    }

    @Override
    public void onPause() {
        MobclickAgent.onPause(NorroViaManager.getGameActivity());
        UMGameAgent.onPause(NorroViaManager.getGameActivity());
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onAttachedToWindow() {
    }
}
