/*
 * Parses and formats dates with fixed patterns or the device's locale-aware Android formats, and
 * moves Calendar instances to day, hour or minute boundaries. Every parse method goes through one
 * private helper that returns null instead of throwing. The Calendar mutators change the passed
 * instance in place and return it, so callers that need the original value must clone it first.
 * Many public methods are aliases of a single implementation, so changing truncateToMinute,
 * truncateToDay or setToEndOfDay changes every alias. Fixed patterns use SimpleDateFormat with the
 * default locale and time zone.
 */
package com.meldaro.diaries.helpers

import android.content.Context
import android.text.format.DateFormat
import android.text.format.DateUtils
import com.meldaro.diaries.habitstracker.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

object DateFormatter {
    /**
     * Returns the object itself, so instance-style call sites reach the same singleton.
     */
    val instance get() = this

    fun parseDateTime(dateString: String?): Date? = parseDate(dateString, "yyyy-MM-dd HH:mm:ss")

    fun parseTime(dateString: String?): Date? = parseDate(dateString, "HH:mm")

    fun parseDate(dateString: String?): Date? = parseDate(dateString, "yyyy-MM-dd")

    /**
     * Returns null for a null or empty string and for any parse failure, logging the exception. A
     * new SimpleDateFormat is built on each call, so no formatter is shared between threads. With
     * the HH:mm pattern, the missing date fields take their default epoch-day values.
     */
    private fun parseDate(dateString: String?, format: String): Date? {
        var date: Date? = null
        if (dateString != null && !dateString.isEmpty()) {
            try {
                val formatter = SimpleDateFormat(format)
                date = formatter.parse(dateString)
            } catch (e: Exception) {
                DebugLogger.logError(e)
            }
        }
        return date
    }

    /**
     * Mutates c in place and returns the same instance; the hour and date fields keep their
     * values.
     */
    fun truncateToHour(c: Calendar): Calendar {
        c[Calendar.MINUTE] = 0
        c[Calendar.SECOND] = 0
        c[Calendar.MILLISECOND] = 0
        return c
    }

    fun truncateToMinute(c: Calendar): Calendar {
		c[Calendar.SECOND] = 0
		c[Calendar.MILLISECOND] = 0
		return c
	}

	/**
	 * This function and the next three are aliases of truncateToMinute and mutate their argument
	 * the same way.
	 */
	fun clearSeconds(c: Calendar) = truncateToMinute(c)

	fun normalize(c: Calendar) = truncateToMinute(c)

	fun prepareMissedEnd(c: Calendar) = truncateToMinute(c)

	fun prepareUpcomingStart(c: Calendar) = truncateToMinute(c)

	fun truncateToDay(c: Calendar): Calendar {
        c[Calendar.HOUR_OF_DAY] = 0
        c[Calendar.MINUTE] = 0
        c[Calendar.SECOND] = 0
        c[Calendar.MILLISECOND] = 0
        return truncateToMinute(c)
    }

    fun clearTime(c: Calendar) = truncateToDay(c)

    fun setStartOfDay(c: Calendar) = truncateToDay(c)

    fun toStartOfDay(c: Calendar) = truncateToDay(c)

    /**
     * Unlike truncateToDay, this builds a new Calendar in the default time zone from date instead
     * of changing a caller's Calendar.
     */
    fun startOfDay(date: Date): Calendar {
        val c = Calendar.getInstance()
        c.time = date
        c[Calendar.HOUR_OF_DAY] = 0
        c[Calendar.MINUTE] = 0
        c[Calendar.SECOND] = 0
        c[Calendar.MILLISECOND] = 0
        return truncateToMinute(c)
    }

    /**
     * Counts the calendar-day boundaries between the two dates, ignoring time of day and argument
     * order. Both inputs are cloned, so neither caller Calendar changes.
     */
    fun daysBetween(start1: Calendar, stop1: Calendar): Int {
        var start = start1.clone() as Calendar
        var stop = stop1.clone() as Calendar
        if (start[Calendar.YEAR] == stop[Calendar.YEAR]) {
            return Math.abs(start[Calendar.DAY_OF_YEAR] - stop[Calendar.DAY_OF_YEAR])
        } else {
            // The swap makes start the later year, so the loop only ever steps start backwards
            // until the years match.
            if (stop[Calendar.YEAR] > start[Calendar.YEAR]) {
                val temp = start
                start = stop
                stop = temp
            }
            var daysBetween = 0
            val extraDays = start[Calendar.DAY_OF_YEAR]
            // Each step back adds the full length of the year that start lands in, 365 or 366.
            // Example: start is on day 3 and stop is on day 360 of the previous 365-day year; the
            // loop adds 365 and the result is 365 - 360 + 3 = 8.
            while (start[Calendar.YEAR] > stop[Calendar.YEAR]) {
                start.add(Calendar.YEAR, -1)
                daysBetween += start.getActualMaximum(Calendar.DAY_OF_YEAR)
            }
            return daysBetween - stop[Calendar.DAY_OF_YEAR] + extraDays
        }
    }

    /**
     * Uses a fixed yyyy-MM-dd pattern that does not depend on locale; dateKey reuses it as a key
     * string.
     */
    fun formatDate(date: Date): String = SimpleDateFormat("yyyy-MM-dd").format(date)

    fun formatDate(context: Context, date: Date) = formatDateFull(context, date)

    fun dateKey(date: Date) = formatDate(date)

    fun formatDateTimeMinutes(date: Date): String = SimpleDateFormat("yyyy-MM-dd HH:mm").format(date)

    fun formatDateWithYear(context: Context, date: Date): String = DateUtils.formatDateTime(context, date.time, DateUtils.FORMAT_SHOW_YEAR)

    fun formatDateNoYear(context: Context, date: Date): String {
        return DateUtils.formatDateTime(context, date.time, DateUtils.FORMAT_ABBREV_MONTH or DateUtils.FORMAT_NO_YEAR)
    }

    fun formatDuration(duration: Any?, context: Context) = "$duration ${context.getString(R.string.min_short)}"

    /**
     * Joins the numeric full date and the locale-dependent time with a vertical bar.
     */
    fun formatDateTimeFull(context: Context, date: Date): String = String.format("%s | %s", formatDateFull(context, date), formatTime(context, date))

    fun formatDateFull(context: Context, date: Date): String = DateUtils.formatDateTime(context, date.time, DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_NUMERIC_DATE)

    fun formatDateTimeWithSeconds(date: Date): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)

    /**
     * Follows the device's 12- or 24-hour setting; the NO_NOON and NO_MIDNIGHT flags keep 12:00
     * shown as digits rather than as words.
     */
    fun formatTime(context: Context, date: Date): String = DateUtils.formatDateTime(context, date.time, DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_NO_NOON or DateUtils.FORMAT_NO_MIDNIGHT)

    fun formatTime24(date: Date): String = SimpleDateFormat("HH:mm").format(date)

    /**
     * Calendar numbers Sunday as 1 through Saturday as 7. This shifts Monday to 1 and Saturday to
     * 6, and maps Sunday to 7.
     */
    fun dayOfWeekMondayFirst(c: Calendar) = if (c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) c.get(Calendar.DAY_OF_WEEK) - 1 else 7

    fun getDayOfWeek(c: Calendar) = dayOfWeekMondayFirst(c)

    /**
     * Sets c to the last millisecond of its own day, in place, so range checks against it include
     * the whole day.
     */
    fun setToEndOfDay(c: Calendar): Calendar {
        c[Calendar.HOUR_OF_DAY] = 23
        c[Calendar.MINUTE] = 59
        c[Calendar.SECOND] = 59
        c[Calendar.MILLISECOND] = 999
        return c
    }

    fun setEndOfDay(c: Calendar) = setToEndOfDay(c)

    fun toEndOfDay(c: Calendar) = setToEndOfDay(c)

    fun endOfDay(date: Date): Calendar {
        val c = Calendar.getInstance()
        c.time = date
        return setToEndOfDay(c)
    }

    fun toCalendar(date: Date): Calendar {
        val c = Calendar.getInstance()
        c.time = date
        return c
    }

    fun is24HourFormat(context: Context?) = DateFormat.is24HourFormat(context)

    /**
     * Returns the JVM default zone whatever context is passed.
     */
    fun getTimeZone(context: Context): TimeZone = TimeZone.getDefault()

    /**
     * Compares year, month and day of month, each read in its own calendar's time zone.
     */
    fun isSameDate(calendar1: Calendar, calendar2: Calendar) = calendar1[Calendar.MONTH] == calendar2[Calendar.MONTH] && calendar1[Calendar.DAY_OF_MONTH] == calendar2[Calendar.DAY_OF_MONTH] && calendar1[Calendar.YEAR] == calendar2[Calendar.YEAR]

    /**
     * Reads both dates in the default time zone, so two instants hours apart still match if they
     * fall on the same local day.
     */
    fun isSameDay(date1: Date, date2: Date): Boolean {
        val calendar1 = Calendar.getInstance().also {
            it.time = date1
        }
        val calendar2 = Calendar.getInstance().also {
            it.time = date2
        }
        return calendar2[Calendar.DAY_OF_YEAR] == calendar1[Calendar.DAY_OF_YEAR] && calendar2[Calendar.YEAR] == calendar1[Calendar.YEAR]
    }
}
