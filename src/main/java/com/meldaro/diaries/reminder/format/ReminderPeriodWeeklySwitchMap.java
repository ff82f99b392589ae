package com.meldaro.diaries.reminder.format;

import com.meldaro.diaries.entities.enums.ReminderPeriod;

public final class ReminderPeriodWeeklySwitchMap {

    public static final int[] $EnumSwitchMapping$0;
    public static final int[] $EnumSwitchMapping$1;

    static {
        // Gives a first table in which Other, EveryWeek, EveryMonth and EveryYear map to 1 to 4.
        // EveryDay, Once and the weekday or weekend periods read 0 here.
        $EnumSwitchMapping$0 = new int[ReminderPeriod.values().length];
        $EnumSwitchMapping$0[ReminderPeriod.Other.ordinal()] = 1;
        $EnumSwitchMapping$0[ReminderPeriod.EveryWeek.ordinal()] = 2;
        $EnumSwitchMapping$0[ReminderPeriod.EveryMonth.ordinal()] = 3;
        $EnumSwitchMapping$0[ReminderPeriod.EveryYear.ordinal()] = 4;
        // Gives a second, independent table over the same enum with a different case set. EveryDay
        // is 1 and EveryWeekend is 5, while Other, EveryYear and Once fall to 0.
        $EnumSwitchMapping$1 = new int[ReminderPeriod.values().length];
        $EnumSwitchMapping$1[ReminderPeriod.EveryDay.ordinal()] = 1;
        $EnumSwitchMapping$1[ReminderPeriod.EveryWeek.ordinal()] = 2;
        $EnumSwitchMapping$1[ReminderPeriod.EveryMonth.ordinal()] = 3;
        $EnumSwitchMapping$1[ReminderPeriod.EveryWeekday.ordinal()] = 4;
        $EnumSwitchMapping$1[ReminderPeriod.EveryWeekend.ordinal()] = 5;
    }
}
