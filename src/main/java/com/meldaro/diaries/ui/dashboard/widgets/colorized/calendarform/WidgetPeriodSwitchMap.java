/*
 * Turns a PeriodType ordinal into a case number: Week is 1 and Month is 2. Any other period type
 * reads 0.
 */
package com.meldaro.diaries.ui.dashboard.widgets.colorized.calendarform;

import com.meldaro.diaries.ui.dashboard.widgets.colorized.calendar.period.PeriodType;

public final class WidgetPeriodSwitchMap {

    public static final int[] $EnumSwitchMapping$0;
    
    static {
        $EnumSwitchMapping$0 = new int[PeriodType.values().length];
        $EnumSwitchMapping$0[PeriodType.Week.ordinal()] = 1;
        $EnumSwitchMapping$0[PeriodType.Month.ordinal()] = 2;
    }
}
