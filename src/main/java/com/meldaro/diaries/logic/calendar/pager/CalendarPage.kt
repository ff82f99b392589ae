package com.meldaro.diaries.logic.calendar.pager

import android.view.View

import com.meldaro.diaries.calendar.loader.LoadCallback

/**
 * A page shown by CalendarPagerAdapter. It also gets load callbacks through LoadCallback.
 */
interface CalendarPage : LoadCallback {
    val view: View
    val title: String
}
