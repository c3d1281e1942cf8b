/*
 * Caches the app language in a static field. getLocale falls back to the system's first locale on
 * first use, and setLocale or applyLocale replace the cached value. The setters also push the
 * locale into the JVM default and into the resources of the given context and its application
 * context. Every locale passes through normalize first, so any Japanese or Chinese variant
 * collapses to the bare language constant.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Keeps the language chosen for the app. The app knows Chinese and Japanese, so known languages
 * are handed out as the Locale.CHINESE / Locale.JAPANESE constants themselves and callers may
 * compare them with ==.
 */
public class LocaleHelper {

    /**
     * Stays null until getLocale or a setter runs, and is read and written without
     * synchronization.
     */
    private static Locale current;

    public static Locale getSystemLocale() {
        Configuration configuration = Resources.getSystem().getConfiguration();
        Locale locale;
        // API 24 and later read the first entry of the locale list; older releases use the single
        // locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = configuration.getLocales().get(0);
        } else {
            locale = configuration.locale;
        }
        return normalize(locale);
    }

    public static Locale getLocale() {
        if (current == null) {
            current = getSystemLocale();
        }
        return current;
    }

    public static void setLocale(Context context, Locale locale) {
        current = normalize(locale);
        updateResources(context, current);
    }

    public static void applyLocale(Activity activity, Locale locale) {
        // Unlike setLocale, a null locale here leaves both the cached choice and the resources
        // untouched, while setLocale would store Chinese.
        if (locale == null) {
            return;
        }
        current = normalize(locale);
        updateResources(activity, current);
    }

    /**
     * Null becomes Locale.CHINESE; ja_JP becomes Locale.JAPANESE and zh_TW becomes Locale.CHINESE,
     * dropping the region, while any other locale such as en_US comes back unchanged.
     */
    private static Locale normalize(Locale locale) {
        if (locale == null) {
            return Locale.CHINESE;
        }
        if (Locale.JAPANESE.getLanguage().equals(locale.getLanguage())) {
            return Locale.JAPANESE;
        }
        if (Locale.CHINESE.getLanguage().equals(locale.getLanguage())) {
            return Locale.CHINESE;
        }
        return locale;
    }

    @SuppressWarnings("deprecation")
    private static void updateResources(Context context, Locale locale) {
        // The JVM default is set even when the early return below is taken.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        // When the context already has this locale, neither it nor the application context is
        // updated.
        if (locale.equals(configuration.locale)) {
            return;
        }
        configuration.setLocale(locale);
        DisplayMetrics metrics = resources.getDisplayMetrics();
        resources.updateConfiguration(configuration, metrics);
        Context app = context.getApplicationContext();
        // Skips the second update when the given context is the application context itself.
        if (app != null && app != context) {
            app.getResources().updateConfiguration(configuration, app.getResources().getDisplayMetrics());
        }
    }
}
