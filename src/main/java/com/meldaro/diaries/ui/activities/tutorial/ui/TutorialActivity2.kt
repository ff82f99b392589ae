/*
 * Drives a three-page onboarding flow whose middle page lets the user build a list of profiles
 * before entering the app. Overrides of the base tutorial supply each page view and the per-page
 * colours. Page 1 wires a ProfileCardAdapter, whose imageView and selectedItem the avatar
 * callbacks then update. finishTutorial locks the pager and shows a progress bar, then either
 * passes the collected profiles to DefaultEventsTutorial or opens the main screen at once.
 */
package com.meldaro.diaries.ui.activities.tutorial.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.meldaro.diaries.R as DiariesR
import com.meldaro.diaries.tutorial.profile.ProfileCardAdapter
import com.meldaro.diaries.analytics.Analytics
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.AppUtils
import com.meldaro.diaries.helpers.ViewUtils
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.activities.setup.DefaultEventsTutorial
import com.meldaro.diaries.ui.activities.setup.TutorialActivity
import com.meldaro.diaries.ui.activities.tutorial.decoration.HeaderItemDecoration
import com.meldaro.library.utils.views.NonSwipeableViewPager
import me.relex.circleindicator.CircleIndicator
import java.io.File

class TutorialActivity2 : TutorialActivity() {

    /**
     * Assigned only when page index 1 is inflated, so avatar loading and finishTutorial rely on
     * that page having been created first.
     */
    private lateinit var adapter: ProfileCardAdapter

    /**
     * Must match the three entries in each colour array and the indices that createPageView
     * handles.
     */
    override val pageCount = 3

    private fun setupProfilesPage(layout: View) {
        adapter = ProfileCardAdapter(this)
        val profilesList = layout.findViewById<RecyclerView>(DiariesR.id.tutorial_profiles_list)
        profilesList.adapter = adapter
        profilesList.addItemDecoration(
            HeaderItemDecoration(this, profilesList, R.layout.view_tutorial_profiles_header)
        )

        // Re-evaluates the add button whenever cards are inserted or removed; other adapter
        // changes leave its enabled state as it was.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                updateAddButton()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                updateAddButton()
            }

            private fun updateAddButton() {
                val addProfile = layout.findViewById<TextView>(DiariesR.id.tutorial_profiles_add)
                // Without a purchase, at most three profiles can be added: with two cards the
                // button is enabled, adding a third makes 3 < 3 false and disables it, and
                // removing one enables it again.
                addProfile.isEnabled =
                    (AppPreferences.isPurchased(this@TutorialActivity2)
                            || adapter.itemCount < 3)
            }
        })
        layout.findViewById<View>(DiariesR.id.tutorial_profiles_add)
            .setOnClickListener {
                ViewUtils.Animations
                    .hideKeyboard(currentFocus)
                currentFocus?.clearFocus()

                val position = adapter.addItem(TutorialProfileItem())
                if (position == 1) //first item was added
                    adapter.notifyItemChanged(0) //update default item

                adapter.notifyItemInserted(position)
                profilesList.scrollToPosition(position)
            }
    }

    /**
     * Entry i colours page i, and the third page uses the page_4 resources to match the layout
     * that createPageView inflates for index 2.
     */
    override fun getPageColors(): IntArray {
        return intArrayOf(
            ContextCompat.getColor(
                this,
                R.color.tutorial_page_1
            ),
            ContextCompat.getColor(
                this,
                R.color.tutorial_page_2
            ),
            ContextCompat.getColor(
                this,
                R.color.tutorial_page_4
            )
        )
    }

    override fun getPageStatusBarColors(): IntArray {
        return intArrayOf(
            ContextCompat.getColor(
                this,
                R.color.tutorial_page_1_statusbar
            ),
            ContextCompat.getColor(
                this,
                R.color.tutorial_page_2_statusbar
            ),
            ContextCompat.getColor(
                this,
                R.color.tutorial_page_4_statusbar
            )
        )
    }

    /**
     * These pages keep no state that depends on scroll progress.
     */
    override fun updatePageState(pageIndex: Int, pageState: Int) {}

    override fun createPageView(index: Int, container: ViewGroup): View {
        val inflater = layoutInflater

        return when (index) {
            0 -> inflater.inflate(
                R.layout.layout_tutorial_page_1,
                container,
                false
            )
            1 -> {
                val page2 = inflater.inflate(
                    R.layout.layout_tutorial_page_2_new,
                    container,
                    false
                )
                // Runs each time this page is inflated, replacing the adapter instance that the
                // avatar methods and finishTutorial read.
                setupProfilesPage(page2)
                return page2
            }
            2 -> {
                val page4 = inflater.inflate(
                    R.layout.layout_tutorial_page_4,
                    container,
                    false
                )
                val tutorialText4 = page4.findViewById<TextView>(DiariesR.id.tutorial_text_4)
                tutorialText4.setText(R.string.tutorial_page_4_new)

                // Stays hidden until finishTutorial shows it in place of the final text.
                val progressBar = page4.findViewById<ContentLoadingProgressBar>(DiariesR.id.progress_bar)
                progressBar.hide()
                page4
            }
            else -> throw IllegalArgumentException("No page for index $index")
        }
    }

    /**
     * The name refers to a file in app-private storage. Its decoded bitmap goes to the selected
     * card and its image view, and then the file is deleted, so one name can be loaded only once.
     * A null name or a missing file changes nothing.
     */
    override fun loadAvatar(fileName: String?) {
        if (fileName != null) {
            val avatarFile = File(filesDir, fileName)
            if (avatarFile.exists()) {
                val photo = BitmapFactory.decodeFile(avatarFile.absolutePath)

                adapter.imageView?.setImageBitmap(photo)
                adapter.selectedItem?.photo = photo

                avatarFile.delete()
            }
        }
    }

    /**
     * Does the same update as loadAvatar but with an in-memory bitmap; a null bitmap clears both
     * the preview and the card's photo.
     */
    override fun onAvatarBitmapSelected(avatarBitmap: Bitmap?) {
        adapter.imageView?.setImageBitmap(avatarBitmap)
        adapter.selectedItem?.photo = avatarBitmap
    }

    override fun finishTutorial() {
        // Swaps the final text and the navigation controls for the spinner; disabling paging below
        // also stops swiping back while the profiles are processed.
        val textView4 = findViewById<TextView>(DiariesR.id.tutorial_text_4)
        textView4.visibility = View.INVISIBLE

        val progressBar = findViewById<ContentLoadingProgressBar>(DiariesR.id.progress_bar)
        progressBar.show()

        val skip = findViewById<TextView>(DiariesR.id.tutorial_button_skip)
        skip.visibility = View.INVISIBLE

        val next = findViewById<FloatingActionButton>(DiariesR.id.tutorial_button_next)
        next.visibility = View.INVISIBLE

        val indicator = findViewById<CircleIndicator>(DiariesR.id.indicator)
        indicator.visibility = View.INVISIBLE

        findViewById<NonSwipeableViewPager>(DiariesR.id.view_pager).setPagingEnabled(false)

        Analytics.trackEvent(this, "tutorial", AppUtils
            .createArgsBundle("result", "tutorial_completed"))

        // With at least one card, DefaultEventsTutorial receives the collected profiles and a
        // callback. That callback makes the first stored profile current, creates the default
        // widgets and opens the main screen. With no cards, the main screen opens immediately.
        if (adapter.itemCount != 0) {
            val profilesList = adapter.collectProfiles()
            DefaultEventsTutorial(this, profilesList) {
                val firstProfile = HelperFactory.helper.firstProfile
                AppPreferences.setCurrentProfile(this, firstProfile!!.id)

                HelperFactory.helper.createDefaultWidgets()

                openMainActivity()
            }
                .execute()
        } else
            openMainActivity()
    }
}
