/*
 * Shows a share screen and provides shareApp, which sends an invitation through the system
 * chooser. shareApp writes a bundled image to the cache directory the first time it is needed and
 * exposes it through a FileProvider URI. It adds a text message with a market link and a subject
 * carrying the current year. On the first share it records a preference flag and seeds extra
 * preinstalled tasks. The same flag, together with the build flavor, chooses which headline the
 * screen displays.
 */
package com.meldaro.diaries.fragments.share

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.meldaro.diaries.ui.base.BaseFragment
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.DebugLogger
import com.meldaro.diaries.helpers.DiaryUtils
import com.meldaro.diaries.helpers.FlavorChecker
import com.meldaro.diaries.helpers.ViewUtils
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.tasks.DefaultTasksCreator
import kotlinx.android.synthetic.main.fragment_share.*
import java.io.File
import java.io.FileOutputStream

class ShareFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_share
    }

    override fun setupViews() {
        // After a share, or in other flavors, the plain headline is shown. Otherwise the headline
        // is an invitation formatted with the current year.
        if (AppPreferences.isShared(context!!) || !FlavorChecker.isHabitsTracker()) {
            share_text_main.text = getString(R.string.share_text_main)
        } else {
            share_text_main.text = getString(R.string.share_dialog, DiaryUtils.getCurrentYear())
        }

        ViewUtils.tintDrawable(
            share_button.background,
            ContextCompat.getColor(context!!, R.color.colorAccent)
        )

        val drawable = AppCompatResources.getDrawable(context!!, R.drawable.menu_share)
        // mutate gives this instance its own state, so tinting it white does not recolor other
        // uses of the same drawable.
        val icon = drawable?.mutate()
        ViewUtils.tintDrawable(icon, Color.WHITE)
        share_button.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null)
        share_button.setOnClickListener {
            // The headline switches to the plain text right away, because the share recorded below
            // is about to happen.
            share_text_main.text = getString(R.string.share_text_main)
            shareApp(context!!)
        }
    }

    override fun getTitle(): Int {
        return R.string.navigation_menu_share
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        fun shareApp(context: Context) {
            val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.share_attach)

            // The file has a fixed name and is written only when absent, so later shares reuse it.
            // If the cache is cleared, the next call writes it again.
            val file = File(context.cacheDir, "share.png")
            if (!file.exists()) {
                var fos: FileOutputStream? = null
                try {
                    fos = FileOutputStream(file)
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                    fos.flush()
                    fos.close()
                    file.setReadable(true, false)

                } catch (ex: Exception) {
                    DebugLogger.logError(ex)
                    fos?.close()
                    // A partial file is removed so the exists check below skips the attachment,
                    // and the next call tries writing again.
                    file.delete()
                }
            }
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "image/png"
            if (file.exists()) {
                // The authority must match a provider declared for the package name followed by
                // ".file.provider", or this call throws.
                val uriForFile = FileProvider.getUriForFile(
                    context,
                    context.packageName + ".file.provider",
                    file
                )
                shareIntent.putExtra(Intent.EXTRA_STREAM, uriForFile)
            }

            val text = context.getString(R.string.share_text_message) + "\n" +
                    context.getString(R.string.link_market, context.packageName)
            shareIntent.putExtra(Intent.EXTRA_TEXT, text)
            shareIntent.putExtra(
                Intent.EXTRA_SUBJECT,
                context.getString(R.string.share_text_title, DiaryUtils.getCurrentYear())
            )
            // Grants the app the user picks permission to read the content URI of the image.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(
                Intent.createChooser(
                    shareIntent,
                    context.getString(R.string.navigation_menu_share)
                )
            )


            // The flag is set once the chooser opens, whether or not the user finishes sharing, so
            // the tasks are seeded at most once.
            if (!AppPreferences.isShared(context)) {
                AppPreferences.setShared(context)

                // the last ten preinstalled tasks are added once after the first share
                val tasks = context.resources.getStringArray(R.array.preinstalled_tasks)
                // With 25 entries the slice covers indices 15 to 24. Arrays of ten or fewer
                // entries add nothing, and because the flag is already set they are never retried.
                if (tasks.size > 10)
                    DefaultTasksCreator(AppPreferences.getPrefs(context)) {
                    }.execute(*tasks.sliceArray(tasks.size - 10 until tasks.size))
            }
        }
    }
}
