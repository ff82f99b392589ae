/*
 * Calendar dashboard widget that stores its color, category and period type in its content string
 * and restores them. parseContentToDB serializes everything into content. canLoadFromContent
 * parses it back in the order base and color data, then category, then type, and returns false for
 * null or empty content.
 */
package com.meldaro.diaries.ui.dashboard.widgets.colorized.calendarform

import com.meldaro.diaries.ui.dashboard.widgets.WidgetType
import com.meldaro.diaries.ui.dashboard.widgets.agenda.CategoryWidget
import com.meldaro.diaries.ui.dashboard.widgets.colorized.calendar.period.PeriodType
import org.json.JSONObject

class CalendarFormWidget @JvmOverloads constructor(content: String? = null) : CategoryWidget(content, WidgetType.CalendarForm) {
    var type = PeriodType.Month
        private set

    override fun parseContentToDB() {
        val jsonObject = getDefaultWidgetParameters()
        // The enum is written through its name, for example "Month", which valueOf reads back when
        // loading.
        jsonObject.put(DATA_TYPE_KEY, type)
        content = jsonObject.toString()
    }

    override fun canLoadFromContent(): Boolean {
        if (!content.isNullOrEmpty()) {
            // The isNullOrEmpty check above has already excluded null here.
            val jsonObject = JSONObject(content!!)
            setDefaultData(jsonObject)
            initializeCustomParameters(jsonObject)
            // valueOf throws IllegalArgumentException for a name that is not a PeriodType
            // constant.
            this.type = PeriodType.valueOf(jsonObject.getString(DATA_TYPE_KEY))
            return true
        }
        return false
    }

    companion object {
        private const val DATA_TYPE_KEY = "type"
    }
}
