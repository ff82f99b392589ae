// Stands in for the kotlinx.android.synthetic accessors of layout item_custom_sound (views found inside a View).
package kotlinx.android.synthetic.main.item_custom_sound.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.meldaro.diaries.habitstracker.R

val View.custom_sound_icon: ImageView get() = findViewById(R.id.custom_sound_icon)
val View.custom_sound_select: ImageView get() = findViewById(R.id.custom_sound_select)
val View.custom_sound_title: TextView get() = findViewById(R.id.custom_sound_title)
