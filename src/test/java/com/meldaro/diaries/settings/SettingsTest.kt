/*
 * Robolectric tests that open the settings screen from MainActivity's menu tab and check that
 * changing a setting updates both its stored preference and what it drives: summary alarms, the
 * defer action's shift, the locale, Pro-gated switches and the backup screen. openSettings builds
 * the activity through an ActivityController and then walks menu tab, settings entry, idling the
 * paused main looper after each step. Helpers open list and time dialogs through ShadowDialog and
 * read scheduled alarms through the AlarmManager shadow. Setup marks the tutorial as shown and
 * runs AsyncTasks inline.
 */
package com.meldaro.diaries.settings

import android.app.AlarmManager
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.meldaro.diaries.backup.ui.BackupFragment
import com.meldaro.diaries.dashboard.main.BasePreferenceFragment
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.fragments.share.SettingsFragment
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.logic.startup.StartupReceiver
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.util.Calendar

/** J17: the settings screen, opened from the menu tab; each setting changes what it names. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The controller is kept, not the activity, and main.get() is read each time; the language
     * test expects it to return a new instance after the rebuild.
     */
    private lateinit var main: ActivityController<MainActivity>

    @Before
    fun passTutorial() {
        AppPreferences.setTutorialShown(app)
        // The main screen's billing check runs in an AsyncTask: run it in place, so it has answered unpaid before the test goes on.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Throws ClassCastException if the container holds any other fragment.
     */
    private fun settings() = main.get().supportFragmentManager.findFragmentById(R.id.container) as SettingsFragment

    /**
     * The !! fails when the key is absent; checks for absence call findPreference directly
     * instead.
     */
    private fun pref(key: Int): Preference = settings().preferenceScreen.findPreference<Preference>(app.getString(key))!!

    /** Main screen, menu tab, settings; with [pro], the purchase (as only a test may make it) goes through on the way. */
    private fun openSettings(pro: Boolean = false) {
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        // Written after startup has run and before the settings open, so the flag is already set
        // when the settings screen is created.
        if (pro) AppPreferences.saveBoolean(app, app.getString(R.string.key_purchased), true)
        main.get().findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_menu
        idle()
        (main.get().supportFragmentManager.findFragmentById(R.id.container) as BasePreferenceFragment)
                .findPreference(app.getString(R.string.key_menu_settings)).performClick()
        idle()
    }

    /** Opens the list setting's dialog and picks the row. */
    private fun pick(key: Int, row: Int) {
        pref(key).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, row, row.toLong())
        idle()
    }

    /** The summary alarm SummaryScheduler armed, if any. */
    private fun summaryAlarms() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
            .filter { shadowOf(it.operation).savedIntent.action == "com.meldaro.diaries.habitstracker.SCHEDULE_SUMMARY" }

    /**
     * The click shows the time picker at once, so no idle is needed before it is fetched.
     */
    private fun summaryDialog(key: Int): TimePickerDialog {
        pref(key).performClick()
        return ShadowDialog.getLatestDialog() as TimePickerDialog
    }

    @Test
    fun summaryTimesSetAndClearTheirAlarm() {
        openSettings()
        val morning = summaryDialog(R.string.prefs_key_morning_summary_time)
        // Setting 7:30 and confirming stores the time as the string "07:30".
        morning.updateTime(7, 30)
        morning.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The neutral button clears the evening time instead of setting it.
        summaryDialog(R.string.prefs_key_evening_summary_time).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        idle()

        assertEquals("07:30", AppPreferences.getString(app, app.getString(R.string.prefs_key_morning_summary_time), null))
        assertEquals(app.getString(R.string.settings_notifications_time_not_set), pref(R.string.prefs_key_evening_summary_time).summary)
        // With the evening cleared, the morning summary is the one armed, at the next 07:30.
        val alarm = summaryAlarms().single()
        // The is_morning extra tells the morning alarm from the evening one.
        assertTrue(shadowOf(alarm.operation).savedIntent.getBooleanExtra("com.meldaro.diaries.is_morning", false))
        val at = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY))
        assertEquals(30, at.get(Calendar.MINUTE))
        // The trigger is the next 07:30 within a day: at 08:00 it is tomorrow's 07:30, 23.5 hours
        // ahead.
        assertTrue(alarm.triggerAtTime - System.currentTimeMillis() in 1..24 * 3600 * 1000L)

        // Clearing the morning too leaves no summary alarm.
        summaryDialog(R.string.prefs_key_morning_summary_time).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        idle()
        // With both times cleared, no summary alarm is left scheduled.
        assertTrue(summaryAlarms().isEmpty())
    }

    @Test
    fun deferLengthIsUsedByTheDeferAction() {
        val profile = Profile("Anna")
        HelperFactory.helper.create(profile, Profile::class)
        // Milliseconds are zeroed so due.time is a whole second for the exact comparison at the
        // end.
        val due = Calendar.getInstance().apply { add(Calendar.HOUR, 1); set(Calendar.MILLISECOND, 0) }.time
        val event = Event(profile = profile, text = "Walk", schedule = due)
        HelperFactory.helper.create(event, Event::class)
        openSettings()

        // Row 3 stores "30", the defer length in minutes.
        pick(R.string.prefs_key_defer_length, 3)
        assertEquals("30", (pref(R.string.prefs_key_defer_length) as ListPreference).value)

        // An explicit broadcast to StartupReceiver carrying the event's id, as the defer action
        // sends it.
        app.sendBroadcast(Intent("com.meldaro.diaries.habitstracker.ACTION_DEFER").setClass(app, StartupReceiver::class.java)
                .putExtra("com.meldaro.diaries.event_id", event.id))
        idle()
        // The reloaded event is due 30 minutes later: a 10:00:00 schedule becomes 10:30:00.
        assertEquals(due.time + 30 * 60 * 1000, HelperFactory.helper.get(Event::class, event.id)!!.schedule!!.time)
    }

    @Test
    fun languageChangesTheStringsAndReloadsTheSettings() {
        openSettings()
        // Kept to prove below that the activity was replaced.
        val before = main.get()
        // Row 1 of the language list stores "ru".
        pick(R.string.key_locale, 1)

        // The settings bus has the main screen rebuilt: it comes back on the settings, in Russian.
        assertNotSame(before, main.get())
        assertEquals("ru", AppPreferences.getLocale(app))
        assertEquals("Настройки", main.get().title)
        assertNotNull(settings().preferenceScreen.findPreference<Preference>(app.getString(R.string.key_locale)))
        // The screen's third top-level preference is the notifications group.
        val notifications = settings().preferenceScreen.getPreference(2)
        assertEquals("Уведомления", notifications.title)
    }

    @Test
    fun switchesHelpDevelopersUpcomingBackupAndConsent() {
        // Stored as off before the screen opens, so the switch showing on proves it is forced.
        AppPreferences.saveBoolean(app, app.getString(R.string.prefs_key_show_upcoming), false)
        openSettings()
        // Help developers off: analytics collection and events follow it.
        pref(R.string.prefs_key_help_developers).performClick()
        assertFalse(AppPreferences.shouldShowHelpDevelopers(app))

        // A free user can't hide upcoming events: the switch is forced on and says it is a Pro feature.
        val upcoming = pref(R.string.prefs_key_show_upcoming) as SwitchPreference
        assertTrue(upcoming.isChecked)
        upcoming.performClick()
        // The idle lets the snackbar appear before its text is read.
        idle()
        assertTrue(upcoming.isChecked)
        // The stored value is written back to true, not only the switch.
        assertTrue(AppPreferences.getBoolean(app, app.getString(R.string.prefs_key_show_upcoming), false))
        assertEquals(app.getString(R.string.warning_pro_feature),
                main.get().findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())

        // Consent can be changed only once it was given.
        assertNull(settings().preferenceScreen.findPreference<Preference>(app.getString(R.string.key_settings_gdpr)))

        pref(R.string.key_backup).performClick()
        idle()
        // Backup is shown as a BackupFragment tagged with its class name.
        assertTrue(main.get().supportFragmentManager.findFragmentByTag(BackupFragment::class.java.name) is BackupFragment)
    }

    @Test
    fun proUserHidesUpcomingEvents() {
        openSettings(pro = true)
        val upcoming = pref(R.string.prefs_key_show_upcoming) as SwitchPreference
        // No idle is needed: the switch and its stored value change within the click.
        upcoming.performClick()
        assertFalse(upcoming.isChecked)
        // Read with a default of true, so false proves the value was actually stored.
        assertFalse(AppPreferences.getBoolean(app, app.getString(R.string.prefs_key_show_upcoming), true))
    }
}
