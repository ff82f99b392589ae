/*
 * Lists the allowed item counts for a list widget; each count is also its own title.
 */
package com.meldaro.diaries.ui.dashboard.widgets.agenda.filter.period

import android.content.Context
import com.meldaro.diaries.listeners.TitleProvider

enum class WidgetSize(override val itemId: Long, val count: Long) :
    TitleProvider {

    One(0, 1),
    Three(1, 3),
    Five(2, 5),
    Ten(3, 10),
    Fifteen(4, 15),
    Twenty(5, 20);

    override fun titleFor(context: Context): String = count.toString()

    companion object {
        // Maps a stored count back to a constant; any count that is not listed falls to Twenty.
        // For example, 7 gives Twenty, while 5 gives Five, which is also the default.
        fun fromCount(count: Long) = when {
            count == One.count -> One
            count == Three.count -> Three
            count == Five.count -> Five
            count == Ten.count -> Ten
            count == Fifteen.count -> Fifteen
            else -> Twenty
        }

        val defaultCount: Long
            get() = Five.count
    }
}
