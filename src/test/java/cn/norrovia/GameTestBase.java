/*
 * Shared setup for the game-level tests. It starts the example game under Robolectric once per JVM
 * and keeps its controllers and the stats server in static fields. Helpers send commands through
 * the event dispatcher, pump the main looper until a condition holds, and search the game's heard
 * messages or the server's posts. Tests call startGame first; the other helpers read the state it
 * fills.
 */
package cn.norrovia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.norrovia.core.ULConfig;
import cn.norrovia.core.ULSplashActivity;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.example.ExampleGameActivity;

import com.eclipsesource.json.Json;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import statsserver.StatsServer;

/**
 * Each test class runs in a JVM of its own (surefire's reuseForks=false): the example game starts
 * once in it, as Android would start it, with the splash that the SDK opens and the stats server
 * stand-in on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    /**
     * Null until startGame runs; the null check there makes later calls reuse the same game.
     */
    protected static ActivityController<ExampleGameActivity> game = null;
    /**
     * Holds the splash opened by the game's start; ULSplashTest sets it to null once it has ended
     * that splash.
     */
    protected static ActivityController<ULSplashActivity> splash = null;
    protected static StatsServer stats = null;

    protected static ExampleGameActivity startGame() throws Exception {
        if (game == null) {
            // Port 0 is passed; the URL the server then reports is written into the config two
            // lines below.
            stats = new StatsServer(0);
            game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
            // Overwrites the config entry in place, so the SDK's account task posts go to this
            // server.
            ULConfig.getConfigJsonObject().set("s_sdk_common_account_task_url", stats.getUrl());
            // Robolectric only records the splash intent that the game's start issued, so the test
            // takes it and builds the splash itself.
            Intent splashIntent = shadowOf(game.get()).getNextStartedActivity();
            splash = Robolectric.buildActivity(ULSplashActivity.class, splashIntent).setup();
        }
        return game.get();
    }

    protected static boolean send(String cmd, String json) {
        // The JSON text is parsed first, so listeners get a JsonValue. The return value is the
        // dispatcher's, which is true when a listener stopped the event.
        return ULEventDispatcher.getInstance().dispatchEventWith(cmd, Json.parse(json));
    }

    /**
     * Runs the main looper until the condition holds, failing after timeoutMillis.
     */
    protected static void waitFor(long timeoutMillis, Callable<Boolean> condition) throws Exception {
        // The deadline is kept in nanoseconds, e.g. 3000 ms lies 3,000,000,000 ns past now.
        long end = System.nanoTime() + timeoutMillis * 1000000L;
        while (!condition.call()) {
            if (System.nanoTime() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            // Runs the work posted to the main looper, so SDK callbacks queued there can make the
            // condition true; without it the condition could never change.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Whether the game heard cmd with data holding each of the texts.
     */
    protected static boolean heard(String cmd, String... texts) {
        // The trailing space makes the command match exactly, so "/c/showAdvResult " does not also
        // match "/c/showAdvResultX".
        return find(ExampleGameActivity.heard, cmd + " ", texts) != null;
    }

    /**
     * Waits for the stats server to get a row holding each of the texts, and returns its body.
     */
    protected static String statsRow(final String... texts) throws Exception {
        waitFor(3000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(stats.posts, "", texts) != null;
            }
        });
        // Searches again to return the row; the wait has already proved that one exists.
        return find(stats.posts, "", texts);
    }

    private static String find(Iterable<String> messages, String prefix, String... texts) {
        for (String message : messages) {
            // Every text must occur somewhere in the message. With the empty prefix used for stats
            // rows, only the texts count, and the first match in list order is returned.
            boolean found = message.startsWith(prefix);
            for (String text : texts) {
                found = found && message.contains(text);
            }
            if (found) {
                return message;
            }
        }
        return null;
    }
}
