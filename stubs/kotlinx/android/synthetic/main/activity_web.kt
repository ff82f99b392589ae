// Stands in for the kotlinx.android.synthetic accessors of layout activity_web.
package kotlinx.android.synthetic.main.activity_web

import android.app.Activity
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import com.meldaro.diaries.habitstracker.R

/**
 * Each read searches anew; the plugin's accessors cache found views per activity.
 */
val Activity.empty_view: LinearLayout get() = findViewById(R.id.empty_view)
val Activity.empty_view_image: ImageView get() = findViewById(R.id.empty_view_image)
val Activity.empty_view_text: TextView get() = findViewById(R.id.empty_view_text)
val Activity.progress_bar: ContentLoadingProgressBar get() = findViewById(R.id.progress_bar)
val Activity.webview: WebView get() = findViewById(R.id.webview)
