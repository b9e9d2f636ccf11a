/*
 * Drives the ad flows end to end inside the started game. Each test sends a "/c/..." command as
 * the game would, waits for the SDK's answers in ExampleGameActivity.heard, and checks the rows
 * the stats server received. Several tests blank a group name in a config parameter list to force
 * a load failure. They restore it in finally, because every test in this JVM shares the same
 * config object.
 */
package cn.norrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.norrovia.core.ULConfig;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.example.ExampleGameActivity;
import cn.norrovia.module.sdk.ULAccountTask;
import cn.norrovia.utils.ULGetDeviceId;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The ad jobs, from the game's commands through the router, the modules and Oppo's stand-in.
 */
public class ULOppoAdvTest extends GameTestBase {

    /**
     * The game starts only for the first test. Clearing heard keeps messages from earlier tests
     * from matching this test's checks.
     */
    @Before
    public void start() throws Exception {
        startGame();
        ExampleGameActivity.heard.clear();
    }

    private static JsonObject parameterList(String key) {
        // Tests change ad behaviour by setting values on this object, which is why each change is
        // undone in a finally.
        return ULConfig.getConfigJsonObject().get(key).asObject();
    }

    @Test
    public void rewardedVideoPlaysThroughWithCallbacksSoundAndStats() throws Exception {
        assertTrue(send("/c/showAdv", "{\"advId\":\"video_1\",\"userData\":\"u1\"}"));
        // Waiting for a count rather than a particular message lets the full sequence be compared
        // in one assertion.
        waitFor(3000, () -> ExampleGameActivity.heard.size() >= 6);
        String result = "{\"code\":1,\"msg\":\"show adv %s\",\"advId\":\"video_1\",\"userData\":\"u1\"}";
        // The expected list has "/c/resumeSound" twice: once before the close result and once
        // after it.
        assertEquals(Arrays.asList(
                "/c/showAdvResult " + String.format(result, "ready"),
                "/c/showAdvResult " + String.format(result, "show"),
                "/c/pauseSound {}",
                "/c/resumeSound {}",
                "/c/showAdvResult " + String.format(result, "close"),
                "/c/resumeSound {}"), ExampleGameActivity.heard);
        // Each row is awaited separately, since posts can reach the server after the game's
        // messages.
        statsRow("\"video\",\"playStart\"", "video_1");
        statsRow("\"video\",\"playCompletion\"", "video_1");
        statsRow("\"video\",\"success\"", "video_1");
    }

    @Test
    public void videoThatFailsToLoadFallsToTheNextSourceAndThenFails() throws Exception {
        // An empty group name, which the failure row reports as an empty posId, makes every video
        // load fail.
        parameterList("o_sdk_adv_oppo_video_parameter_list").set("video_group", "");
        try {
            assertTrue(send("/c/showAdv", "{\"advId\":\"video_1\"}"));
            waitFor(3000, () -> heard("/c/showAdvResult", "\"code\":0,\"msg\":\"show adv failed\"", "video_1"));
            // Since no "ready" result was ever sent, the failure came during loading, before any
            // show.
            assertFalse(heard("/c/showAdvResult", "show adv ready"));
            statsRow("\"video\",\"failed\",\"no ad for an empty posId\"", "video_1");
        } finally {
            parameterList("o_sdk_adv_oppo_video_parameter_list").set("video_group", "oppo_video");
        }
    }

    @Test
    public void routerOffersRequestsInModuleOrderSkippingDisabledTypes() throws Exception {
        final List<String> offers = new ArrayList<>();
        for (String event : new String[]{"eventShowOppoNativeInterAdv", "eventShowOppoInterAdv",
                "eventShowOppoNativeVideoAdv", "eventShowOppoVideoAdv"}) {
            // Extra listeners on the module events record each one that is dispatched, in order of
            // dispatch.
            ULEventDispatcher.getInstance().addEventListener(event, 0, new ULEvent.EventCallBack() {
                @Override
                public void callEvent(ULEvent event) {
                    offers.add(event.type);
                }
            });
        }
        // With the native interstitial group blank, the native module cannot serve interstitial_1,
        // so the request goes on to eventShowOppoInterAdv, which then reports ready.
        parameterList("o_sdk_adv_oppo_native_parameter_list").set("interstitial_group", "");
        try {
            send("/c/showAdv", "{\"advId\":\"interstitial_1\"}");
            waitFor(3000, () -> heard("/c/showAdvResult", "show adv ready", "interstitial_1"));
            // The native module's failed try still answers the game, with code 0.
            assertTrue(heard("/c/showNativeAdvResult", "\"code\":0", "interstitial_1"));
            send("/c/showAdv", "{\"advId\":\"video_1\"}");
            waitFor(3000, () -> heard("/c/showAdvResult", "show adv ready", "video_1"));
            // eventShowOppoNativeVideoAdv never appears, so video_1's request skips that type and
            // goes straight to eventShowOppoVideoAdv.
            assertEquals(Arrays.asList("eventShowOppoNativeInterAdv", "eventShowOppoInterAdv", "eventShowOppoVideoAdv"), offers);
        } finally {
            parameterList("o_sdk_adv_oppo_native_parameter_list").set("interstitial_group", "oppo_native_interstitial");
        }

        // An advId the config does not know gets false from the dispatch, and a failed result that
        // echoes its userData.
        assertFalse(send("/c/showAdv", "{\"advId\":\"unknown\",\"userData\":\"u2\"}"));
        assertTrue(heard("/c/showAdvResult", "{\"code\":0,\"msg\":\"show adv failed\",\"advId\":\"unknown\",\"userData\":\"u2\"}"));
    }

    @Test
    public void nativeAdsReachTheGameAndReportTheirExposure() throws Exception {
        // The same flow runs for three native types. heard is cleared at the end of each pass, so
        // get(0) below reads the first message of this pass.
        for (String type : new String[]{"banner", "interstitial", "embedded"}) {
            final String advId = type + "_1";
            assertTrue(send("/c/showAdv", "{\"advId\":\"" + advId + "\"}"));
            waitFor(3000, () -> heard("/c/showAdvResult", "show adv show", advId));
            String posId = "oppo_native_" + type;
            // Cuts off the command and the space after it, leaving the JSON data of the native
            // result, which is expected to be the first message heard.
            JsonObject nativeData = Json.parse(ExampleGameActivity.heard.get(0).substring("/c/showNativeAdvResult ".length()))
                    .asObject().get("nativeData").asObject();
            // Compared as parsed JSON, so whitespace does not matter; the image url and the title
            // are both built from the posId.
            assertEquals(Json.parse("{\"fileMode\":\"img\",\"url\":\"file:///oppo/" + posId + "/img.png\",\"title\":\"" + posId
                    + "\",\"desc\":\"哇!这个实在太棒啦!\",\"targetTitle\":\"查看详情\"}"), nativeData);
            assertTrue(heard("/c/showNativeAdvResult", "\"code\":1", advId));
            // ShadowLog holds the "NativeAd" tag's log, whose "onAdShow" line shows the exposure
            // was reported for this posId.
            assertTrue(ShadowLog.getLogsForTag("NativeAd").toString().contains("onAdShow " + posId));
            statsRow("\"" + type + "\",\"success\"", advId, "\"oppo_n\"");
            ExampleGameActivity.heard.clear();
        }
    }

    @Test
    public void nativeAdThatFailsToLoadSendsTheFailedResultAndMovesOn() throws Exception {
        parameterList("o_sdk_adv_oppo_native_parameter_list").set("banner_group", "");
        try {
            send("/c/showAdv", "{\"advId\":\"banner_1\"}");
            waitFor(3000, () -> heard("/c/showAdvResult", "show adv failed", "banner_1"));
            // A failed native result still carries nativeData, with every field an empty string.
            assertTrue(heard("/c/showNativeAdvResult", "\"code\":0", "banner_1",
                    "\"nativeData\":{\"url\":\"\",\"title\":\"\",\"desc\":\"\",\"targetTitle\":\"\"}"));
            statsRow("\"banner\",\"failed\",\"no ad for an empty posId\"", "banner_1");
        } finally {
            parameterList("o_sdk_adv_oppo_native_parameter_list").set("banner_group", "oppo_native_banner");
        }
    }

    @Test
    public void clickingTheShownNativeAdClicksItOnce() throws Exception {
        // The tag "t1" is sent here so the test can look for it later in the click row.
        send("/c/showAdv", "{\"advId\":\"banner_1\",\"tag\":\"t1\"}");
        waitFor(3000, () -> heard("/c/showAdvResult", "show adv show", "banner_1"));
        send("/c/clickNativeAdv", "{\"advId\":\"banner_1\",\"userData\":\"u3\"}");
        waitFor(3000, () -> heard("/c/clickNativeAdvResult", "banner_1"));
        // The echoed userData is the one sent with the click, not with the show.
        assertTrue(heard("/c/clickAdvResult", "{\"code\":1,\"msg\":\"show adv clicked\",\"advId\":\"banner_1\",\"userData\":\"u3\"}"));
        assertTrue(heard("/c/clickNativeAdvResult", "\"code\":1", "banner_1", "u3"));
        assertTrue(ShadowLog.getLogsForTag("NativeAd").toString().contains("onAdClick oppo_native_banner"));
        statsRow("\"banner\",\"clicked\"", "banner_1", "\"t1\"", "\"oppo_n\"");

        // A second click on the same ad gets code 0, no "/c/clickAdvResult" and a "clickfailed"
        // row, so a shown native ad counts only one click.
        ExampleGameActivity.heard.clear();
        send("/c/clickNativeAdv", "{\"advId\":\"banner_1\"}");
        waitFor(3000, () -> heard("/c/clickNativeAdvResult", "\"code\":0", "banner_1"));
        assertFalse(heard("/c/clickAdvResult"));
        statsRow("\"banner\",\"clickfailed\"", "banner_1");
    }

    @Test
    public void closingANativeAdIsAnswered() throws Exception {
        // No embedded ad was shown first, yet the close is still answered with success and a close
        // showAdvResult.
        send("/c/closeNativeAdv", "{\"advId\":\"embedded_1\",\"userData\":\"u4\"}");
        waitFor(3000, () -> heard("/c/showAdvResult", "show adv close", "embedded_1", "u4"));
        assertTrue(heard("/c/closeNativeAdvResult", "{\"code\":1,\"msg\":\"close native adv success\",\"advId\":\"embedded_1\",\"userData\":\"u4\"}"));
    }

    @Test
    public void statsRowsReachTheStatsServerWithTheUserId() throws Exception {
        // Every row is expected to begin with a JSON object whose first field is the device user
        // id.
        String userId = "{\"userId\":\"" + ULGetDeviceId.getUserId(game.get()) + "\"";
        // Rows can be sent through the "eventULAccountTask" event or by calling
        // ULAccountTask.postData directly; both must reach the server with the same prefix.
        ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", new String[]{"3", "test", "event row"});
        ULAccountTask.postData(new String[]{"3", "test", "posted row"});
        assertTrue(statsRow("event row").startsWith(userId));
        assertTrue(statsRow("posted row").startsWith(userId));
    }
}
