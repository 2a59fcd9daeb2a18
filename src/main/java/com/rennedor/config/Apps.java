package com.rennedor.config;

import android.app.Application;
import android.graphics.Typeface;

import com.rennedor.nativelibs.CmdSocket;

/**
 * Holds the device link and the flags that the homepage and the live view share.
 */
public class Apps extends Application {

    public static CmdSocket cmdSocket;
    public static Typeface typeFaceHold;

    /**
     * True shows the round mask over the preview; the live view toggles it.
     */
    public static boolean mIsNeedAccelerator = true;
    /**
     * False while the last reading had the charging bit set.
     */
    public static boolean mCharging = true;
    /**
     * Low-battery latches: true until the matching dialog has been shown.
     */
    public static boolean mLowPower = true;
    public static boolean mLowPower2 = true;
    public static boolean mLowPower10 = true;
    /**
     * Failed battery readings counted by the live view since the last good one.
     */
    public static int mReturnHome = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        typeFaceHold = Typeface.DEFAULT_BOLD;
        cmdSocket = new CmdSocket(this);
    }
}
