/*
 * Registers a listener that forwards stats rows to the server, and posts them from a new thread
 * each time so the caller does not wait on the network. The body pairs the device user id with the
 * rows as a JSON array. The URL is read from the config on every post. Any failure, from the data
 * to the connection, is logged and those rows are dropped.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.core.NorroViaManager;
import cn.norrovia.core.ULConfig;
import cn.norrovia.core.ULLog;
import cn.norrovia.core.ULModuleBase;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULGetDeviceId;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the ad stats rows, from "eventULAccountTask" events and from postData, to the stats
 * server at s_sdk_common_account_task_url.
 */
public class ULAccountTask extends ULModuleBase {
    private final static String TAG = "ULAccountTask";

    @Override
    public void onInitModule() {
        ULEventDispatcher.getInstance().addEventListener("eventULAccountTask", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                // The event's data must be a String array; any other data makes this cast throw on
                // the dispatching thread.
                postData((String[]) event.data);
            }
        });
    }

    /**
     * POSTs {"userId": the device user id, "data": [row...]} off the main thread.
     */
    public static void postData(final String[] data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonArray dataArray = new JsonArray();
                    // A null array throws here, inside the try, so the error is logged and the
                    // thread ends normally.
                    for (String value : data) {
                        dataArray.add(value);
                    }
                    JsonObject body = new JsonObject();
                    body.add("userId", ULGetDeviceId.getUserId(NorroViaManager.getGameActivity()));
                    body.add("data", dataArray);
                    // Read on every post, so ULConfig must be readable, which needs the game
                    // activity to be set.
                    String url = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "s_sdk_common_account_task_url", "");
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    // Reading the response code completes the request and waits for the server's
                    // answer; the body is logged with it.
                    ULLog.d(TAG, "postData " + connection.getResponseCode() + " " + body);
                    connection.disconnect();
                } catch (Exception e) {
                    ULLog.e(TAG, "postData failed: " + e);
                }
            }
        }).start();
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
}
