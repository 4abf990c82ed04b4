/*
 * Stores a launch counter and a flag for whether the rating dialog is still wanted in one private
 * SharedPreferences file; callers get the single instance from getInstance, then read, increment
 * or reset the counter and read or set the flag.
 */
package br.jalvitra.boseduc;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the app's launches and remembers whether the rating dialog is still wanted, in
 * SharedPreferences so that both last from one start to the next.
 */
public class AppPreferences {
    private static final String PREFS = "app_preferences", LAUNCH_COUNT = "launch_count", APP_RATE = "app_rate";
    private static AppPreferences instance;
    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads cannot each build an instance; the static field holds the
     * application context, not an activity passed in.
     */
    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Reads and writes in two steps; apply writes to disk later, but a following getLaunchCount
     * already sees the new count.
     */
    public void incrementLaunchCount() {
        preferences.edit().putInt(LAUNCH_COUNT, getLaunchCount() + 1).apply();
    }

    public int getLaunchCount() {
        return preferences.getInt(LAUNCH_COUNT, 0);
    }

    public void resetLaunchCount() {
        preferences.edit().putInt(LAUNCH_COUNT, 0).apply();
    }

    public boolean getAppRate() {
        // Defaults to true, so the dialog is wanted until setAppRate(false).
        return preferences.getBoolean(APP_RATE, true);
    }

    public void setAppRate(boolean appRate) {
        preferences.edit().putBoolean(APP_RATE, appRate).apply();
    }
}
