/*
 * Maps each ReminderPeriod ordinal to a case number: only Once gets 1, and every other period
 * stays 0.
 */
package com.meldaro.diaries.adapters;

import com.meldaro.diaries.entities.enums.ReminderPeriod;

public final class ReminderOnceSwitchMap {

    public static final int[] $EnumSwitchMapping$0;

    static {
        $EnumSwitchMapping$0 = new int[ReminderPeriod.values().length];
        $EnumSwitchMapping$0[ReminderPeriod.Once.ordinal()] = 1;
    }
}
