/*
 * Builds the settings screen from a preference XML resource and attaches behaviour to each
 * preference, with values kept in AppPreferences. onCreatePreferences removes the language picker
 * when it has one entry or fewer, and removes the consent entry while consent is unresolved. It
 * also formats the defer-length labels and installs click and change listeners that track
 * analytics. Each summary-time preference gets a SummaryTimeClickListener that opens a time
 * picker. The picker's nested callbacks either store or clear the time, update the summary and
 * reschedule through SummaryScheduler. The sound summary is refreshed in onResume because the
 * sound is chosen in a separate activity.
 */
package com.meldaro.diaries.fragments.share

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceScreen
import androidx.preference.SwitchPreference
import com.google.android.material.snackbar.Snackbar
import com.meldaro.diaries.ui.reminder.TimePickerDialogHelper
import com.meldaro.diaries.dashboard.main.BasePreferenceFragment
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.AppUtils
import com.meldaro.diaries.helpers.DateFormatter
import com.meldaro.diaries.logic.schedule.SummaryScheduler
import com.meldaro.diaries.analytics.Analytics
import com.meldaro.diaries.backup.ui.BackupFragment
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.activities.MainActivity
import com.meldaro.diaries.ui.activities.sound.CustomSoundPickerActivity
import com.meldaro.library.gdpr.GdprConsent
import com.meldaro.library.utils.LocaleUtils
import com.meldaro.library.utils.SettingsBus
import com.meldaro.library.utils.values.Setting
import java.util.Date

/**
 * Settings screen
 * - General
 * - Sound
 * - Gdpr
 * - Backup
 * - other settings
 */
class SettingsFragment : BasePreferenceFragment() {

    /**
     * Turns the stored sound value into a label. The exact-empty check must come before
     * isNullOrEmpty, which would also match it, so only a missing value gets the default label.
     */
    private fun getSoundSummary(): String? {
        val soundStr = AppPreferences.getString(context!!, getString(R.string.prefs_key_sound), null)

        if (soundStr == "") return getString(R.string.settings_sound_none)
        if (soundStr.isNullOrEmpty()) return getString(R.string.settings_sound_default)

        // A custom sound stored without a name gets the generic custom label written back, so
        // later reads find the key present.
        if (!AppPreferences.hasKey(context!!, getString(R.string.prefs_key_sound_name))) {
            val soundNameStr = getString(R.string.settings_sound_custom)
            AppPreferences.saveString(context!!, getString(R.string.prefs_key_sound_name), soundNameStr)
            return soundNameStr
        }

        return AppPreferences.getString(context!!, getString(R.string.prefs_key_sound_name), getString(R.string.settings_sound_custom))
    }

    /**
     * Shows the stored morning or evening time, or the not-set label when it is null, and installs
     * the click listener for that preference.
     */
    private fun updateTimeSummary(keyResId: Int, isMorning: Boolean) {
        val timeValue = if (isMorning)
            AppPreferences.getMorningSummaryTime(context!!)
        else
            AppPreferences.getEveningSummaryTime(context!!)
        val timeText = if (timeValue == null) getString(R.string.settings_notifications_time_not_set) else DateFormatter.formatTime(context!!, timeValue)

        val pref: Preference = findPreference(getString(keyResId))
        pref.summary = timeText
        // The listener captures the time read here, and the picker opens at that time.
        pref.onPreferenceClickListener = SummaryTimeClickListener(isMorning, timeValue)
    }

    private fun launchSoundPicker() {
        val intentSettings = Intent(context, CustomSoundPickerActivity::class.java)
        startActivity(intentSettings)
    }

    /**
     * isMorning selects which of the two stored summary times the nested callbacks read and write.
     */
    inner class SummaryTimeClickListener(private val isMorning: Boolean, private val date: Date?) : Preference.OnPreferenceClickListener {

        inner class SummaryTimeSetListener(private val preference: Preference) : TimePickerDialogHelper.OnTimeSetCallback {

            /**
             * Stores the picked time, shows it, tracks it, and reschedules only after the new time
             * has been stored.
             */
            override fun onTimeSet(date: Date) {
                if (isMorning)
                    AppPreferences.setMorningSummaryTime(context!!, date)
                else
                    AppPreferences.setEveningSummaryTime(context!!, date)

                preference.summary = DateFormatter.formatTime(context!!, date)

                Analytics.trackEvent(context!!, "settings", AppUtils.createArgsBundle(
                        "set",
                        if (isMorning) "summary_morning" else "summary_evening"
                ))

                SummaryScheduler().schedule(context!!)
            }
        }

        inner class SummaryClearClickListener(private val preference: Preference) : DialogInterface.OnClickListener {

            /**
             * Stores null for the chosen time, which updateTimeSummary also renders as the not-set
             * label, then reschedules and resets the summary.
             */
            override fun onClick(dialog: DialogInterface, which: Int) {
                if (isMorning)
                    AppPreferences.setMorningSummaryTime(context!!, null)
                else
                    AppPreferences.setEveningSummaryTime(context!!, null)

                Analytics.trackEvent(context!!, "settings", AppUtils.createArgsBundle(
                        "unset",
                        if (isMorning) "summary_morning" else "summary_evening"
                ))

                SummaryScheduler().schedule(context!!)

                preference.summary = getString(R.string.settings_notifications_time_not_set)
            }
        }

        override fun onPreferenceClick(preference: Preference): Boolean {
            // With no stored time, the picker starts at 8:00 for morning or 20:00 for evening; the
            // parse result is forced non-null with !!.
            val timePickerDialog = TimePickerDialogHelper(SummaryTimeSetListener(preference))
                    .createDialog(
                            context!!,
                            date ?: DateFormatter.parseTime(if (isMorning) "8:00" else "20:00")!!
                    )

            // The neutral button is added to the dialog the helper creates, and then that dialog
            // is shown.
            timePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.dialog_button_clear), SummaryClearClickListener(preference))
            timePickerDialog.show()
            // Returning true marks the click as handled.
            return true
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.settings, rootKey)

        // language
        val locale = findPreference(getString(R.string.key_locale)) as ListPreference
        // The language picker stays only when it offers more than one entry. Otherwise it is
        // removed, and the general category is removed too if that leaves it empty.
        if (locale.entries.size > 1) {
            locale.setOnPreferenceChangeListener { _, newValue ->
                if (locale.value == newValue) {
                    // Returning false rejects the change, so picking the already selected language
                    // neither stores it again nor changes the locale.
                    return@setOnPreferenceChangeListener false
                } else {
                    LocaleUtils.setAppLocale(context, newValue.toString())
                    // After switching the locale, posts a boolean setting with this key on the
                    // SettingsBus, using the hosting activity.
                    SettingsBus.post(activity!!, Setting(Setting.ValueType.BOOLEAN, "com.meldaro.diaries.start_settings", true))
                    return@setOnPreferenceChangeListener true
                }
            }
        } else {
            val general = findPreference(getString(R.string.key_general)) as PreferenceCategory
            general.removePreference(locale)
            if (general.preferenceCount == 0) {
                val root = findPreference(getString(R.string.key_settings_root)) as PreferenceScreen
                root.removePreference(general)
            }
        }

        // defer length
        val deferLength = findPreference(getString(R.string.prefs_key_defer_length)) as ListPreference
        deferLength.setOnPreferenceChangeListener { _, _ ->
            Analytics.trackEvent(context!!, "settings", AppUtils.createArgsBundle("change", "length_alarm_sound"))
            true
        }

        // Entries and entryValues share indexes: entry i is the formatted duration of raw value i,
        // and only the raw value is stored.
        val deferLengthValues = resources.getStringArray(R.array.defer_length)
        deferLength.entries = (Array(deferLengthValues.size) { i -> DateFormatter.formatDuration(deferLengthValues[i], context!!) })
        deferLength.entryValues = deferLengthValues

        // help developer
        val helpDevelopers = findPreference(getString(R.string.prefs_key_help_developers))
        helpDevelopers.setOnPreferenceChangeListener { _, newValue ->
            Analytics.setCollectionEnabled(context!!, newValue as Boolean)
            return@setOnPreferenceChangeListener true
        }

        // summary time
        updateTimeSummary(R.string.prefs_key_morning_summary_time, true)
        updateTimeSummary(R.string.prefs_key_evening_summary_time, false)

        // gdpr
        val gdprPref = findPreference(getString(R.string.key_settings_gdpr))
        // The consent entry is clickable only once consent is resolved; otherwise it is removed
        // from the other-settings group.
        if (GdprConsent.isConsentResolved(context)) {
            gdprPref.setOnPreferenceClickListener {
                GdprConsent.checkConsent(activity, true, GdprConsent.showScreenSettingsKey, null)
                return@setOnPreferenceClickListener true
            }
        } else {
            val other = findPreference(getString(R.string.key_settings_other)) as PreferenceGroup
            other.removePreference(gdprPref)
        }

        // show upcoming
        val upcoming = findPreference(getString(R.string.prefs_key_show_upcoming)) as SwitchPreference
        // Without a purchase, show-upcoming is forced on both in storage and on screen. Each click
        // re-checks it, shows a warning snackbar and returns false.
        if (!AppPreferences.isPurchased(context!!)) {
            AppPreferences.saveBoolean(context!!, getString(R.string.prefs_key_show_upcoming), true)
            upcoming.isChecked = true
            upcoming.setOnPreferenceClickListener {
                upcoming.isChecked = true
                Snackbar.make(view!!, R.string.warning_pro_feature, Snackbar.LENGTH_SHORT).show()
                return@setOnPreferenceClickListener false
            }
        } else {
            upcoming.setOnPreferenceChangeListener { _, _ ->
                if (!upcoming.isChecked) {
                    Analytics.trackEvent(context!!, "settings", AppUtils.createArgsBundle("change", "show_upcoming_events"))
                }
                return@setOnPreferenceChangeListener true
            }
        }

        // backup
        val backupPref = findPreference(getString(R.string.key_backup))
        backupPref.setOnPreferenceClickListener {
            Analytics.trackEvent(context!!, "settings", AppUtils.createArgsBundle("navigate", "screen_backup"))
            (activity as MainActivity).openScreen(BackupFragment(), show = false, lock = true)
            return@setOnPreferenceClickListener true
        }

        // notification fail
        val faq: Preference = findPreference(getString(R.string.prefs_key_notification_faq))
        // The title reads as the device-warning text followed by a colon and the manufacturer,
        // falling back to the model.
        faq.title = String.format("%s: %s", getString(R.string.notification_warning_device), Build.MANUFACTURER ?: Build.MODEL)
        faq.setOnPreferenceClickListener {
            // The page address is the notifications-problem link with the app name appended.
            AppUtils.openWebPage(context!!, getString(R.string.link_notifications_problem) + getString(R.string.app_name), getString(R.string.settings_group_notifications))
            activity!!.overridePendingTransition(R.anim.fragment_enter_new, R.anim.fragment_exit_new)
            return@setOnPreferenceClickListener true
        }

        // sound
        val soundPreference: Preference = findPreference(getString(R.string.prefs_key_sound))
        // Opening the sound picker is tracked before the activity starts; the chosen sound is
        // shown in onResume.
        soundPreference.setOnPreferenceClickListener {
            Analytics.trackEvent(context!!, "settings", AppUtils.createArgsBundle("navigate", "screen_alarm_sound"))
            launchSoundPicker()
            return@setOnPreferenceClickListener true
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the fragment, including after the sound picker closes, so the
        // summary reflects the latest stored sound.
        findPreference(getString(R.string.prefs_key_sound)).summary = getSoundSummary()
    }

    /**
     * Supplies the string resource used as this screen's title.
     */
    override fun getTitle() = R.string.navigation_menu_settings
}
