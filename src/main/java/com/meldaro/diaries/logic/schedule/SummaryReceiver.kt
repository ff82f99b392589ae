/*
 * Handles the summary alarm broadcast. A morning alarm collects today's events of every active
 * reminder, an evening alarm collects today's missed events, and the result is posted as one
 * inbox-style notification. onReceive drops events without a profile and shows the summary only if
 * the first event falls on today. If there is nothing to show, a morning alarm posts a short
 * message instead, while an evening alarm posts nothing. showSummary and showMessage share one
 * notification id, so the newer replaces the older, and every broadcast ends by asking
 * SummaryScheduler for the next alarm.
 */
package com.meldaro.diaries.logic.schedule

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.DateFormatter
import com.meldaro.diaries.ui.activities.MainActivity
import java.util.Calendar

class SummaryReceiver : BroadcastReceiver() {

    /**
     * SINGLE_TOP with CLEAR_TOP reuses an existing MainActivity and closes activities above it
     * instead of stacking a new copy.
     */
    private fun createMainIntent(context: Context): Intent {
        val intent = Intent(context, MainActivity::class.java)
        intent.setClass(context, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        return intent
    }

    /**
     * Uses the same launch flags as the main intent, plus a true show_today extra and the first
     * event's schedule formatted with seconds.
     */
    private fun createDateIntent(context: Context, firstEvent: Event): Intent {
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("com.meldaro.diaries.show_today", true)
        intent.putExtra("com.meldaro.diaries.date",
                DateFormatter.formatDateTimeWithSeconds(firstEvent.schedule!!))
        intent.setClass(context, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        return intent
    }

    private fun getNotificationManager(context: Context): NotificationManagerCompat {
        return NotificationManagerCompat.from(context)
    }

    private fun showSummary(events: List<Event>, context: Context, isMorning: Boolean) {
        val channelId = context.getString(R.string.channel_summary)
        val mainIntent = createMainIntent(context)
        // Both intents and the profile lookup read events[0], so callers must pass a non-empty
        // list.
        val dateIntent = createDateIntent(context, events[0])

        val profile = events[0].profile!!
        // True as soon as any event belongs to a profile id other than the first's. In that case
        // each line is suffixed with its profile name. Otherwise the single profile id goes into
        // the main intent and its name into the summary text.
        val hasMultipleProfiles = events.find { it.profile!!.id != profile.id } != null
        if (!hasMultipleProfiles) {
            mainIntent.putExtra("com.meldaro.diaries.profile_id", profile.id)
        }

        val contentText = if (isMorning) { context.getString(R.string.summary_morning) } else { context.getString(R.string.summary_evening) }

        val style = NotificationCompat.InboxStyle()
        style.setBigContentTitle(contentText)

        if (!hasMultipleProfiles) {
            style.setSummaryText(profile.name)
        }

        // Only the first five events are listed, the rest collapse into "..."
        var i = 0
        // Ensures the ellipsis line is appended only once. For example, eight events give five
        // event lines plus a single ellipsis line.
        var added = false
        events.forEach {
            i++
            if (i <= 5) {
                style.addLine("${DateFormatter.formatTime(context, it.schedule!!)} ${it.title}" +
                        if (hasMultipleProfiles) { " (${it.profile!!.name})" } else { "" })
            } else if (!added) {
                style.addLine("...")
                added = true
            }
        }

        val notification = NotificationCompat.Builder(context, channelId)
        notification.setContentTitle(contentText)
        notification.setColor(ContextCompat.getColor(context, R.color.colorPrimary))
        notification.setOnlyAlertOnce(true)
        notification.setSmallIcon(R.drawable.notification_icon)
        notification.setDefaults(NotificationCompat.DEFAULT_ALL)
        // Request code 0 with FLAG_CANCEL_CURRENT replaces the previous content PendingIntent, so
        // a tap carries the latest extras.
        notification.setContentIntent(PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT))
        notification.setStyle(style)
        notification.setAutoCancel(true)

        // A separate request code keeps this PendingIntent from cancelling the content one
        notification.addAction(
                R.drawable.notification_view,
                context.getString(R.string.summary_action_view),
                PendingIntent.getActivity(context, 1, dateIntent, PendingIntent.FLAG_CANCEL_CURRENT))

        // showMessage posts under this same id, so whichever runs later replaces the other
        // notification.
        getNotificationManager(context).notify(2147483645, notification.build())
    }

    private fun showMessage(context: Context, message: String) {
        val channelId = context.getString(R.string.channel_summary)

        val notification = NotificationCompat.Builder(context, channelId)
        notification.setContentTitle(message)
        notification.setColor(ContextCompat.getColor(context, R.color.colorPrimary))
        notification.setOnlyAlertOnce(true)
        notification.setSmallIcon(R.drawable.notification_icon)
        notification.setDefaults(NotificationCompat.DEFAULT_ALL)
        notification.setContentIntent(PendingIntent.getActivity(context, 0, createMainIntent(context), PendingIntent.FLAG_CANCEL_CURRENT))
        notification.setAutoCancel(true)

        getNotificationManager(context).notify(2147483645, notification.build())
    }

    override fun onReceive(context: Context, intent: Intent?) {
        // Broadcasts without the is_morning extra skip the summary but still reach the
        // rescheduling at the end.
        if (intent?.hasExtra("com.meldaro.diaries.is_morning") == true) {
            val isMorning = intent.getBooleanExtra("com.meldaro.diaries.is_morning", true)
            val events = mutableListOf<Event>()

            if (isMorning) { //show all scheduled events
                // start and end bound the current local day. Each active reminder contributes its
                // events in that range, with the upcoming, history and deferred options all
                // enabled.
                val start = Calendar.getInstance()
                DateFormatter.truncateToDay(start)
                val end = Calendar.getInstance()
                DateFormatter.setToEndOfDay(end)
                val activeReminders = HelperFactory.helper.getActiveReminders()
                activeReminders.forEach { events.addAll(it.events(start.time, end.time, upcoming = true, history = true, deferred = true)) }
            } else { //show missed events
                events.addAll(HelperFactory.helper.getMissedEventsForToday())
            }

            // Events without a profile are removed because showSummary dereferences profile with
            // !!.
            events.removeAll { it.profile == null }

            // Only events[0] is checked against today. With an empty list, the && short-circuits
            // before the index is read.
            var hasData = events.isNotEmpty() && DateFormatter.isSameDay(events[0].schedule!!, Calendar.getInstance().time)
            if (hasData) {
                showSummary(events, context, isMorning)
            } else {
                // An evening alarm with nothing missed stays silent, whereas a morning alarm
                // without events still posts a notice.
                if (isMorning) {
                    showMessage(context, context.getString(R.string.alarm_result_upcoming_no))
                }
            }
        }
        // Runs for every broadcast, so the next alarm is armed even when nothing was shown.
        SummaryScheduler().schedule(context) // schedule next one daily
    }
    
}
