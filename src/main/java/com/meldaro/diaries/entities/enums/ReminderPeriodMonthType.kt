/*
 * Describes how a monthly repeat is placed relative to a start date: by calendar day, by first,
 * nth or last weekday, or by the month's last day. Companion helpers return fixed subsets of these
 * choices for a spinner and find a choice's index within a subset. They also build a localized
 * label from the start date's day of month, weekday and weekday-in-month count.
 */
package com.meldaro.diaries.entities.enums

import android.content.Context
import com.meldaro.diaries.habitstracker.R
import java.util.Calendar

enum class ReminderPeriodMonthType {

    DayInCalendar, StartWeekOfMonth,
    WeekOfMonth, EndWeekOfMonth,
    LastDayOfMonth;

    companion object {
        /**
         * Every subset begins with DayInCalendar, so index 0 is always the calendar-day choice.
         * The subsets differ only in which weekday-based or last-day choices follow it.
         */
        fun betweenWeekOfMonth() = arrayOf(DayInCalendar, WeekOfMonth)
        fun endWeekOfMonth() = arrayOf(DayInCalendar, WeekOfMonth, EndWeekOfMonth)
        fun firstWeekOfMonth() = arrayOf(DayInCalendar, StartWeekOfMonth)
        /**
         * This is the only subset holding LastDayOfMonth, and it leaves out StartWeekOfMonth.
         */
        fun lastDayOfMonth() = arrayOf(DayInCalendar, WeekOfMonth, EndWeekOfMonth, LastDayOfMonth)

        /**
         * Gives -1 when type is missing from data. For example, WeekOfMonth in endWeekOfMonth()
         * gives 1, while StartWeekOfMonth in the same array gives -1.
         */
        fun spinnerPositionOf(type: ReminderPeriodMonthType,
                              data: Array<ReminderPeriodMonthType>): Int {
            return data.indexOf(type)
        }

        /**
         * Builds the label from startDate's own fields.
         */
        fun title(type: ReminderPeriodMonthType, context: Context, startDate: Calendar): String {
            // DayInCalendar appends the day number straight after the resource text with no
            // separator added here, so a start on the 15th yields that text followed by 15. The
            // final else is reached only by LastDayOfMonth and does not read startDate.
            return when (type) {
                DayInCalendar -> context.getString(R.string.custom_period_month_on_day) + startDate.get(Calendar.DAY_OF_MONTH)
                // Calendar.DAY_OF_WEEK returns one of seven constants, so the else branch in these
                // weekday switches is reached only by Saturday.
                StartWeekOfMonth -> context.getString(
                        when (startDate.get(Calendar.DAY_OF_WEEK)) {
                            Calendar.SUNDAY -> R.string.custom_period_monthly_first_sunday
                            Calendar.MONDAY -> R.string.custom_period_monthly_first_monday
                            Calendar.TUESDAY -> R.string.custom_period_monthly_first_tuesday
                            Calendar.WEDNESDAY -> R.string.custom_period_monthly_first_wednesday
                            Calendar.THURSDAY -> R.string.custom_period_monthly_first_thursday
                            Calendar.FRIDAY -> R.string.custom_period_monthly_first_friday
                            else -> R.string.custom_period_monthly_first_saturday
                        }
                )
                // DAY_OF_WEEK_IN_MONTH equals (day of month - 1) / 7 + 1. A Tuesday on the 20th
                // gives (20 - 1) / 7 + 1 = 3, which selects the third-Tuesday string.
                WeekOfMonth -> context.getString(
                        when {
                            // DAY_OF_WEEK_IN_MONTH is the nth occurrence of the weekday; the first
                            // is offered as StartWeekOfMonth, so only 2 to 5 come here.
                            startDate.get(Calendar.DAY_OF_WEEK_IN_MONTH) == 2 -> when (startDate.get(Calendar.DAY_OF_WEEK)) {
                                Calendar.SUNDAY -> R.string.custom_period_monthly_second_sunday
                                Calendar.MONDAY -> R.string.custom_period_monthly_second_monday
                                Calendar.TUESDAY -> R.string.custom_period_monthly_second_tuesday
                                Calendar.WEDNESDAY -> R.string.custom_period_monthly_second_wednesday
                                Calendar.THURSDAY -> R.string.custom_period_monthly_second_thursday
                                Calendar.FRIDAY -> R.string.custom_period_monthly_second_friday
                                else -> R.string.custom_period_monthly_second_saturday
                            }
                            startDate.get(Calendar.DAY_OF_WEEK_IN_MONTH) == 3 -> when (startDate.get(Calendar.DAY_OF_WEEK)) {
                                Calendar.SUNDAY -> R.string.custom_period_monthly_third_sunday
                                Calendar.MONDAY -> R.string.custom_period_monthly_third_monday
                                Calendar.TUESDAY -> R.string.custom_period_monthly_third_tuesday
                                Calendar.WEDNESDAY -> R.string.custom_period_monthly_third_wednesday
                                Calendar.THURSDAY -> R.string.custom_period_monthly_third_thursday
                                Calendar.FRIDAY -> R.string.custom_period_monthly_third_friday
                                else -> R.string.custom_period_monthly_third_saturday
                            }
                            // Days 22 through 28 give a count of 4 and land here.
                            startDate.get(Calendar.DAY_OF_WEEK_IN_MONTH) == 4 -> when (startDate.get(Calendar.DAY_OF_WEEK)) {
                                Calendar.SUNDAY -> R.string.custom_period_monthly_fourth_sunday
                                Calendar.MONDAY -> R.string.custom_period_monthly_fourth_monday
                                Calendar.TUESDAY -> R.string.custom_period_monthly_fourth_tuesday
                                Calendar.WEDNESDAY -> R.string.custom_period_monthly_fourth_wednesday
                                Calendar.THURSDAY -> R.string.custom_period_monthly_fourth_thursday
                                Calendar.FRIDAY -> R.string.custom_period_monthly_fourth_friday
                                else -> R.string.custom_period_monthly_fourth_saturday
                            }
                            else -> when (startDate.get(Calendar.DAY_OF_WEEK)) {
                                // Days 29 to 31 give a count of 5 and reach the fifth-weekday
                                // strings through the else.
                                Calendar.SUNDAY -> R.string.custom_period_monthly_fifth_sunday
                                Calendar.MONDAY -> R.string.custom_period_monthly_fifth_monday
                                Calendar.TUESDAY -> R.string.custom_period_monthly_fifth_tuesday
                                Calendar.WEDNESDAY -> R.string.custom_period_monthly_fifth_wednesday
                                Calendar.THURSDAY -> R.string.custom_period_monthly_fifth_thursday
                                Calendar.FRIDAY -> R.string.custom_period_monthly_fifth_friday
                                else -> R.string.custom_period_monthly_fifth_saturday
                            }
                        }
                )
                // Only DAY_OF_WEEK is read here, so the label names the start date's weekday as
                // the month's last one. A Friday start, for example, gives the last-Friday string.
                EndWeekOfMonth -> context.getString(
                        when (startDate.get(Calendar.DAY_OF_WEEK)) {
                            Calendar.SUNDAY -> R.string.custom_period_monthly_last_sunday
                            Calendar.MONDAY -> R.string.custom_period_monthly_last_monday
                            Calendar.TUESDAY -> R.string.custom_period_monthly_last_tuesday
                            Calendar.WEDNESDAY -> R.string.custom_period_monthly_last_wednesday
                            Calendar.THURSDAY -> R.string.custom_period_monthly_last_thursday
                            Calendar.FRIDAY -> R.string.custom_period_monthly_last_friday
                            else -> R.string.custom_period_monthly_last_saturday
                        }
                )
                else -> context.getString(R.string.custom_period_last_day_of_month)
            }
        }
    }

}
