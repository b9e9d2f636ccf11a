/*
 * The activity registers a recording listener for each SDK message before calling
 * NorroViaManager.onCreate, so messages sent while the SDK starts are captured too. It then
 * forwards resume and pause to NorroViaManager. heard is a static copy-on-write list, so tests can
 * iterate it while messages are being added.
 */
package cn.norrovia.example;

import android.app.Activity;
import android.os.Bundle;

import cn.norrovia.core.NorroViaManager;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A game's activity as a game using Back end writes it: it starts the SDK, hands it the resume and
 * pause, and hears the SDK's messages. The game asks for an ad with
 * ULEventDispatcher.getInstance().dispatchEventWith("/c/showAdv", Json.parse("{\"advId\":\"video_1\"}")).
 */
public class ExampleGameActivity extends Activity {
    /**
     * The commands the game listens for; any other message from the SDK is not recorded in heard.
     */
    public static final String[] SDK_MESSAGES = {"/c/showAdvResult", "/c/showNativeAdvResult", "/c/clickAdvResult",
            "/c/clickNativeAdvResult", "/c/closeNativeAdvResult", "/c/pauseSound", "/c/resumeSound"};
    /**
     * Each message heard, as "cmd data".
     */
    public static final List<String> heard = new CopyOnWriteArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (String cmd : SDK_MESSAGES) {
            ULEventDispatcher.getInstance().addEventListener(cmd, 0, new ULEvent.EventCallBack() {
                @Override
                public void callEvent(ULEvent event) {
                    System.out.println("game hears " + event.type + " " + event.data);
                    // event.data is appended through its toString, so JSON data appears as compact
                    // JSON text, which is the form the tests compare against.
                    heard.add(event.type + " " + event.data);
                }
            });
        }
        NorroViaManager.onCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NorroViaManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NorroViaManager.onPause();
    }
}
