/*
 * Runs on every broadcast it receives. It first marks missed events and completed reminders. If
 * the intent carries an event id, it cancels that event's notification, loads the event, and marks
 * it complete or defers it depending on the intent action. It then reschedules reminders, so the
 * schedule reflects any change just saved.
 */
package com.meldaro.diaries.logic.startup

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.meldaro.diaries.reminder.format.EventHelper
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.helpers.AppUtils
import com.meldaro.diaries.logic.schedule.ReminderScheduler
import com.meldaro.diaries.preferences.AppPreferences

/**
 * Handles complete/defer actions for an event and reschedules reminders
 *
 */
class StartupReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        EventHelper.markMissedEvents()
        HelperFactory.getHelper().markCompletedReminders()
        // Complete or defer actions for an event
        if (intent != null) {
            // -1 is the default when the extra is absent, and it is treated as "no event".
            val eventId = intent.getLongExtra("com.meldaro.diaries.event_id", -1)
            if (eventId != -1L) {
                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // The notification is cancelled under the event id narrowed to Int, which must
                // match the id the notification was posted with.
                manager.cancel(eventId.toInt())
                AppUtils.cancelGroupSummaryIfAlone(manager)
            }
            val event = HelperFactory.getHelper()[Event::class, eventId]
            if (event != null) {
                // An action other than complete or defer leaves the event as loaded and unsaved.
                if (intent.action == "com.meldaro.diaries.habitstracker.ACTION_COMPLETE") {
                    event.setEventCompleted(true)
                    HelperFactory.getHelper().updateEvent(context, event)
                } else if (intent.action == "com.meldaro.diaries.habitstracker.ACTION_DEFER") {
                    // The defer length is read from the user's preferences and passed as minutes.
                    event.deferByMinutes(AppPreferences.getDeferLength(context))
                    HelperFactory.getHelper().updateEvent(context, event)
                }
            }
        }
        // Reminders are scheduled after any update above, so a completed or deferred event is no
        // longer scheduled at its old time.
        ReminderScheduler().schedule(context)
    }
}
