/*
 * Lists the time windows an upcoming-events widget can show. Each one has a fixed numeric id,
 * exposed as itemId, and a string resource that titleFor resolves. EventsWidgetData turns each
 * period into the end of its date window; Today extends nothing.
 */
package com.meldaro.diaries.ui.dashboard.widgets.agenda.filter.period

import android.content.Context
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.listeners.TitleProvider

enum class WidgetListPeriod(private val periodId: Long, private val titleResId: Int) :
    TitleProvider {
    Today(0, R.string.widget_list_period_today),
    Tomorrow(1, R.string.widget_list_period_tomorrow),
    Week(2, R.string.widget_list_period_week),
    TwoWeeks(3, R.string.widget_list_period_two_weeks),
    Month(4, R.string.widget_list_period_month),
    Year(5, R.string.widget_list_period_year);

    override val itemId: Long
        get() = periodId

    override fun titleFor(context: Context): String = context!!.getString(titleResId)
}
