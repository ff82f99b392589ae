// Stands in for the kotlinx.android.synthetic accessors of layout item_day_of_week (views found inside a View).
package kotlinx.android.synthetic.main.item_day_of_week.view

import android.view.View
import android.widget.TextView
import com.meldaro.diaries.habitstracker.R

val View.item_day_of_week: TextView get() = findViewById(R.id.item_day_of_week)
