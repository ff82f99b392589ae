/*
 * Builds the display text for reminder periods from string resources and locale-formatted dates.
 * getPeriodText is the entry point: EveryWeek, EveryMonth and EveryYear are described from the
 * start date alone, while Other hands off to the ReminderRepeat. For that repeat, repeatTitle uses
 * a week-in-month title when the period is monthly and otherwise defers to periodTitle's "every N"
 * phrasing. Day and month names come from SimpleDateFormat in the default locale, so they follow
 * the device language. toCalendarDay maps the same "1".."7" day codes to Calendar constants.
 */
package com.meldaro.diaries.reminder.format

import android.content.Context
import android.text.TextUtils
import com.meldaro.diaries.entities.ReminderRepeat
import com.meldaro.diaries.entities.enums.ReminderPeriod
import com.meldaro.diaries.entities.enums.ReminderPeriodMonthType
import com.meldaro.diaries.habitstracker.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object ReminderTexts {

    /**
     * With withDetails true, the EveryWeek and Other branches prefix the period title and put the
     * detail in parentheses. A Monday start gives "Mon" or "<every week title> (Mon)" for
     * EveryWeek.
     */
    fun getPeriodText(
        context: Context, reminderPeriod: ReminderPeriod,
        reminderRepeat: ReminderRepeat?, startDate: Date, withDetails: Boolean = false
    ): String {
        return when (reminderPeriod) {
            ReminderPeriod.EveryWeek -> {
                val dayName = formatDayOfWeek(startDate)
                if (withDetails) "${context.getString(reminderPeriod.titleResId)} ($dayName)" else dayName

            }
            // Ignores withDetails; a start date on the 14th gives "<month-on-day text> 14".
            ReminderPeriod.EveryMonth -> {
                val date = Calendar.getInstance()
                date.time = startDate
                "${context.getString(R.string.custom_period_month_on_day)} ${date.get(Calendar.DAY_OF_MONTH)}"
            }
            ReminderPeriod.EveryYear -> {
                val date = getCalendar(startDate)
                val time = "${context.getString(R.string.reminder_period_every_year_title)} (${formatMonth(date.time)}, ${date.get(Calendar.DAY_OF_MONTH)})"
                time
            }
            // Without a repeat there is nothing more to describe, so only the plain title is
            // shown.
            ReminderPeriod.Other -> {
                if (reminderRepeat == null) {
                    context.getString(reminderPeriod.titleResId)
                } else {
                    val repeatTitle = repeatTitle(context, reminderRepeat)
                    if (withDetails) "${context.getString(reminderPeriod.titleResId)} (${repeatTitle})" else repeatTitle
                }
            }
            else -> context.getString(reminderPeriod.titleResId)
        }
    }

    /**
     * Monthly repeats are titled by weekInMonthType against the reminder's start date. The !!
     * throws if the repeat has no reminder or that reminder has no start date.
     */
    private fun repeatTitle(context: Context, reminderRepeat: ReminderRepeat): String {
        if (reminderRepeat.reminderPeriod == ReminderPeriod.EveryMonth) {
            val date = getCalendar(reminderRepeat.reminder!!.startDate)
            return ReminderPeriodMonthType.title(reminderRepeat.weekInMonthType, context, date)
        }
        return periodTitle(context, reminderRepeat)
    }

    /**
     * remindEvery above 1 gives "<every> N <unit>", and 1 or less gives the single-interval title.
     * For example, EveryDay with remindEvery 3 gives "<every> 3 <day>".
     */
    private fun periodTitle(context: Context, reminderRepeat: ReminderRepeat): String {
        when (reminderRepeat.reminderPeriod) {
            ReminderPeriod.EveryDay -> {
                return if (reminderRepeat.remindEvery > 1) {
                    "${context.getString(R.string.custom_period_every)} " +
                            "${reminderRepeat.remindEvery} ${context.getString(R.string.reminder_period_day_name)}"
                } else {
                    context.getString(R.string.reminder_period_every_day_title)
                }
            }
            ReminderPeriod.EveryWeek -> {
                val time = if (reminderRepeat.remindEvery > 1) {
                    "${context.getString(R.string.custom_period_every)} " +
                            "${reminderRepeat.remindEvery} ${context.getString(R.string.reminder_period_week_name)}"
                } else {
                    context.getString(R.string.reminder_period_every_week_title)
                }
                // Appends the chosen weekdays, e.g. "<every week> (Mon, Wed)".
                return "$time (${joinDaysOfWeek(reminderRepeat)})"
            }
            ReminderPeriod.EveryMonth -> {
                return if (reminderRepeat.remindEvery > 1) {
                    "${context.getString(R.string.custom_period_every)} " +
                            "${reminderRepeat.remindEvery} ${context.getString(R.string.reminder_period_month_name)}"
                } else {
                    context.getString(R.string.reminder_period_every_month_title)
                }
            }
            ReminderPeriod.EveryWeekday, ReminderPeriod.EveryWeekend -> {
                return context.getString(reminderRepeat.reminderPeriod.titleResId)
            }
            else -> {
                // Yearly and any other period get the start date's month and day, e.g. "<every
                // year> (Mar, 14)". The !! throws without a reminder or start date.
                val time = if (reminderRepeat.remindEvery > 1) {
                    "${context.getString(R.string.custom_period_every)} " +
                            "${reminderRepeat.remindEvery} ${context.getString(R.string.reminder_period_year_name)}"
                } else {
                    context.getString(R.string.reminder_period_every_year_title)
                }
                val date = getCalendar(reminderRepeat.reminder!!.startDate)
                return "$time (${formatMonth(date.time)}, ${date.get(Calendar.DAY_OF_MONTH)})"
            }
        }
    }

    // Days of week are stored as digits from "1" (Monday) to "7" (Sunday)
    private fun joinDaysOfWeek(reminderRepeat: ReminderRepeat): String {
        // Names are added in Monday-to-Sunday order, whatever order the codes are stored in. With
        // no matching codes the result is an empty string.
        val daysOfWeek = ArrayList<String>()
        // One Calendar is reused for all seven lookups; dayNameOf moves it in place each time.
        val date = Calendar.getInstance()
        if (reminderRepeat.daysOfWeek.contains("1")) {
            daysOfWeek += date.dayNameOf(Calendar.MONDAY)
        }
        if (reminderRepeat.daysOfWeek.contains("2")) {
            daysOfWeek += date.dayNameOf(Calendar.TUESDAY)
        }
        if (reminderRepeat.daysOfWeek.contains("3")) {
            daysOfWeek += date.dayNameOf(Calendar.WEDNESDAY)
        }
        if (reminderRepeat.daysOfWeek.contains("4")) {
            daysOfWeek += date.dayNameOf(Calendar.THURSDAY)
        }
        if (reminderRepeat.daysOfWeek.contains("5")) {
            daysOfWeek += date.dayNameOf(Calendar.FRIDAY)
        }
        if (reminderRepeat.daysOfWeek.contains("6")) {
            daysOfWeek += date.dayNameOf(Calendar.SATURDAY)
        }
        if (reminderRepeat.daysOfWeek.contains("7")) {
            daysOfWeek += date.dayNameOf(Calendar.SUNDAY)
        }
        return TextUtils.join(", ", daysOfWeek)
    }

    /**
     * Setting DAY_OF_WEEK moves this calendar to that weekday within its current week and mutates
     * the receiver. Only the weekday name is read, so which week it lands in does not matter.
     */
    private fun Calendar.dayNameOf(day: Int): String {
        this.set(Calendar.DAY_OF_WEEK, day)
        return formatDayOfWeek(this.time)
    }

    /**
     * The parameter is nullable, but a null date throws NullPointerException at the !!.
     */
    private fun getCalendar(startDate: Date?): Calendar {
        val date = Calendar.getInstance()
        date.time = startDate!!
        return date
    }

    private fun formatDayOfWeek(date: Date): String {
        // "EE" yields the abbreviated weekday, e.g. "Mon" in an English locale. A new formatter is
        // built on each call.
        val dayNameFormat = SimpleDateFormat("EE", Locale.getDefault())
        return dayNameFormat.format(date)
    }

    private fun formatMonth(date: Date): String {
        // "MMM" yields the short month name, e.g. "Mar" in an English locale.
        val dayNameFormat = SimpleDateFormat("MMM", Locale.getDefault())
        return dayNameFormat.format(date)
    }

    /**
     * Any string other than "1".."6" maps to SUNDAY, so "7", "" and "8" all give Calendar.SUNDAY.
     */
    fun toCalendarDay(day: String): Int {
        return when (day) {
            "1" -> Calendar.MONDAY
            "2" -> Calendar.TUESDAY
            "3" -> Calendar.WEDNESDAY
            "4" -> Calendar.THURSDAY
            "5" -> Calendar.FRIDAY
            "6" -> Calendar.SATURDAY
            else -> Calendar.SUNDAY
        }
    }
}
