// Stands in for the kotlinx.android.synthetic accessors of layout view_calendar_form_month_day (views found inside a View).
package kotlinx.android.synthetic.main.view_calendar_form_month_day.view

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.meldaro.diaries.habitstracker.R

val View.calendar_form_month_day_events: LinearLayout get() = findViewById(R.id.calendar_form_month_day_events)
val View.calendar_form_month_day_title: TextView get() = findViewById(R.id.calendar_form_month_day_title)
val View.calendar_form_month_separator: View get() = findViewById(R.id.calendar_form_month_separator)
