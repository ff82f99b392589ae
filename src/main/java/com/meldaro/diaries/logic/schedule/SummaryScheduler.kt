/*
 * Arms one exact alarm for whichever configured daily summary time, morning or evening, comes
 * next. schedule() first cancels the pending summary alarm. It then sets a calendar to each
 * configured hour and minute, moving it to tomorrow if that moment has passed, and picks the
 * earlier of the two. scheduleSummary records the choice in the is_morning extra that
 * SummaryReceiver reads. SummaryReceiver calls schedule() again after each delivery, so the two
 * summaries alternate.
 */
package com.meldaro.diaries.logic.schedule

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.AlarmManagerCompat
import com.meldaro.diaries.helpers.DateFormatter
import com.meldaro.diaries.helpers.DebugLogger
import com.meldaro.diaries.preferences.AppPreferences
import java.util.Calendar

class SummaryScheduler {

    /**
     * Request code 2 keeps this broadcast apart from ReminderScheduler's code 0.
     * FLAG_CANCEL_CURRENT makes sure the fresh is_morning value is delivered. Unlike reminders,
     * this uses plain setExact rather than an idle-allowing variant.
     */
    private fun scheduleSummary(calendar: Calendar, alarmManager: AlarmManager, context: Context, intent: Intent, isMorning: Boolean) {
        DebugLogger.log("Scheduling summary: isMorning = $isMorning at ${DateFormatter.formatDateTimeWithSeconds(calendar.time)}")
        intent.putExtra("com.meldaro.diaries.is_morning", isMorning)
        val pendingIntent = PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        AlarmManagerCompat.setExact(alarmManager, AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
    }

    fun schedule(context: Context) {
        val morningSummaryTime = AppPreferences.getMorningSummaryTime(context)
        val eveningSummaryTime = AppPreferences.getEveningSummaryTime(context)

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent("com.meldaro.diaries.habitstracker.SCHEDULE_SUMMARY")
        intent.setClass(context, SummaryReceiver::class.java)
        // Cancelling comes before the null check, so clearing both preferences also removes a
        // pending summary.
        alarmManager.cancel(PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_CANCEL_CURRENT))

        if (morningSummaryTime == null && eveningSummaryTime == null) return

        val now = Calendar.getInstance()
        val morning = Calendar.getInstance()
        DateFormatter.truncateToMinute(morning)
        val evening = Calendar.getInstance()
        DateFormatter.truncateToMinute(evening)

        var morningTime: Calendar? = null
        if (morningSummaryTime != null) {
            morning.set(Calendar.HOUR_OF_DAY, morningSummaryTime.hours)
            morning.set(Calendar.MINUTE, morningSummaryTime.minutes)
            // A time still ahead stays today, while a passed one moves a day ahead. For example,
            // at 20:15 a 08:00 morning time becomes tomorrow 08:00, while a 21:00 evening time
            // stays today.
            if (morning.before(now)) { morning.add(Calendar.DAY_OF_MONTH, 1) }
            morningTime = morning
        }
        var eveningTime: Calendar? = null
        if (eveningSummaryTime != null) {
            evening.set(Calendar.HOUR_OF_DAY, eveningSummaryTime.hours)
            evening.set(Calendar.MINUTE, eveningSummaryTime.minutes)
            if (evening.before(now)) { evening.add(Calendar.DAY_OF_MONTH, 1) }
            eveningTime = evening
        }


        // At least one time is set by this point, so eveningTime is non-null whenever morningTime
        // is null.
        if (morningTime == null) {
            // Schedule evening
            scheduleSummary(eveningTime!!, alarmManager, context, intent, false)
        } else if (eveningTime == null) {
            // Morning is scheduled
            scheduleSummary(morningTime, alarmManager, context, intent, true)
        } else {
            // Continuing the example at 20:15, tomorrow 08:00 is not before today 21:00, so the
            // evening summary is armed. Once it fires, the receiver reschedules and the morning
            // summary comes next.
            val isMorning = morningTime.before(eveningTime)
            if (isMorning) {
                scheduleSummary(morningTime, alarmManager, context, intent, true)
            } else {
                scheduleSummary(eveningTime, alarmManager, context, intent, false)
            }
        }
    }

}
