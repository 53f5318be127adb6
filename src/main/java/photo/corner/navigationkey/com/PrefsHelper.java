package photo.corner.navigationkey.com;

import android.content.Context;

/**
 * Keeps the navigation bar's int settings (BGCOLOR, BACKGROUND) in the same preference file that the
 * settings screen and NavigationService read. A missing key reads as 0.
 */
public class PrefsHelper {
    /**
     * This must match the file name IconGridAdapter and the tests open, or the settings would be
     * split across two files.
     */
    private static final String PREF_NAME = "photo.corner.navigationkey.com";

    /**
     * The value comes before the key, the reverse of Editor.putInt.
     */
    public static void putInt(Context context, int value, String key) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(key, 0);
    }
}
