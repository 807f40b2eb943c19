/*
 * Looks up resource ids by their string name through View.getResources().getIdentifier, with each
 * method fixing a different resource type. All lookups use one fixed package name, so the name
 * must exist in that package. getIdentifier returns 0 when nothing matches.
 */
package com.ralvador.puzzle.util;

import android.content.res.Resources;
import android.view.View;

/**
 * Description:从资源文件获取string, id, layout...
 */
public class ResourceUtil {
    /**
     * This package is passed to every lookup, whatever the package of the view's own context.
     */
    static final String packageName = "com.ralvador.puzzle";

    public static int getLayoutId(View v, String name) {
        Resources res = v.getResources();
        // For example, the name view_puzzle1_version1 resolves to the same id as
        // R.layout.view_puzzle1_version1.
        return res.getIdentifier(name, "layout", packageName);
    }
    public static int getStringId(View v, String name) {
        Resources res = v.getResources();
        return res.getIdentifier(name, "string", packageName);
    }
    public static int getDrawableId(View v, String name) {
        Resources res = v.getResources();
        return res.getIdentifier(name, "drawable", packageName);
    }
    public static int getStyleId(View v, String name) {
        Resources res = v.getResources();
        return res.getIdentifier(name, "style", packageName);
    }
    public static int getId(View v, String name) {
        Resources res = v.getResources();
        return res.getIdentifier(name, "id", packageName);
    }
    public static int getColorId(View v, String name) {
        Resources res = v.getResources();
        return res.getIdentifier(name, "color", packageName);
    }
    public static int getArrayId(View v, String name) {
        Resources res = v.getResources();
        return res.getIdentifier(name, "array", packageName);
    }
}
