// Stands in for the kotlinx.android.synthetic accessors of layout activity_alarm.
package kotlinx.android.synthetic.main.activity_alarm

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.ui.views.alarm.AlarmControlView

/**
 * Each read searches anew; the plugin's accessors cache found views per activity.
 */
val Activity.alarm_control_view: AlarmControlView get() = findViewById(R.id.alarm_control_view)
val Activity.alarm_medicine: TextView get() = findViewById(R.id.alarm_medicine)
val Activity.alarm_profiles: RecyclerView get() = findViewById(R.id.alarm_profiles)
val Activity.alarm_time: TextView get() = findViewById(R.id.alarm_time)
val Activity.container: FrameLayout get() = findViewById(R.id.container)
