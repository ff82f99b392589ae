// Stands in for the kotlinx.android.synthetic accessors of layout activity_custom_sound_picker.
package kotlinx.android.synthetic.main.activity_custom_sound_picker

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.meldaro.diaries.habitstracker.R

/**
 * Uncached, unlike the plugin.
 */
val Activity.custom_sounds: RecyclerView get() = findViewById(R.id.custom_sounds)
