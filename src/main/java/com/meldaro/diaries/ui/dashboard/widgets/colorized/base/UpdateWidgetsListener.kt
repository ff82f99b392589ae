/*
 * Callback a configurator calls after it saves or deletes a widget, so the listener can refresh.
 */
package com.meldaro.diaries.ui.dashboard.widgets.colorized.base

interface UpdateWidgetsListener {
    fun onWidgetsUpdated()
}
