// Stand-in for the maker's unpublished library class com.meldaro.library.gdpr.GdprConsent: asks for ad consent and keeps the answer.
package com.meldaro.library.gdpr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

public final class GdprConsent {

    /** Screens that can ask again; the one asking is stored with the answer. */
    public static final String showScreenSettingsKey = "settings";
    public static final String showScreenNotificationKey = "notification";

    private static final String PREFS = "gdpr_consent";
    private static final String KEY_DECIDED = "decided";
    private static final String KEY_PERSONALIZED = "personalized";
    private static final String KEY_SCREEN = "screen";

    public interface ConsentListener {
        void onConsentResolved(boolean personalized);
    }

    private GdprConsent() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isConsentDecided(Context context) {
        return prefs(context).getBoolean(KEY_DECIDED, false);
    }

    /** True once the user has answered, so the answer can be changed. */
    public static boolean isConsentResolved(Context context) {
        return context != null && isConsentDecided(context);
    }

    public static boolean isPersonalizedAllowed(Context context) {
        return isConsentDecided(context) && prefs(context).getBoolean(KEY_PERSONALIZED, false);
    }

    /**
     * Asks the user whether ads may be personalized, unless an answer is stored and showAgain is
     * false; the answer is stored with the screen that asked.
     */
    public static void checkConsent(final Activity activity, boolean showAgain, final String screenKey,
                                    final ConsentListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!showAgain && isConsentDecided(activity)) {
            if (listener != null) {
                listener.onConsentResolved(isPersonalizedAllowed(activity));
            }
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Personalized ads")
                .setMessage("May ads be chosen using data about how you use this app?")
                .setCancelable(false)
                .setPositiveButton("Yes", (dialog, which) -> save(activity, true, screenKey, listener))
                .setNegativeButton("No", (dialog, which) -> save(activity, false, screenKey, listener))
                .show();
    }

    private static void save(Context context, boolean personalized, String screenKey, ConsentListener listener) {
        prefs(context).edit()
                .putBoolean(KEY_DECIDED, true)
                .putBoolean(KEY_PERSONALIZED, personalized)
                .putString(KEY_SCREEN, screenKey)
                .apply();
        if (listener != null) {
            listener.onConsentResolved(personalized);
        }
    }
}
