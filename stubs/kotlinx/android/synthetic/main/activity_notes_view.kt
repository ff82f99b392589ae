// Stands in for the kotlinx.android.synthetic accessors of layout activity_notes_view.
package kotlinx.android.synthetic.main.activity_notes_view

import android.app.Activity
import androidx.viewpager.widget.ViewPager
import com.meldaro.diaries.habitstracker.R

/**
 * Uncached, unlike the plugin.
 */
val Activity.activity_note_view_pager: ViewPager get() = findViewById(R.id.activity_note_view_pager)
