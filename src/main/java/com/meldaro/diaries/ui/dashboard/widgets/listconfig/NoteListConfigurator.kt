/*
 * Configures the widget list dialog for notes: it uses the list configurator layout, turns limits
 * and categories on, turns periods off, and clears the cache when its view is destroyed.
 */
package com.meldaro.diaries.ui.dashboard.widgets.listconfig

import com.meldaro.diaries.entities.Note
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.ui.dashboard.widgets.colorized.list.configurator.WidgetListConfigurator

class NoteListConfigurator : WidgetListConfigurator<Note>() {

    override fun getLayoutId() = R.layout.dialog_widget_list_configurator

    override fun hasLimits() = true
    override fun hasCategories() = true
    override fun hasPeriods() = false

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
