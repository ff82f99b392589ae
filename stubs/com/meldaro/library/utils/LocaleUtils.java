// Stand-in for the maker's unpublished library class com.meldaro.library.utils.LocaleUtils: picks and applies the app language.
package com.meldaro.library.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class LocaleUtils {

    private static final List<String> CYRILLIC = Arrays.asList("ru", "uk", "be", "bg", "sr", "mk", "kk", "ky", "tg", "mn");

    private LocaleUtils() {
    }

    /** The device language if the array of language codes holds it (with or without region), else the default. */
    public static String getSupportedLocale(Context context, int langCodesRes, String defaultLang) {
        Locale device = Locale.getDefault();
        String[] codes = context.getResources().getStringArray(langCodesRes);
        for (String code : codes) {
            Locale locale = toLocale(code);
            if (locale.getLanguage().equals(device.getLanguage()) && locale.getCountry().equals(device.getCountry())) {
                return code;
            }
        }
        for (String code : codes) {
            if (toLocale(code).getLanguage().equals(device.getLanguage())) {
                return code;
            }
        }
        return defaultLang;
    }

    /** Makes the language the process default and applies it to the context and the application's resources. */
    public static void setAppLocale(Context context, String lang) {
        if (context == null || lang == null || lang.isEmpty()) {
            return;
        }
        Locale.setDefault(toLocale(lang));
        setLocale(context, lang);
        if (context.getApplicationContext() != null && context.getApplicationContext() != context) {
            setLocale(context.getApplicationContext(), lang);
        }
    }

    /** Applies the language to the resources of this context. */
    @SuppressWarnings("deprecation")
    public static void setLocale(Context context, String lang) {
        if (context == null || lang == null || lang.isEmpty()) {
            return;
        }
        Locale locale = toLocale(lang);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static boolean isCyrillicLanguage(String lang) {
        return lang != null && CYRILLIC.contains(toLocale(lang).getLanguage());
    }

    // Accepts "en", "pt_BR", "pt-BR" and the resource form "pt-rBR".
    private static Locale toLocale(String code) {
        String[] parts = code.trim().split("[-_]");
        String language = parts[0].toLowerCase(Locale.ROOT);
        if (parts.length < 2) {
            return new Locale(language);
        }
        String region = parts[1];
        if (region.length() == 3 && (region.charAt(0) == 'r' || region.charAt(0) == 'R')) {
            region = region.substring(1);
        }
        return new Locale(language, region.toUpperCase(Locale.ROOT));
    }
}
