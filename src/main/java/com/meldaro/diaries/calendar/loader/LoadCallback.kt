/*
 * Receives the per-day event lists once a load has finished.
 */
package com.meldaro.diaries.calendar.loader

import com.meldaro.diaries.calendar.CalendarFormDay

interface LoadCallback {

    fun onResult(result: List<CalendarFormDay>)
}
