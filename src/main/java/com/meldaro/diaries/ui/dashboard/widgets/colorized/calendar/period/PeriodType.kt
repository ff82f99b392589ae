/*
 * Two period lengths, Week and Month, as plain constants with no data.
 */
package com.meldaro.diaries.ui.dashboard.widgets.colorized.calendar.period

enum class PeriodType {
    Week,
    Month
}
