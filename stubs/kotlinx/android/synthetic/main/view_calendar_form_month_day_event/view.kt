// Stands in for the kotlinx.android.synthetic accessors of layout view_calendar_form_month_day_event (views found inside a View).
package kotlinx.android.synthetic.main.view_calendar_form_month_day_event.view

import android.view.View
import android.widget.TextView
import com.meldaro.diaries.habitstracker.R

val View.calendar_form_day_event_title: TextView get() = findViewById(R.id.calendar_form_day_event_title)
