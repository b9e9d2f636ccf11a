/*
 * Resolves resource names to ids; Resources.getIdentifier returns 0 when no resource of that name
 * and type exists.
 */
package cn.norrovia.utils;

import android.content.Context;

/**
 * Looks resources up by name in the app's own package.
 */
public class CPResourceUtil {
    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    /**
     * Looks the name up among view ids only.
     */
    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
