package com.sollarix.utils;

import android.content.Context;

/**
 * Looks resources up by name in the context's package, so no R class is needed.
 */
public class ResourceHelper {

    public static int getIdByName(Context ctx, String type, String name) {
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    public static String getStringById(Context ctx, String name) {
        return ctx.getResources().getString(getIdByName(ctx, "string", name));
    }

    public static int getColorById(Context ctx, String name) {
        return ctx.getResources().getColor(getIdByName(ctx, "color", name), null);
    }
}
