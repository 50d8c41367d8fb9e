/*
 * Looks up resource ids by name in the app's own package; getIdentifier returns 0 when no such
 * resource exists.
 */
package com.elvano.h5sdklib.utils;

import android.content.Context;

/**
 * 按名字获取应用包内的资源id
 */
public class ResourceKey {

    public static int getLayoutIdentifier(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getIdIdentifier(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
