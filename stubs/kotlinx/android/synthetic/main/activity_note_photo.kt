// Stands in for the kotlinx.android.synthetic accessors of layout activity_note_photo.
package kotlinx.android.synthetic.main.activity_note_photo

import android.app.Activity
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.meldaro.diaries.habitstracker.R
import me.relex.circleindicator.CircleIndicator

/**
 * Each read searches anew, unlike the plugin, which caches views per activity.
 */
val Activity.indicator: CircleIndicator get() = findViewById(R.id.indicator)
val Activity.iv_note_photo_back_action: ImageView get() = findViewById(R.id.iv_note_photo_back_action)
val Activity.note_photo_view_pager: ViewPager get() = findViewById(R.id.note_photo_view_pager)
