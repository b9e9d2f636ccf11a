/*
 * Checks that game events sent as "/c/megadataServer" arrays, and pay results, reach Umeng's
 * static API with the expected arguments. The mocks are opened after the game has started, so only
 * these calls are recorded.
 */
package cn.norrovia;

import static org.mockito.AdditionalMatchers.eq;
import static org.mockito.ArgumentMatchers.anyDouble;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;

import android.app.Activity;

import cn.norrovia.core.NorroViaManager;

import com.eclipsesource.json.Json;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import org.junit.Test;
import org.mockito.MockedStatic;

public class ULUmengTest extends GameTestBase {

    @Test
    public void gameEventsReachUmeng() throws Exception {
        Activity activity = startGame();
        try (MockedStatic<UMGameAgent> gameAgent = mockStatic(UMGameAgent.class);
             MockedStatic<MobclickAgent> mobclickAgent = mockStatic(MobclickAgent.class)) {
            // Level 2 gets a result while no level is open. Level 3 then starts, completes with
            // result 1, and gets a further result 0 after it has closed.
            send("/c/megadataServer", "[\"gameLevelComplete\",\"2\",\"0\"]");
            send("/c/megadataServer", "[\"gameLevelStart\",\"3\"]");
            send("/c/megadataServer", "[\"gameLevelComplete\",\"3\",\"1\"]");
            send("/c/megadataServer", "[\"gameLevelComplete\",\"3\",\"0\"]");
            send("/c/megadataServer", "[\"gameCoinAdd\",\"100\",\"7\",\"gold\"]");
            send("/c/megadataServer", "[\"gameCoinLost\",\"50\",\"7\",\"gold\"]");
            send("/c/megadataServer", "[\"itemBuy\",\"sword\",\"2\",\"weapon\"]");
            send("/c/megadataServer", "[\"itemConsume\",\"potion\",\"1\",\"drug\",\"3\"]");
            send("/c/megadataServer", "[\"commonEvent\",\"openShop\"]");

            gameAgent.verify(() -> UMGameAgent.startLevel("3"));
            // Only the result 1 for level 3 counts; both other results fall outside an open level.
            gameAgent.verify(() -> UMGameAgent.finishLevel("3"));
            // Results with no level open are dropped.
            gameAgent.verify(() -> UMGameAgent.failLevel(anyString()), never());
            // The coin events name the item as type, slash, amount, e.g. "gold" and "100" give
            // "gold/100", with count 1 and 7.0 as the third argument.
            gameAgent.verify(() -> UMGameAgent.bonus("gold/100", 1, 7.0, 1));
            gameAgent.verify(() -> UMGameAgent.use("gold/50", 1, 7.0));
            // itemBuy passes the item name and count 2, with 0.0 as the price.
            gameAgent.verify(() -> UMGameAgent.buy("sword", 2, 0.0));
            // The consume event expects count 3 and 3.0 as the price, matching its last element,
            // "3".
            gameAgent.verify(() -> UMGameAgent.use("potion", 3, 3.0));
            mobclickAgent.verify(() -> MobclickAgent.onEvent(activity, "openShop"));
        }
    }

    @Test
    public void payResultIsReportedWithConfiguredNameAndPrice() throws Exception {
        Activity activity = startGame();
        try (MockedStatic<UMGameAgent> gameAgent = mockStatic(UMGameAgent.class);
             MockedStatic<MobclickAgent> mobclickAgent = mockStatic(MobclickAgent.class)) {
            NorroViaManager.JsonRpcCall("/c/payResult", Json.parse("{\"code\":1,\"payData\":{\"payId\":\"1\"}}"));
            // Pay id "1" is expected to report 6.0 on both sides, within 1e-9. The order number
            // must be 32 lowercase hex characters, the form createOrderNo returns.
            gameAgent.verify(() -> UMGameAgent.exchange(eq(6.0, 1e-9), eq(""), eq(6.0, 1e-9), eq(5),
                    argThat((String orderNo) -> orderNo.matches("[0-9a-f]{32}"))));
            mobclickAgent.verify(() -> MobclickAgent.onEvent(activity, "金币礼包购买成功"));

            NorroViaManager.JsonRpcCall("/c/payResult", Json.parse("{\"code\":1,\"payData\":{\"payId\":\"unknown\"}}"));
            // An unknown payId still reports an exchange, with 0.0 on both sides and a name event
            // of its own.
            gameAgent.verify(() -> UMGameAgent.exchange(eq(0.0), eq(""), eq(0.0), eq(5), anyString()));
            mobclickAgent.verify(() -> MobclickAgent.onEvent(activity, "示例游戏道具购买成功"));
            // Exactly two exchange calls over both pay results, so none is sent twice.
            gameAgent.verify(() -> UMGameAgent.exchange(anyDouble(), anyString(), anyDouble(), eq(5), anyString()),
                    org.mockito.Mockito.times(2));
        }
    }
}
