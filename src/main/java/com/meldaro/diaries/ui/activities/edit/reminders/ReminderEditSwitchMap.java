/*
 * Holds three case tables, indexed by ordinal, over RepeatEnd, ReminderPeriod and
 * ReminderPeriodMonthType. Each one lists only the constants given their own branch.
 */
package com.meldaro.diaries.ui.activities.edit.reminders;

import com.meldaro.diaries.entities.enums.ReminderPeriod;
import com.meldaro.diaries.entities.enums.ReminderPeriodMonthType;
import com.meldaro.diaries.entities.enums.RepeatEnd;

public final class ReminderEditSwitchMap {

    public static final int[] $EnumSwitchMapping$0;
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;

    static {
        // Unlike the table in RepeatEndSwitchMap, AfterEventCount is not listed here, so it reads
        // 0 and takes the default case.
        $EnumSwitchMapping$0 = new int[RepeatEnd.values().length];
        $EnumSwitchMapping$0[RepeatEnd.Never.ordinal()] = 1;
        $EnumSwitchMapping$0[RepeatEnd.Date.ordinal()] = 2;
        // Only EveryWeek (1) and EveryMonth (2) are mapped; every other period yields 0.
        $EnumSwitchMapping$1 = new int[ReminderPeriod.values().length];
        $EnumSwitchMapping$1[ReminderPeriod.EveryWeek.ordinal()] = 1;
        $EnumSwitchMapping$1[ReminderPeriod.EveryMonth.ordinal()] = 2;
        // LastDayOfMonth is not listed and reads 0, while the three week-based types get 1 to 3.
        $EnumSwitchMapping$2 = new int[ReminderPeriodMonthType.values().length];
        $EnumSwitchMapping$2[ReminderPeriodMonthType.StartWeekOfMonth.ordinal()] = 1;
        $EnumSwitchMapping$2[ReminderPeriodMonthType.WeekOfMonth.ordinal()] = 2;
        $EnumSwitchMapping$2[ReminderPeriodMonthType.EndWeekOfMonth.ordinal()] = 3;
    }
}
