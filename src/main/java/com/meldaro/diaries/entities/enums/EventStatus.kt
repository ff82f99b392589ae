/*
 * Lists the states an event can be in, including dateless and deleted.
 */
package com.meldaro.diaries.entities.enums

enum class EventStatus {
    Scheduled, Missed, Completed, Deferred,
    WithoutDate, Deleted
}
