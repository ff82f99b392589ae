package com.meldaro.diaries.logic.schedule

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.text.TextUtils

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.meldaro.diaries.reminder.format.EventHelper
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.ReminderRepeat
import com.meldaro.diaries.entities.enums.EventStatus
import com.meldaro.diaries.entities.enums.ReminderPeriod
import com.meldaro.diaries.entities.enums.RepeatEnd
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.entities.reminder.Reminder
import com.meldaro.diaries.helpers.AppUtils
import com.meldaro.diaries.helpers.DateFormatter
import com.meldaro.diaries.helpers.DebugLogger
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.logic.startup.StartupReceiver
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.activities.AlarmActivity
import com.meldaro.diaries.ui.activities.MainActivity
import com.meldaro.library.utils.BitmapUtils

import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * Runs when a reminder alarm fires. The extras carry comma-separated reminder ids and event ids,
 * plus the alarm moment "near_date".
 */
class NotifyReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent != null) {
            val notificationManager = NotificationManagerCompat.from(context)

            val remindersIds = intent.getStringExtra("com.meldaro.diaries.reminders_ids_array")
            val openedEventsIds = intent.getStringExtra("com.meldaro.diaries.events_ids_array")
            // If the extra is missing this is -1, one ms before the epoch. Later checks compare
            // only hour and minute of this date.
            val nearDate = intent.getLongExtra("near_date", -1)
            val near = Date(nearDate)

            DebugLogger.instance.log("Notify service: $remindersIds")
            val hasReminders = remindersIds != null && !remindersIds.isEmpty()
            val hasEvents = openedEventsIds != null && !openedEventsIds.isEmpty()
            if (hasReminders || hasEvents) {
                val alertEvents = ArrayList<String>()
                val hasPurchased = AppPreferences.instance.isPurchased(context)
                val channel = context.getString(R.string.channel_reminder)

                if (hasReminders) {
                    // Each part goes through toLong, so an empty or non-numeric id throws
                    // NumberFormatException.
                    val reminderIds = remindersIds!!.split(",")

                    for (reminderId in reminderIds) {
                        val reminder = HelperFactory.helper.get(Reminder::class, reminderId.toLong())
                        if (reminder != null) {
                            processReminder(context, reminder, near, channel, hasPurchased, notificationManager, alertEvents)
                        }
                    }
                }
                if (hasEvents) {
                    val eventIds = openedEventsIds!!.split(",")
                    for (eventId in eventIds) {
                        val event = HelperFactory.helper.get(Event::class, eventId.toLong())
                        if (event != null) {
                            processEvent(context, event, near, channel, hasPurchased, notificationManager, alertEvents)
                        }
                    }
                }
                // The group summary is posted even when no event matched.
                showGroupSummary(context, channel, notificationManager)
                if (alertEvents.isNotEmpty()) {
                    val ids = TextUtils.join(",", alertEvents)
                    // Show the alarm screen
                    launchAlarm(context, ids)
                }
            }
        }

        // Scheduling the next alarm always runs, even for a null intent or empty id lists.
        ReminderScheduler().schedule(context)
    }

    private fun processReminder(context: Context, reminder: Reminder, near: Date, channel: String,
                                hasPurchased: Boolean, notificationManager: NotificationManagerCompat,
                                alertEvents: MutableList<String>) {
        // Miss exists events
        val openedEvents = HelperFactory.helper.getActiveEventsForReminder(reminder.id)
        // Open events scheduled exactly at near become Missed. Each one counts toward an
        // AfterEventCount repeat limit.
        for (event in openedEvents) {
            if (event.schedule == near) {
                event.status = EventStatus.Missed

                if (reminder.reminderPeriod == ReminderPeriod.Other) {
                    val reminderRepeat = HelperFactory.helper.getPeriodRepeatForReminder(reminder.id)
                    // For ReminderPeriod.Other a repeat record must exist, or the !! throws.
                    if (reminderRepeat!!.repeatEnd == RepeatEnd.AfterEventCount) {
                        reminderRepeat.eventsCounter = reminderRepeat.eventsCounter + 1
                        HelperFactory.helper.createOrUpdate(reminderRepeat, ReminderRepeat::class)
                    }
                }

                HelperFactory.helper.createOrUpdate(event, Event::class)

                showEventNotification(context, event, channel, hasPurchased, notificationManager)

                if (reminder.showAlarm) {
                    alertEvents.add(event.id.toString())
                }
            }

        }
        // The Date hour and minute getters use the default time zone.
        val hourOfDay = near.hours
        val minutes = near.minutes

        // Create actual event
        val times = reminder.loadEventTimes()
        for (time in times) {
            // Only a reminder time whose hour and minute match near creates a new event.
            if (time.time!!.hours == hourOfDay && time.time!!.minutes == minutes) {
                val calendar = Calendar.getInstance()
                calendar[Calendar.HOUR_OF_DAY] = hourOfDay
                calendar[Calendar.MINUTE] = minutes
                DateFormatter.clearSeconds(calendar)
                // Skips creating an event if an open event already holds this original time, so
                // the same slot is not counted twice.
                val hasEvent = EventHelper.hasEventAtOriginalTime(near, openedEvents)
                if (!hasEvent) {
                    val scheduledEvent = EventHelper.createScheduledEvent(reminder, near)
                    scheduledEvent.status = EventStatus.Missed

                    if (reminder.reminderPeriod == ReminderPeriod.Other) {
                        val reminderRepeat = HelperFactory.helper.getPeriodRepeatForReminder(reminder.id)
                        if (reminderRepeat!!.repeatEnd == RepeatEnd.AfterEventCount) {
                            reminderRepeat.eventsCounter = reminderRepeat.eventsCounter + 1
                            HelperFactory.helper.createOrUpdate(reminderRepeat, ReminderRepeat::class)
                        }
                    }

                    // The event is saved before its id is used for the notification id and the
                    // alarm list.
                    HelperFactory.helper.createOrUpdate(scheduledEvent, Event::class)
                    showEventNotification(context, scheduledEvent, channel, hasPurchased, notificationManager)

                    if (reminder.showAlarm) {
                        alertEvents.add(scheduledEvent.id.toString())
                    }
                }
            }
        }
    }

    private fun processEvent(context: Context, event: Event, near: Date, channelId: String,
                             hasPurchased: Boolean, notificationManager: NotificationManagerCompat,
                             alertEvents: MutableList<String>) {
        val eventTime = event.schedule
        // Matches on hour and minute only, not on the date.
        if (eventTime!!.hours == near.hours && eventTime.minutes == near.minutes) {
            event.status = EventStatus.Missed
            HelperFactory.helper.createOrUpdate(event, Event::class)

            showEventNotification(context, event, channelId, hasPurchased, notificationManager)
            // Unlike reminder events, this one is added to the alarm screen whether or not
            // showAlarm is set.
            alertEvents.add(event.id.toString())
        }
    }

    /**
     * showIntents is the purchase state. Without it, both actions are labelled " (PRO)" and open
     * the purchase flow instead of broadcasting.
     */
    private fun showEventNotification(context: Context, event: Event, channel: String,
                                      showIntents: Boolean, notificationManager: NotificationManagerCompat) {
        val complete = Intent("com.meldaro.diaries.habitstracker.ACTION_COMPLETE")
        complete.setClass(context, StartupReceiver::class.java)
        complete.putExtra("com.meldaro.diaries.event_id", event.id)

        val defer = Intent("com.meldaro.diaries.habitstracker.ACTION_DEFER")
        defer.setClass(context, StartupReceiver::class.java)
        defer.putExtra("com.meldaro.diaries.event_id", event.id)

        val eventIntent = Intent(context, MainActivity::class.java)
        eventIntent.setClass(context, MainActivity::class.java)
        eventIntent.putExtra("com.meldaro.diaries.profile_id", event.profile?.id)
        eventIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

        val pintent = Intent(context, MainActivity::class.java)
        pintent.putExtra("com.meldaro.diaries.start_purchase", true)
        pintent.putExtra("com.meldaro.diaries.event_id", event.id)
        pintent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        // The event id cut to Int is the request code, so each event keeps its own purchase
        // PendingIntent. FLAG_UPDATE_CURRENT refreshes its extras.
        val purchaseIntent = PendingIntent.getActivity(context, event.id.toInt(), pintent, PendingIntent.FLAG_UPDATE_CURRENT)

        val category = event.category?.name
        val text = event.text
        val profile = event.profile?.name
        var largeIcon: Bitmap?
        if (event.profile?.avatar.isNullOrEmpty()) {
            largeIcon = BitmapFactory.decodeResource(context.resources, R.drawable.default_ava)
        } else {
            val file = File(context.filesDir, event.profile?.avatar!!)
            largeIcon = BitmapFactory.decodeFile(file.absolutePath, null)
        }
        val builder = NotificationCompat.Builder(context, channel)
        builder.setContentTitle(category)
        builder.setContentText(text)
        builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary))
        builder.setSubText(profile)
                .setOnlyAlertOnce(true)
                .setSmallIcon(R.drawable.notification_icon)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                // Each event keeps its own open intent; the negated id keeps it apart from the
                // event's purchase intent, which has the same target.
                .setContentIntent(PendingIntent.getActivity(context, -event.id.toInt(), eventIntent, PendingIntent.FLAG_CANCEL_CURRENT))
                .setStyle(NotificationCompat.BigTextStyle().bigText(""))
                .setAutoCancel(true)
                .addAction(R.drawable.notification_deffer, context.getString(R.string.event_action_defer) + if (showIntents) "" else " (PRO)",
                        if (showIntents) PendingIntent.getBroadcast(context, event.id.toInt(), defer, PendingIntent.FLAG_CANCEL_CURRENT) else purchaseIntent)
                .addAction(R.drawable.notification_take, context.getString(R.string.event_action_complete) + if (showIntents) "" else " (PRO)",
                        if (showIntents) PendingIntent.getBroadcast(context, event.id.toInt(), complete, PendingIntent.FLAG_CANCEL_CURRENT) else purchaseIntent)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setLargeIcon(BitmapUtils.toLargeIcon(largeIcon))
        }

        if (AppUtils.instance.isNougatOrLater()) {
            builder.setGroup("group_diaries_notification")
            builder.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY)
        }
        // The notification id is the event id cut to Int, so notifying the same event again
        // replaces its notification.
        notificationManager.notify(event.id.toInt(), builder.build())
    }


    private fun showGroupSummary(context: Context, channel: String, notificationManager: NotificationManagerCompat) {
        if (AppUtils.instance.isNougatOrLater()) {
            val summary = NotificationCompat.Builder(context, channel)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    .setContentTitle(context.getString(R.string.general_multiple_events))
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(true)
                    .setGroup("group_diaries_notification")
                    .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY)
                    .setGroupSummary(true)
                    .build()
            // Id 0 is kept for the summary, so each run replaces the previous summary.
            notificationManager.notify(0, summary)
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver context, which has no
     * task.
     */
    private fun launchAlarm(context: Context, idsArray: String) {
        val alarmIntent = Intent(context, AlarmActivity::class.java)
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        alarmIntent.putExtra("com.meldaro.diaries.events_ids_array", idsArray)
        context.startActivity(alarmIntent)
    }
}
