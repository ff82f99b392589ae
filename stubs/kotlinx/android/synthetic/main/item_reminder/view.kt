// Stands in for the kotlinx.android.synthetic accessors of layout item_reminder (views found inside a View).
package kotlinx.android.synthetic.main.item_reminder.view

import android.view.View
import android.widget.TextView
import com.meldaro.diaries.habitstracker.R
import de.hdodenhof.circleimageview.CircleImageView

val View.reminder_comment: TextView get() = findViewById(R.id.reminder_comment)
val View.reminder_left: TextView get() = findViewById(R.id.reminder_left)
val View.reminder_period: TextView get() = findViewById(R.id.reminder_period)
val View.reminder_profile: CircleImageView get() = findViewById(R.id.reminder_profile)
val View.reminder_start_date: TextView get() = findViewById(R.id.reminder_start_date)
val View.reminder_status: TextView get() = findViewById(R.id.reminder_status)
val View.reminder_title: TextView get() = findViewById(R.id.reminder_title)
