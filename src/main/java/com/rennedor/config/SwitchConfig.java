package com.rennedor.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored switches of the setting screen.
 */
public class SwitchConfig {

    private static final String TURN_LEFT_RIGHT = "TurnLeftRight";

    private SharedPreferences mPreferences;

    public SwitchConfig(Context context) {
        mPreferences = context.getSharedPreferences("SwitchConfig", Context.MODE_PRIVATE);
    }

    /**
     * True keeps the live view's menu bar on the left; that is the default until set.
     */
    public boolean readTurnLeftRight() {
        return mPreferences.getBoolean(TURN_LEFT_RIGHT, true);
    }

    public void writeTurnLeftRight(boolean isLeft) {
        mPreferences.edit().putBoolean(TURN_LEFT_RIGHT, isLeft).commit();
    }
}
