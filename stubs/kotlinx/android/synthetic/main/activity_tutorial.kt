// Stands in for the kotlinx.android.synthetic accessors of layout activity_tutorial.
package kotlinx.android.synthetic.main.activity_tutorial

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.meldaro.diaries.habitstracker.R
import com.meldaro.library.utils.views.NonSwipeableViewPager
import me.relex.circleindicator.CircleIndicator

/**
 * Each read calls findViewById again, while the plugin's accessors cache found views per activity.
 */
val Activity.indicator: CircleIndicator get() = findViewById(R.id.indicator)
val Activity.tutorial_button_next: FloatingActionButton get() = findViewById(R.id.tutorial_button_next)
val Activity.tutorial_button_skip: TextView get() = findViewById(R.id.tutorial_button_skip)
val Activity.tutorial_clock: ImageView get() = findViewById(R.id.tutorial_clock)
val Activity.view_pager: NonSwipeableViewPager get() = findViewById(R.id.view_pager)
