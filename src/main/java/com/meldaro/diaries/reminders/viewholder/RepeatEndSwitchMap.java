/*
 * Holds two case tables, indexed by ordinal: RepeatEnd maps Never, Date and AfterEventCount to 1
 * to 3, and ReminderPeriod is handled separately.
 */
package com.meldaro.diaries.reminders.viewholder;

import com.meldaro.diaries.entities.enums.ReminderPeriod;
import com.meldaro.diaries.entities.enums.RepeatEnd;

public final class RepeatEndSwitchMap {

    public static final int[] $EnumSwitchMapping$0;
    public static final int[] $EnumSwitchMapping$1;
    
    static {
        $EnumSwitchMapping$0 = new int[RepeatEnd.values().length];
        $EnumSwitchMapping$0[RepeatEnd.Never.ordinal()] = 1;
        $EnumSwitchMapping$0[RepeatEnd.Date.ordinal()] = 2;
        $EnumSwitchMapping$0[RepeatEnd.AfterEventCount.ordinal()] = 3;
        // Only Once (1) and Other (2) are distinguished here; every repeating period reads 0 and
        // shares the default branch.
        $EnumSwitchMapping$1 = new int[ReminderPeriod.values().length];
        $EnumSwitchMapping$1[ReminderPeriod.Once.ordinal()] = 1;
        $EnumSwitchMapping$1[ReminderPeriod.Other.ordinal()] = 2;
    }
}
