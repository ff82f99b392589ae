/*
 * Supplies calendar pages for a pager, one MonthView per position, offset in months from the
 * central position and sharing one event source and selection target.
 */
package com.meldaro.diaries.calendar.month.day

import android.content.Context
import com.meldaro.diaries.calendar.loader.EventSource
import com.meldaro.diaries.calendar.month.DaySelectTarget
import com.meldaro.diaries.calendar.month.MonthDays
import com.meldaro.diaries.logic.calendar.pager.CalendarPage
import com.meldaro.diaries.logic.calendar.pager.CalendarPagerAdapter

class MonthPagerAdapter(private val eventsSource: EventSource, private val daySelectTarget: DaySelectTarget): CalendarPagerAdapter() {
    override fun createPage(context: Context, position: Int): CalendarPage {
        val monthDays = MonthDays(getOffsetFromCenter(position))
        val page = MonthView(context)
        page.setup(monthDays, eventsSource, daySelectTarget)
        return page
    }

    /**
     * POSITION_NONE marks every existing page as stale, so a data-set change rebuilds all pages
     * through createPage.
     */
    override fun getItemPosition(target: Any): Int {
        return POSITION_NONE
    }
}
