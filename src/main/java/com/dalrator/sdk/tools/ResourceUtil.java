/*
 * Looks up resource ids by name at runtime through Resources.getIdentifier. Each method fixes the
 * resource type (color, drawable, id, layout, raw, string or style) and searches the calling
 * context's package. getIdentifier returns 0 when no resource of that name and type exists, so
 * callers must check for 0 before using the id.
 */
package com.dalrator.sdk.tools;

import android.content.Context;

public class ResourceUtil {

    public static int getColorId(Context context, String name) {
        return context.getResources().getIdentifier(name, "color",
                context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable",
                context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id",
                context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout",
                context.getPackageName());
    }

    public static int getRawId(Context context, String name) {
        return context.getResources().getIdentifier(name, "raw",
                context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string",
                context.getPackageName());
    }

    public static int getStyleId(Context context, String name) {
        return context.getResources().getIdentifier(name, "style",
                context.getPackageName());
    }

    /**
     * Same lookup as getRawId; both use the "raw" type and return the same id for a given name.
     */
    public static int getrawId(Context context, String name) {
        return context.getResources().getIdentifier(name, "raw",
                context.getPackageName());
    }

}
