// Stands in for the kotlinx.android.synthetic accessors of layout fragment_history.
package kotlinx.android.synthetic.main.fragment_history

import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.ui.views.RecyclerViewEmptySupport

/**
 * With no fragment view, requireView throws IllegalStateException, where the plugin's accessors
 * give null; nothing is cached here either.
 */
val Fragment.empty_view: LinearLayout get() = requireView().findViewById(R.id.empty_view)
val Fragment.empty_view_image: AppCompatImageView get() = requireView().findViewById(R.id.empty_view_image)
val Fragment.empty_view_text: AppCompatTextView get() = requireView().findViewById(R.id.empty_view_text)
val Fragment.entity_recycler: RecyclerViewEmptySupport get() = requireView().findViewById(R.id.entity_recycler)
val Fragment.fab_history: FloatingActionButton get() = requireView().findViewById(R.id.fab_history)
val Fragment.progress_bar: ContentLoadingProgressBar get() = requireView().findViewById(R.id.progress_bar)
