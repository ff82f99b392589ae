/*
 * Sorts event statuses into four widget list kinds, each holding the string resource used as its
 * title.
 */
package com.meldaro.diaries.ui.dashboard.widgets.agenda.filter.mapping.status

import com.meldaro.diaries.entities.enums.EventStatus
import com.meldaro.diaries.habitstracker.R

enum class EventsType(
    val titleRes: Int
) {

    Upcoming(R.string.widget_title_upcoming_events),
    Missed(R.string.widget_title_missed_events),
    Tasks(R.string.widget_title_tasks),
    Completed(R.string.widget_title_completed_events);

    companion object Factory {

        fun fromStatus(status: EventStatus): EventsType =
            when (status) {
                // Deferred events count as upcoming, and any status not named in this when,
                // including ones added later, falls through to Completed.
                EventStatus.Scheduled,
                EventStatus.Deferred -> Upcoming
                EventStatus.Missed -> Missed
                EventStatus.WithoutDate -> Tasks
                else -> Completed
            }
    }
}
