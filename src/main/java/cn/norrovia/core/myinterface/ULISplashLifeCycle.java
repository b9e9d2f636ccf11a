/*
 * Splash-screen hooks. ULSplashActivity calls onSplashResume and onSplashPause on every listed
 * module implementing this interface.
 */
package cn.norrovia.core.myinterface;

import android.content.Intent;

/**
 * A module that hears ULSplashActivity's life cycle.
 */
public interface ULISplashLifeCycle {
    void onSplashActivityResult(int requestCode, int resultCode, Intent data);

    void onSplashCreate();

    void onSplashStart();

    void onSplashResume();

    void onSplashPause();

    void onSplashStop();

    void onSplashRestart();

    void onSplashDestroy();
}
