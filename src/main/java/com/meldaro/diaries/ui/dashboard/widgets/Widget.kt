package com.meldaro.diaries.ui.dashboard.widgets

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.Entity
import org.json.JSONObject

/**
 * Default position is the current row count plus one (positions start at 1), so a new widget is
 * placed after all stored widgets.
 */
@DatabaseTable
open class Widget(
    @DatabaseField
    var content: String? = null,
    @DatabaseField(columnName = "widget_type")
    var widgetType: WidgetType? = null,
    @DatabaseField var position: Int = HelperFactory.getHelper().sizeOf(Widget::class).toInt() + 1
) : Entity() {

    //region Widget Data

    companion object {
        private const val DEFAULT_WIDGET_VERSION = 1

        private const val DATA_VERSION_KEY = "widget_version"
        private const val DATA_POSITION_KEY = "widget_position"
    }

    /**
     * Version of the default parameters
     * Override [getDefaultWidgetParameters] to add more parameters and increase version to keep defaults valid
     * */
    open fun getWidgetVersion(): Int = DEFAULT_WIDGET_VERSION

    /**
     * Subclasses overriding this should keep both keys, since setDefaultData reads them with
     * getInt and throws if either is missing.
     */
    open fun getDefaultWidgetParameters() = JSONObject().apply {
        put(DATA_VERSION_KEY, getWidgetVersion())
        put(DATA_POSITION_KEY, position)
    }

    open fun setDefaultData(data: JSONObject) {
        // A stored version different from getWidgetVersion triggers migrate before the position is
        // restored.
        if (getWidgetVersion() != data.getInt(DATA_VERSION_KEY)) {
            migrate()
        }
        // Position always comes from the data, even after migrating.
        position = data.getInt(DATA_POSITION_KEY)
    }

    /**
     * Migrates data on version update
     * */
    open fun migrate() {}

    //endregion

    //region Widget Content

    /**
     * Whether the widget can be loaded from [content]. False by default
     * */
    open fun canLoadFromContent() = false

    open fun parseContentToDB() {}

    //endregion
}
