// Stands in for the kotlinx.android.synthetic accessors of layout fragment_share.
package kotlinx.android.synthetic.main.fragment_share

import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.meldaro.diaries.habitstracker.R

/**
 * Throws without a view; the plugin gives null.
 */
val Fragment.share_button: Button get() = requireView().findViewById(R.id.share_button)
val Fragment.share_text_main: TextView get() = requireView().findViewById(R.id.share_text_main)
