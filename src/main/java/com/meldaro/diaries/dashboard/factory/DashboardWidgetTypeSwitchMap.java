/*
 * Turns a WidgetType ordinal into a case number: Events is 1, Notes is 2 and CalendarForm is 3.
 * Every other widget type reads 0.
 */
package com.meldaro.diaries.dashboard.factory;

import com.meldaro.diaries.ui.dashboard.widgets.WidgetType;

public final class DashboardWidgetTypeSwitchMap {

    public static final int[] $EnumSwitchMapping$0;
    
    static {
        $EnumSwitchMapping$0 = new int[WidgetType.values().length];
        $EnumSwitchMapping$0[WidgetType.Events.ordinal()] = 1;
        $EnumSwitchMapping$0[WidgetType.Notes.ordinal()] = 2;
        $EnumSwitchMapping$0[WidgetType.CalendarForm.ordinal()] = 3;
    }
}
