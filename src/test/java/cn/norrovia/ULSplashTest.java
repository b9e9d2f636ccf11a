/*
 * Tests the splash ad activity inside the started game. The splash opened by the game's start is
 * first ended through its skip view. After that, each test builds fresh splashes with Robolectric
 * and follows them through ULSplashActivity.splashActivity, which is null once a splash is gone.
 * closeSplash waits until the splash is finishing, then takes it through pause, stop and destroy.
 */
package cn.norrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import cn.norrovia.core.ULSplashActivity;
import cn.norrovia.example.ExampleGameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class ULSplashTest extends GameTestBase {

    private static String text(int id) {
        // Reads from the splash held in the static field, not from a controller, so it works only
        // while exactly one splash is open.
        return ((TextView) ULSplashActivity.splashActivity.findViewById(id)).getText().toString();
    }

    /**
     * Skips the splash that the game's start opened and ends it as Android would.
     */
    private static void endStartSplash() throws Exception {
        startGame();
        // splash stays set only until this step has run once; setting it to null here makes later
        // calls skip the step.
        if (splash != null) {
            ULSplashActivity.splashActivity.findViewById(R.id.ul_native_skip_text).performClick();
            closeSplash(splash, 1000);
            splash = null;
        }
    }

    /**
     * A new splash; its ad is drawn while it is set up.
     */
    private static ActivityController<ULSplashActivity> openSplash() throws Exception {
        endStartSplash();
        return Robolectric.buildActivity(ULSplashActivity.class).setup();
    }

    private static void closeSplash(final ActivityController<ULSplashActivity> controller, long timeoutMillis) throws Exception {
        waitFor(timeoutMillis, () -> controller.get().isFinishing());
        // The next splash relies on this field having been cleared when the previous one finished.
        assertNull(ULSplashActivity.splashActivity);
        controller.pause().stop().destroy();
    }

    @Test
    public void splashAdIsDrawnAndCountsDownToItsRemoval() throws Exception {
        ActivityController<ULSplashActivity> controller = openSplash();
        assertEquals("oppo_native_splash", text(R.id.ul_native_title));
        assertEquals("哇!这个实在太棒啦!", text(R.id.ul_native_desc));
        // The countdown starts at 5s; waiting 7000 ms leaves room beyond those five seconds.
        assertEquals("5s", text(R.id.ul_native_time_text));
        TextView timeText = controller.get().findViewById(R.id.ul_native_time_text);
        closeSplash(controller, 7000);
        // timeText was taken before the close, because splashActivity is null afterwards.
        assertEquals("0s", timeText.getText().toString());
        statsRow("\"splash\",\"success\"", "splash_1", "\"oppo_n\"");
    }

    @Test
    public void skipOrClickRemovesTheSplashAtOnce() throws Exception {
        ActivityController<ULSplashActivity> controller = openSplash();
        ULSplashActivity.splashActivity.findViewById(R.id.ul_native_skip_text).performClick();
        // 900 ms is shorter than one countdown second, so the close must come from the click and
        // not from the timer.
        closeSplash(controller, 900);

        controller = Robolectric.buildActivity(ULSplashActivity.class).setup();
        // A click on the ad layout also closes the splash at once, and it reports the click.
        ULSplashActivity.splashActivity.findViewById(R.id.ul_native_layout).performClick();
        closeSplash(controller, 900);
        assertTrue(ShadowLog.getLogsForTag("NativeAd").toString().contains("onAdClick oppo_native_splash"));
        statsRow("\"splash\",\"clicked\"", "splash_1");
    }

    @Test
    public void splashRequestUnansweredFor3sMovesOnAndRemovesTheSplash() throws Exception {
        endStartSplash();
        ExampleGameActivity.heard.clear();
        ShadowLog.clear();
        // create only, without start or resume, so the test can step the main looper one task at a
        // time.
        ActivityController<ULSplashActivity> controller = Robolectric.buildActivity(ULSplashActivity.class).create();
        // Runs the module's request, but not the stand-in's answer that it queues.
        while (!ShadowLog.getLogsForTag("ULOppoNativeAdv").toString().contains("startSplashRequestTimer")) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The main looper stays still, so the answer cannot come before the 3 s timer fires.
        for (int i = 0; i < 500 && !heard("/c/showAdvResult", "show adv failed", "splash_1"); i++) {
            Thread.sleep(20);
        }
        assertTrue(heard("/c/showAdvResult", "show adv failed", "splash_1"));
        // Running the queued work now lets the splash finish and remove its views.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        assertNull(controller.get().findViewById(R.id.ul_native_title));
        // The row is matched by its exact reason text.
        statsRow("\"splash\",\"failed\",\"request time is too lang\"", "splash_1");
    }
}
