/*
 * Keeps the widget's tint as a hex color string and round-trips it through the widget's JSON
 * parameters on top of the base Widget data. The starting color depends on the app flavor until
 * saved content overrides it.
 */
package com.meldaro.diaries.ui.dashboard.widgets.agenda

import com.meldaro.diaries.helpers.FlavorChecker
import com.meldaro.diaries.ui.dashboard.widgets.Widget
import com.meldaro.diaries.ui.dashboard.widgets.WidgetType
import org.json.JSONObject

open class ColorizedWidget(content: String?, widgetType: WidgetType) : Widget(content, widgetType) {
    internal var widgetColor = if (FlavorChecker.isHabitsOrOctoalarm()) "#6D6D6D" else "#FFFFFF"

    override fun setDefaultData(jsonObject: JSONObject) {
        super.setDefaultData(jsonObject)
        // getString throws when the key is missing, so the JSON must come from
        // getDefaultWidgetParameters.
        this.widgetColor = jsonObject.getString(DATA_WIDGET_COLOR_KEY)
    }

    override fun getDefaultWidgetParameters(): JSONObject {
        val jsonObject = super.getDefaultWidgetParameters()
        // Subclasses extend this object further, so the color sits beside their own keys in one
        // JSON string.
        jsonObject.put(DATA_WIDGET_COLOR_KEY, widgetColor)
        return jsonObject
    }

    companion object {
        private const val DATA_WIDGET_COLOR_KEY = "widget_color"
    }
}
