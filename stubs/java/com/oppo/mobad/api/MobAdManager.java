/*
 * Stand-in for Oppo's ad SDK, which cannot be had here: an ad service, not rebuilt. Only the members
 * that Back end calls; README.md names it.
 */
package com.oppo.mobad.api;

import android.content.Context;
import android.util.Log;

public class MobAdManager {
    private static final MobAdManager instance = new MobAdManager();

    public static MobAdManager getInstance() {
        return instance;
    }

    public void init(Context context, String appId) {
        Log.i("MobAdManager", "init " + appId);
    }
}
