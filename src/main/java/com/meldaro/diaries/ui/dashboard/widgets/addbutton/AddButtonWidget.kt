/*
 * Defines the add-button dashboard entry as a Widget of type ButtonAdd with fixed constructor
 * arguments.
 */
package com.meldaro.diaries.ui.dashboard.widgets.addbutton

import com.meldaro.diaries.ui.dashboard.widgets.Widget
import com.meldaro.diaries.ui.dashboard.widgets.WidgetType

class AddButtonWidget :
    Widget(
        null, WidgetType.ButtonAdd, -1
    )
