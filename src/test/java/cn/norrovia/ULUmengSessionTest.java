/*
 * Verifies the calls to Umeng made by the game's start and by its lifecycle, with the static
 * methods of the three Umeng classes mocked. startGame must run inside the try so the setup calls
 * are recorded, which is why this class needs a JVM where the game has not started yet.
 */
package cn.norrovia;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.times;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.mockito.MockedStatic;

/**
 * A JVM of its own: the game starts here, under the mocks.
 */
public class ULUmengSessionTest extends GameTestBase {

    @Test
    public void umengIsSetUpAtStartAndHearsResumeAndPause() throws Exception {
        try (MockedStatic<UMConfigure> configure = mockStatic(UMConfigure.class);
             MockedStatic<UMGameAgent> gameAgent = mockStatic(UMGameAgent.class);
             MockedStatic<MobclickAgent> mobclickAgent = mockStatic(MobclickAgent.class)) {
            Activity activity = startGame();
            // The key and channel strings are checked exactly as they are passed, with null as the
            // last argument.
            configure.verify(() -> UMConfigure.init(any(Context.class), eq("umeng_app_key_placeholder"),
                    eq("umeng_channel_placeholder"), eq(UMConfigure.DEVICE_TYPE_PHONE), isNull()));
            gameAgent.verify(() -> UMGameAgent.init(activity));
            mobclickAgent.verify(() -> MobclickAgent.setScenarioType(activity, MobclickAgent.EScenarioType.E_DUM_GAME));
            // UMGameAgent inherits onResume and onPause from MobclickAgent, so both calls land there.
            mobclickAgent.verify(() -> MobclickAgent.onResume(activity), times(2));

            // A pause adds two onPause calls, matching the two onResume calls per resume.
            game.pause();
            mobclickAgent.verify(() -> MobclickAgent.onPause(activity), times(2));
            game.resume();
            // times counts every call since the mock was opened: two from the start plus two from
            // this resume give 4.
            mobclickAgent.verify(() -> MobclickAgent.onResume(activity), times(4));
        }
    }
}
