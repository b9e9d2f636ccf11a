/*
 * Covers the game at start and asks the router for a splash ad. It takes the first advId whose
 * configured type is "splash". With no such advId, or when no module takes the request, it
 * finishes at once. Adv modules end it through removeULSplash, and modules implementing
 * ULISplashLifeCycle hear its resume and pause.
 */
package cn.norrovia.core;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.norrovia.core.myinterface.ULISplashLifeCycle;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

/**
 * The splash over the game while its start runs: it asks for the first splash ad of the config
 * and stays until an adv module removes it.
 */
public class ULSplashActivity extends Activity {
    /**
     * Set while the splash is up and cleared when removeULSplash finishes it, so repeated removals
     * do nothing.
     */
    public static Activity splashActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        splashActivity = this;
        // Goes through the advIds in the order names() returns them; only the first splash one is
        // requested.
        for (String advId : ULTool.getCopOrConfigObject("s_sdk_common_base_adv_info", new JsonObject()).names()) {
            if ("splash".equals(ULModuleBaseAdv.getBaseAdvInfoTypeById(advId))) {
                JsonObject json = new JsonObject();
                json.add("advId", advId);
                // False means the router found no module to take it and has already sent the
                // failed result.
                if (!ULEventDispatcher.getInstance().dispatchEventWith("/c/showAdv", json)) {
                    removeULSplash();
                }
                return;
            }
        }
        removeULSplash();
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (ULModuleBase module : NorroViaManager.moduleList) {
            if (module instanceof ULISplashLifeCycle) {
                ((ULISplashLifeCycle) module).onSplashResume();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (ULModuleBase module : NorroViaManager.moduleList) {
            if (module instanceof ULISplashLifeCycle) {
                ((ULISplashLifeCycle) module).onSplashPause();
            }
        }
    }

    /**
     * Finishes the splash on the main thread; callable from any thread.
     */
    public static void removeULSplash() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (splashActivity != null) {
                    splashActivity.finish();
                    splashActivity = null;
                }
            }
        });
    }
}
