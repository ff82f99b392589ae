/*
 * Callbacks for Event actions: delete, completion toggle, click with the clicked view, status
 * change with old and new status, and date change.
 */
package com.meldaro.diaries.listeners.entity

import android.view.View
import com.meldaro.diaries.entities.enums.EventStatus
import com.meldaro.diaries.entities.event.Event
import java.util.Date

interface EventActionListener {
    fun onEventDelete(event: Event)
    fun onEventCompletionToggled(event: Event)
    fun onEventClick(event: Event, currentView: View)
    fun onEventStatusChanged(event: Event, from: EventStatus, to: EventStatus)
    fun onEventDateChanged(event: Event, date: Date)
}
