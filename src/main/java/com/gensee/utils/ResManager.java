/*
 * Looks up resource ids by name at run time in the application's own package, through a lazily
 * created singleton that holds the application context. init must run before any static lookup,
 * because every lookup reads that context.
 */
package com.gensee.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Resource lookup by name in the app's package.
 */
public class ResManager {
    private static ResManager ins;
    private Context context;

    public static synchronized ResManager getIns() {
        if (ins == null) {
            ins = new ResManager();
        }
        return ins;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    private static int getIdentifier(String name, String type) {
        Context ctx = getIns().context;
        // The result is 0 when no resource of that type and name exists; the warning is the only
        // sign, and callers get the 0.
        int id = ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
        if (id == 0) {
            GenseeLog.w("ResManager", "no " + type + " named " + name);
        }
        return id;
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getStringId(String name) {
        return getIdentifier(name, "string");
    }

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    public static int getColorId(String name) {
        return getIdentifier(name, "color");
    }

    public static int getDimenId(String name) {
        return getIdentifier(name, "dimen");
    }

    public static int getStyleId(String name) {
        return getIdentifier(name, "style");
    }

    public static Drawable getDrawable(String name) {
        // A missing name reaches Resources.getDrawable as id 0, which throws
        // Resources.NotFoundException; the null theme loads it without theme attributes.
        return getIns().context.getResources().getDrawable(getDrawableId(name), null);
    }
}
