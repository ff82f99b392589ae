/*
 * Lists the dashboard widget kinds, each pairing a numeric id with the layout to inflate; Events
 * and Notes share the list layout.
 */
package com.meldaro.diaries.ui.dashboard.widgets

import com.meldaro.diaries.habitstracker.R

enum class WidgetType(val id: Int, val layoutResId: Int) {
    Events(0, R.layout.widget_list),
    Notes(1, R.layout.widget_list),
    CalendarForm(2, R.layout.widget_calendar_form),
    ButtonAdd(3, R.layout.widget_button_add);

    companion object {
        /**
         * Any id not matching Events, Notes or CalendarForm, such as 7, maps to ButtonAdd.
         */
        fun fromId(id: Int): WidgetType {
            return if (id == Events.id) Events
            else if (id == Notes.id) Notes
            else if (id == CalendarForm.id) CalendarForm
            else ButtonAdd
        }
    }
}
