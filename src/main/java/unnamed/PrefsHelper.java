/*
 * Reads and writes the app's private "settings" SharedPreferences file. The overloads without a
 * context use MainApplication.getContext(), so the application must be set up before they are
 * called. Writes use apply, which changes the values in memory at once and writes them to disk
 * asynchronously.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvivo.cn.zhengjianzhao.MainApplication;

public class PrefsHelper {

    public static final String PREFS_NAME = "settings";

    public static SharedPreferences getPrefs(Context context) {
        // Going through the application context gives every caller the same settings file,
        // whatever context is passed.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPrefs() {
        return getPrefs(MainApplication.getContext());
    }

    /**
     * The value is stored under its own type, so a later getInt or getBoolean reads it back.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            // Any other type, such as a Double 1.5, is stored as its toString text "1.5" and must
            // be read back with getString.
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public static void putString(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }
}
