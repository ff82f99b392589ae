/*
 * Turns a ReminderPeriod ordinal into a case number from 1 to 6 for the six repeating periods.
 */
package com.meldaro.diaries.core.reminders.events.schedule.period;

import com.meldaro.diaries.entities.enums.ReminderPeriod;

public final class ReminderPeriodDailySwitchMap {

    public static final int[] $EnumSwitchMapping$0;

    static {
        // Periods not listed, such as Once or Other, keep the int default 0, so a switch on this
        // table takes its default branch for them.
        $EnumSwitchMapping$0 = new int[ReminderPeriod.values().length];
        $EnumSwitchMapping$0[ReminderPeriod.EveryDay.ordinal()] = 1;
        $EnumSwitchMapping$0[ReminderPeriod.EveryWeek.ordinal()] = 2;
        $EnumSwitchMapping$0[ReminderPeriod.EveryMonth.ordinal()] = 3;
        $EnumSwitchMapping$0[ReminderPeriod.EveryYear.ordinal()] = 4;
        $EnumSwitchMapping$0[ReminderPeriod.EveryWeekday.ordinal()] = 5;
        $EnumSwitchMapping$0[ReminderPeriod.EveryWeekend.ordinal()] = 6;
    }
}
