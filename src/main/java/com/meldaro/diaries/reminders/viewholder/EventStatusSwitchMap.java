/*
 * Turns an EventStatus ordinal into a case number: Missed is 1, Deferred is 2 and Completed is 3.
 * Any other status reads 0, so a switch on it takes its default branch.
 */
package com.meldaro.diaries.reminders.viewholder;

import com.meldaro.diaries.entities.enums.EventStatus;

public final class EventStatusSwitchMap {

    public static final int[] $EnumSwitchMapping$0;

    static {
        $EnumSwitchMapping$0 = new int[EventStatus.values().length];
        $EnumSwitchMapping$0[EventStatus.Missed.ordinal()] = 1;
        $EnumSwitchMapping$0[EventStatus.Deferred.ordinal()] = 2;
        $EnumSwitchMapping$0[EventStatus.Completed.ordinal()] = 3;
    }
}
