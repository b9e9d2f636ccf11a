/*
 * Receives a native ad load's outcome; ULOppoNativeAdvItem passes failures as message strings.
 */
package cn.norrovia.core.myinterface;

public interface ULINativeAdvItemCallback {
    /**
     * adData is the ad SDK's own data of the loaded ad.
     */
    void onAdvItemLoaded(Object adData);

    void onAdvItemFailed(Object error);
}
