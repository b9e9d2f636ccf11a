/*
 * A walk-through run of the game. It waits up to 7 s for the start splash to go away, then asks
 * for the rewarded video and the banner without waiting in between. It ends once the banner has
 * been shown and a banner success row has reached the stats server.
 */
package cn.norrovia.example;

import cn.norrovia.GameTestBase;
import cn.norrovia.core.ULSplashActivity;

import org.junit.Test;

/**
 * The start (README): Android, here Robolectric, launches the example game; the SDK starts its
 * modules and shows the splash ad, then the game asks for the rewarded video and the banner. Each
 * message the SDK sends the game is printed, and so is each row the stats server stand-in gets.
 * Not part of the default test run.
 */
public class ExampleGameRun extends GameTestBase {
    @Test
    public void run() throws Exception {
        startGame();
        waitFor(7000, () -> ULSplashActivity.splashActivity == null);
        // The userData text is echoed back in the video's results.
        send("/c/showAdv", "{\"advId\":\"video_1\",\"userData\":\"level 3 reward\"}");
        send("/c/showAdv", "{\"advId\":\"banner_1\"}");
        waitFor(3000, () -> heard("/c/showAdvResult", "show adv show", "banner_1"));
        statsRow("\"banner\",\"success\"");
    }
}
