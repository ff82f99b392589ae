/*
 * Wraps the app's default SharedPreferences in typed getters and setters, each of which first
 * looks up its key from a string resource. All writes pass through saveLong, saveString or
 * saveBoolean, which use apply. All reads pass through getLong, getString or getBoolean with a
 * default supplied by the caller. News timestamps are stored as the raw Long bits of a Double.
 * Summary times and the GDPR date are stored as text that DateFormatter writes and parses back.
 * The current profile id can fall back to the database's first profile.
 */
package com.meldaro.diaries.preferences

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.meldaro.diaries.config.FeatureFlags
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.helpers.DateFormatter
import com.meldaro.diaries.helpers.DebugLogger
import com.meldaro.diaries.habitstracker.R

import java.util.Date

object AppPreferences {
    /**
     * Returns the object itself, so AppPreferences.instance and AppPreferences can be used the
     * same way.
     */
    val instance get() = this

    // News timestamps are stored as the raw bits of a Double
    private fun readNewsLocal(context: Context): Double {
        // A missing key reads as 0L, whose bits decode to 0.0, so an unset side compares as 0.0 in
        // hasNewsChanged.
        val key = context.getString(R.string.key_news_local)
        val prefsLong = getLong(context, key, 0)
        return Double.fromBits(prefsLong)
    }

    fun readNewsRemote(context: Context): Double {
        val key = context.getString(R.string.key_news_remote)
        val prefsLong = getLong(context, key, 0)
        return Double.fromBits(prefsLong)
    }

    fun hasKey(context: Context, key: String): Boolean {
        return getPrefs(context).contains(key)
    }

    fun removePref(context: Context, key: String) {
        // apply writes to disk asynchronously but updates the in-memory values at once, so a read
        // right after sees the change.
        getPrefs(context).edit().remove(key).apply()
    }

    fun saveLong(context: Context, key: String, value: Long) {
        getPrefs(context).edit().putLong(key, value).apply()
    }

    fun saveString(context: Context, key: String, value: String) {
        getPrefs(context).edit().putString(key, value).apply()
    }

    fun saveBoolean(context: Context, key: String, value: Boolean) {
        getPrefs(context).edit().putBoolean(key, value).apply()
    }

    /**
     * One-way flag that is only ever set to true here; removePref is the only way back to the
     * false default.
     */
    fun setAlarmTutorialShown(context: Context) {
        val key = context.getString(R.string.key_alarm_tutorial_shown)
        saveBoolean(context, key, true)
    }

    fun setAvatarHintHandled(context: Context) {
        val key = context.getString(R.string.key_avatar_hint_handled)
        saveBoolean(context, key, true)
    }

    fun getCurrentProfile(context: Context, useFirstProfile: Boolean = false): Long {
        val key = context.getString(R.string.key_current_profile)
        // Defaults to 1 when nothing is stored, so the fallback below runs only when -1 was saved
        // explicitly and the caller asked for it.
        var profileId = getLong(context, key, 1)
        if (profileId == -1L && useFirstProfile) {
            // The non-null assertion throws if the database returns no first profile.
            profileId = HelperFactory.helper.firstProfile!!.id
        }
        return profileId
    }

    fun setCurrentProfile(context: Context, profileId: Long) {
        val key = context.getString(R.string.key_current_profile)
        saveLong(context, key, profileId)
    }

    fun getDeferLength(context: Context): Int {
        return try {
            val key = context.getString(R.string.prefs_key_defer_length)
            // The value is stored as text. A missing key gives 15, and stored text that is not an
            // integer, such as an empty string, is logged and also gives 15.
            Integer.parseInt(getString(context, key, "15")!!)
        } catch (e: NumberFormatException) {
            DebugLogger.logError(e)
            15
        }
    }

    fun getEveningSummaryTime(context: Context): Date? {
        val key = context.getString(R.string.prefs_key_evening_summary_time)
        // Only a missing key uses the 20:00 default; any stored text, including what
        // setEveningSummaryTime writes for null, goes to parseTime as stored.
        return DateFormatter.parseTime(getString(context, key, "20:00"))
    }

    fun getLong(context: Context, key: String, default: Long): Long {
        return getPrefs(context).getLong(key, default)
    }

    fun getPrefs(context: Context): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(context)
    }

    fun getString(context: Context, key: String, default: String?): String? {
        return getPrefs(context).getString(key, default)
    }

    fun getBoolean(context: Context, key: String, default: Boolean): Boolean {
        return getPrefs(context).getBoolean(key, default)
    }

    fun getStringValue(context: Context, key: String, default: String?) = getString(context, key, default)

    /**
     * These aliases call getCurrentProfile without the first-profile fallback, so each of them can
     * return -1.
     */
    fun getSelectedProfileId(context: Context) = getCurrentProfile(context)

    fun getCurrentProfileId(context: Context) = getCurrentProfile(context)

    /**
     * Passes the fallback flag through, so -1 is replaced by the first profile's id only when
     * useFirstProfile is true.
     */
    fun getActiveProfileId(context: Context, useFirstProfile: Boolean) = getCurrentProfile(context, useFirstProfile)

    fun getNotesFilter(context: Context) = getCurrentProfile(context)

    fun getGdprDate(context: Context): Date? {
        val key = context.getString(R.string.key_gdpr_date)
        // With no default, a missing key passes null to parseDate.
        return DateFormatter.parseDate(getString(context, key, null))
    }

    fun getLocale(context: Context): String? {
        val key = context.getString(R.string.key_locale)
        // Falls back to the default_lang string resource when no locale is stored.
        return getString(context, key, context.getString(R.string.default_lang))
    }

    fun getMorningSummaryTime(context: Context): Date? {
        val key = context.getString(R.string.prefs_key_morning_summary_time)
        return DateFormatter.parseTime(getString(context, key, "8:00"))
    }

    fun hasNewsChanged(context: Context): Boolean {
        // Compares the two decoded Doubles exactly. For example, local 0.0 (unset) and remote 1.5
        // report a change until setNewsLocal stores 1.5.
        return readNewsLocal(context) != readNewsRemote(context)
    }

    fun isAlarmTutorialShown(context: Context): Boolean {
        val key = context.getString(R.string.key_alarm_tutorial_shown)
        return getBoolean(context, key, false)
    }

    fun isBackupAuto(context: Context): Boolean {
        val key = context.getString(R.string.key_backup_auto)
        return getBoolean(context, key, false)
    }

    fun isAvatarHintHandled(context: Context): Boolean {
        val key = context.getString(R.string.key_avatar_hint_handled)
        return getBoolean(context, key, false)
    }

    fun isBackupToCloud(context: Context): Boolean {
        val key = context.getString(R.string.key_backup_to_cloud)
        return getBoolean(context, key, false)
    }

    fun shouldShowHelpDevelopers(context: Context): Boolean {
        // Always false while the feature flag is enabled; otherwise uses the stored preference,
        // which defaults to true.
        return !FeatureFlags.isEnabled() && getBoolean(context, context.getString(R.string.prefs_key_help_developers), true)
    }

    fun isNotesViewModeNormal(context: Context): Boolean {
        val key = context.getString(R.string.key_notes_view_mode_normal)
        // Defaults to true when unset.
        return getBoolean(context, key, true)
    }

    fun isNotificationWarningHandled(context: Context): Boolean {
        val key = context.getString(R.string.key_notification_warning_handled)
        return getBoolean(context, key, false)
    }

    fun isPurchased(context: Context): Boolean {
        val key = context.getString(R.string.key_purchased)
        return getBoolean(context, key, false)
    }

    fun isRateHandled(context: Context): Boolean {
        val key = context.getString(R.string.key_rate_handled)
        return getBoolean(context, key, false)
    }

    fun isShared(context: Context): Boolean {
        val key = context.getString(R.string.key_shared)
        return getBoolean(context, key, false)
    }

    fun isTesting(context: Context): Boolean {
        val key = context.getString(R.string.key_is_testing)
        return getBoolean(context, key, false)
    }

    fun isTutorialShown(context: Context): Boolean {
        val key = context.getString(R.string.key_tutorial_shown)
        return getBoolean(context, key, false)
    }

    fun setEveningSummaryTime(context: Context, date: Date?) {
        val key = context.getString(R.string.prefs_key_evening_summary_time)
        // A null time is saved as an empty string rather than removing the key, so later reads no
        // longer fall back to 20:00.
        saveString(context, key, if (date == null) "" else DateFormatter.formatTime24(date))
    }

    fun setGdprDate(context: Context, date: Date) {
        val key = context.getString(R.string.key_gdpr_date)
        saveString(context, key, DateFormatter.formatDate(date))
    }

    fun setMorningSummaryTime(context: Context, date: Date?) {
        val key = context.getString(R.string.prefs_key_morning_summary_time)
        // As with the evening time, null saves an empty string, so getMorningSummaryTime no longer
        // falls back to 8:00.
        saveString(context, key, if (date == null) "" else DateFormatter.formatTime24(date))
    }

    fun setNewsLocal(context: Context, newsTimeLocal: Double) {
        val key = context.getString(R.string.key_news_local)
        // Stores the exact bit pattern, so readNewsLocal returns the identical Double.
        saveLong(context, key, newsTimeLocal.toRawBits())
    }

    fun setNewsRemote(context: Context, newsTimeLocal: Double) {
        val key = context.getString(R.string.key_news_remote)
        saveLong(context, key, newsTimeLocal.toRawBits())
    }

    fun setNotesViewModeNormal(context: Context, value: Boolean) {
        val key = context.getString(R.string.key_notes_view_mode_normal)
        saveBoolean(context, key, value)
    }

    /**
     * These setters only write true; none of them can clear its flag.
     */
    fun setNotificationWarningHandled(context: Context) {
        val key = context.getString(R.string.key_notification_warning_handled)
        saveBoolean(context, key, true)
    }

    fun setRateHandled(context: Context) {
        val key = context.getString(R.string.key_rate_handled)
        saveBoolean(context, key, true)
    }

    fun setShared(context: Context) {
        val key = context.getString(R.string.key_shared)
        saveBoolean(context, key, true)
    }

    fun setTutorialShown(context: Context) {
        val key = context.getString(R.string.key_tutorial_shown)
        saveBoolean(context, key, true)
    }

    /**
     * Alias that writes the same key as setTutorialShown.
     */
    fun setTutorialPassed(context: Context) = setTutorialShown(context)

}
