// Stands in for the kotlinx.android.synthetic accessors of layout view_calendar_form_month (views found inside a View).
package kotlinx.android.synthetic.main.view_calendar_form_month.view

import android.view.View
import android.widget.GridLayout
import android.widget.ProgressBar
import com.meldaro.diaries.habitstracker.R

val View.calendar_form_month_grid: GridLayout get() = findViewById(R.id.calendar_form_month_grid)
val View.calendar_form_month_load_progress: ProgressBar get() = findViewById(R.id.calendar_form_month_load_progress)
