// Stands in for the kotlinx.android.synthetic accessors of layout item_profile_filter (views found inside a View).
package kotlinx.android.synthetic.main.item_profile_filter.view

import android.view.View
import com.meldaro.diaries.habitstracker.R
import de.hdodenhof.circleimageview.CircleImageView

val View.profile_avatar: CircleImageView get() = findViewById(R.id.profile_avatar)
