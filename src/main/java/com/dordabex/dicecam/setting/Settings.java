package com.dordabex.dicecam.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordabex.dicecam.engine.filter.LensCenter;

/**
 * App settings kept in SharedPreferences of the context that LensCenter holds.
 */
public class Settings {

    public static final String PREFERENCES_NAME = "dicecam_settings";
    public static final String KEY_PRO_UPGRADE = "pro_upgrade";

    private static Settings instance = null;

    public static Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
        }
        return instance;
    }

    /**
     * True only once the pro upgrade is bought; false when unset. Nothing in this code sets it.
     */
    public boolean getProUpgrade() {
        SharedPreferences preferences = LensCenter.defaultContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(KEY_PRO_UPGRADE, false);
    }
}
