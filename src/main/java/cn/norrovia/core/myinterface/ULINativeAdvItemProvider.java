/*
 * Its advId parameter receives a position id, the one ULNativeAdvItemCacher looks up for a group.
 */
package cn.norrovia.core.myinterface;

import android.app.Activity;

/**
 * Creates the native ad items of one ad SDK for ULNativeAdvItemCacher.
 */
public interface ULINativeAdvItemProvider {
    ULINativeAdvItem getItem(Activity activity, String advId, ULINativeAdvItemCallback advItemCallback);
}
