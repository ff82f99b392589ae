/*
 * Enumerates reminder repeat periods, each pairing a spinner position with string resource ids for
 * a title and a unit name.
 */
package com.meldaro.diaries.entities.enums

import com.meldaro.diaries.habitstracker.R

enum class ReminderPeriod(val spinnerPosition: Long,
                          val titleResId: Int,
                          val nameResId: Int) {
    /**
     * Once and Other carry -1 for both spinner position and unit name. EveryWeekday and
     * EveryWeekend carry -1 only for the unit name.
     */
    Once(-1, R.string.reminder_period_single_title, -1),
    EveryDay(0, R.string.reminder_period_every_day_title, R.string.reminder_period_day_name),
    EveryWeek(1, R.string.reminder_period_every_week_title, R.string.reminder_period_week_name),
    EveryMonth(2, R.string.reminder_period_every_month_title, R.string.reminder_period_month_name),
    EveryYear(3, R.string.reminder_period_every_year_title, R.string.reminder_period_year_name),
    EveryWeekday(4, R.string.reminder_period_every_weekday, -1),
    EveryWeekend(5, R.string.reminder_period_every_weekend, -1),
    Other(-1, R.string.reminder_period_other_title, -1);

    companion object {
        /**
         * Returns a new mutable list of the four periods that have both a spinner position from 0
         * to 3 and a unit name. The annotation tells the compiler not to emit wildcards in the
         * Java signature.
         */
        fun getCustomReminderValues(): @kotlin.jvm.JvmSuppressWildcards MutableList<ReminderPeriod> {
            return mutableListOf(EveryDay, EveryWeek, EveryMonth, EveryYear)
        }
    }
}
