/*
 * Reads the config once, lazily and under the class lock, so concurrent first callers parse it
 * only one time.
 */
package cn.norrovia.core;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The SDK's settings: assets/ul_config.json of the game, parsed on first use and kept.
 */
public class ULConfig {
    private static JsonObject configJsonObject = null;

    public static synchronized JsonObject getConfigJsonObject() {
        if (configJsonObject == null) {
            // Needs NorroViaManager.onCreate to have stored the game activity, whose assets are
            // opened here.
            try (Reader reader = new InputStreamReader(NorroViaManager.getGameActivity().getAssets().open("ul_config.json"), "UTF-8")) {
                configJsonObject = Json.parse(reader).asObject();
            } catch (IOException e) {
                // Nothing is cached on failure, so the next call tries to read the file again.
                throw new IllegalStateException("ul_config.json cannot be read", e);
            }
        }
        return configJsonObject;
    }
}
