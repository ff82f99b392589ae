package com.meldaro.diaries.logic.calendar.pager

import android.content.Context
import android.util.AttributeSet

import androidx.viewpager.widget.ViewPager

class CalendarFormPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {

    /**
     * Opens on the middle page so the user can swipe both ways. With 50000 pages this is position
     * 25000.
     */
    fun scrollToCenter() {
        setCurrentItem(adapter!!.count / 2)
    }

    /**
     * The adapter has to be set first because scrollToCenter reads adapter!!.count.
     */
    fun setup(pagerAdapter: CalendarPagerAdapter) {
        adapter = pagerAdapter
        scrollToCenter()
    }
}
