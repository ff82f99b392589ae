/*
 * Base for category widgets that show a list of items, with their settings stored as a JSON string
 * in content. canLoadFromContent parses content into the fields, and parseContentToDB builds the
 * JSON from those fields and writes it back. The JSON holds a "size" key, a "period" key only when
 * isPeriodAllowed is true, and whatever the base parameters and addCustomParameters add. The keys
 * written by getListOptions must therefore match the keys read on load.
 */
package com.meldaro.diaries.ui.dashboard.widgets.agenda.filter

import android.content.Context
import android.os.AsyncTask
import com.meldaro.diaries.ui.dashboard.widgets.WidgetType
import com.meldaro.diaries.ui.dashboard.widgets.agenda.CategoryWidget
import com.meldaro.diaries.ui.dashboard.widgets.colorized.list.listeners.ItemsChangedListener
import com.meldaro.diaries.ui.dashboard.widgets.agenda.filter.period.WidgetListPeriod
import com.meldaro.diaries.ui.dashboard.widgets.agenda.filter.period.WidgetSize
import org.json.JSONObject

abstract class DataListWidget<T> internal constructor(content: String?,
                                                      widgetType: WidgetType)
    : CategoryWidget(content, widgetType) {

    companion object {
        private const val DATA_PERIOD_KEY = "period"
        private const val DATA_SIZE_KEY = "size"
    }

    abstract fun isPeriodAllowed(): Boolean
    internal var widgetDataListPeriod: WidgetListPeriod? = null
    internal var size: Long = WidgetSize.defaultCount

    abstract fun getWidgetTitle(context: Context, isShort: Boolean = false): String

    override fun canLoadFromContent(): Boolean {
        // Null or empty content returns false and leaves period and size at their current values.
        if (content.isNullOrEmpty())
            return false

        // Malformed JSON, a missing key, or a period name that valueOf does not recognise throws
        // an exception rather than returning false.
        val data = JSONObject(content)

        setDefaultData(data)

        initializeCustomParameters(data)

        if (isPeriodAllowed()) {
            widgetDataListPeriod = WidgetListPeriod.valueOf(data.getString(DATA_PERIOD_KEY))
        }

        size = data.getLong(DATA_SIZE_KEY)

        return true
    }

    open fun addCustomParameters(data: JSONObject) {}

    override fun parseContentToDB() {
        val data = getListOptions()

        addCustomParameters(data)

        content = data.toString()
    }

    /**
     * By default there is no loader; a subclass can return an AsyncTask that produces a List<T>
     * for the listener.
     */
    open fun getDataLoader(context: Context,
                           listener: ItemsChangedListener<T>): AsyncTask<Void, List<T>, List<T>>? = null

    private fun getListOptions(): JSONObject {
        val data = getDefaultWidgetParameters()

        if (isPeriodAllowed())
            data.put(DATA_PERIOD_KEY, widgetDataListPeriod.toString())

        data.put(DATA_SIZE_KEY, size)

        return data
    }

}
