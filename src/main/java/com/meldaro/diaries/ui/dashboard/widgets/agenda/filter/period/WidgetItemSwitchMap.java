/*
 * Holds two independent case tables over the same WidgetType enum. Each table gives its own
 * numbering to a different subset of constants.
 */
package com.meldaro.diaries.ui.dashboard.widgets.agenda.filter.period;

public final class WidgetItemSwitchMap {

    public static final int[] $EnumSwitchMapping$0;
    public static final int[] $EnumSwitchMapping$1;
    
    static {
        $EnumSwitchMapping$0 = new int[WidgetType.values().length];
        $EnumSwitchMapping$0[WidgetType.UpcomingEvents.ordinal()] = 1;
        $EnumSwitchMapping$0[WidgetType.MissedEvents.ordinal()] = 2;
        $EnumSwitchMapping$0[WidgetType.Tasks.ordinal()] = 3;
        // Notes maps to 1 and CalendarForm to 2. Types mapped in the first table, such as Tasks,
        // read 0 here.
        $EnumSwitchMapping$1 = new int[WidgetType.values().length];
        $EnumSwitchMapping$1[WidgetType.Notes.ordinal()] = 1;
        $EnumSwitchMapping$1[WidgetType.CalendarForm.ordinal()] = 2;
    }
}
