/*
 * Returns the current display's width or height in pixels, read from the given context's resource
 * metrics.
 */
package com.rennedor.config;

import android.content.Context;

public class CommonUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
