/*
 * Loads the sorted widgets from the database on first use and keeps them until clear is called. An
 * empty result is fetched again on every call.
 */
package com.meldaro.diaries.dashboard.factory

import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.ui.dashboard.widgets.Widget

object WidgetCache {

  private val widgets = ArrayList<Widget>()

  fun getWidgets(): List<Widget> {
    if (widgets.isEmpty()) {
      widgets.addAll(HelperFactory.getHelper().sortedWidgets)
    }
    return widgets
  }

  fun clear() {
    widgets.clear()
  }
}
