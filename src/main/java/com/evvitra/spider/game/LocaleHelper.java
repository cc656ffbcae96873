/*
 * Applies the language chosen in the default shared preferences to a Context. applyLocale reads
 * the code through getLanguage and branches on API level. From Android N onward it returns a new
 * configuration context; before N it updates the given context's resources in place and returns
 * that same context. The value "default" selects the device locale captured when the class loaded;
 * any other code also becomes the JVM default locale.
 */
package com.evvitra.spider.game;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Locale;

public class LocaleHelper {
    /** The device language, taken before any choice here changes the process default. */
    private static final Locale defaultLocale = Locale.getDefault();

    public static Context wrap(Context context) {
        return applyLocale(context);
    }

    public static Context applyLocale(Context context) {

        String languageCode = getLanguage(context);

        // Android N added Configuration.setLocale and createConfigurationContext; older versions
        // use the legacy path.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? applyLocaleNew(context, languageCode) : applyLocaleLegacy(context, languageCode);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context applyLocaleNew(Context context, String languageCode) {
        Locale locale;

        if(languageCode.equals("default")){
            locale =  defaultLocale;
        }
        else{
            locale = new Locale(languageCode);
            // Changing the default also changes the fallback that getLanguage returns;
            // defaultLocale keeps the device value because it was captured earlier.
            Locale.setDefault(locale);
        }

        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);

        // The returned context carries the locale; the caller must use it in place of the original
        // context.
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private static Context applyLocaleLegacy(Context context, String languageCode) {
        Locale locale;

        if(languageCode.equals("default")){
            locale =  defaultLocale;
        }
        else{
            locale = new Locale(languageCode);
            Locale.setDefault(locale);
        }

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;

        // The given context's resources are changed in place, so the same context is returned.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    public static String getLanguage(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // With no stored choice, this returns the current default language code, such as "en".
        // After a non-default choice has been applied, that is the chosen language.
        return preferences.getString("pref_key_language", Locale.getDefault().getLanguage());
    }
}
