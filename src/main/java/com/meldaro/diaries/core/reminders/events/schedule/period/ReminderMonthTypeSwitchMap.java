/*
 * Holds two tables, indexed by ordinal, that turn enum constants into small case numbers for a
 * switch: one over ReminderPeriodMonthType and one over ReminderPeriod.
 */
package com.meldaro.diaries.core.reminders.events.schedule.period;

import com.meldaro.diaries.entities.enums.ReminderPeriod;
import com.meldaro.diaries.entities.enums.ReminderPeriodMonthType;

public final class ReminderMonthTypeSwitchMap {

    public static final int[] $EnumSwitchMapping$0;
    public static final int[] $EnumSwitchMapping$1;

    static {
        // The array is sized by values().length, so every ordinal is a valid index. The four month
        // types listed get 1 to 4, and any other type keeps 0.
        $EnumSwitchMapping$0 = new int[ReminderPeriodMonthType.values().length];
        $EnumSwitchMapping$0[ReminderPeriodMonthType.StartWeekOfMonth.ordinal()] = 1;
        $EnumSwitchMapping$0[ReminderPeriodMonthType.WeekOfMonth.ordinal()] = 2;
        $EnumSwitchMapping$0[ReminderPeriodMonthType.EndWeekOfMonth.ordinal()] = 3;
        $EnumSwitchMapping$0[ReminderPeriodMonthType.LastDayOfMonth.ordinal()] = 4;
        // Only EveryWeek (1) and EveryMonth (2) are mapped here, so looking up any other period
        // yields 0, the default case.
        $EnumSwitchMapping$1 = new int[ReminderPeriod.values().length];
        $EnumSwitchMapping$1[ReminderPeriod.EveryWeek.ordinal()] = 1;
        $EnumSwitchMapping$1[ReminderPeriod.EveryMonth.ordinal()] = 2;
    }
}
