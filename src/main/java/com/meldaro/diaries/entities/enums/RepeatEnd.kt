/*
 * Ways a repeat can stop: never, at a date, or after an event count.
 */
package com.meldaro.diaries.entities.enums

enum class RepeatEnd {
    Never, Date, AfterEventCount
}
