/*
 * Drives a paged onboarding screen whose page views, per-page state changes and final step come
 * from subclasses. setupViews builds a ViewPager adapter over pageCount pages and wires the skip
 * and next buttons. It also blends the background and status bar colors between neighbouring pages
 * as the user scrolls. Skip creates default notes and widgets on a background task and then opens
 * the main screen. Next moves forward one page, or calls finishTutorial on the last page.
 */
package com.meldaro.diaries.ui.activities.setup

import android.animation.ArgbEvaluator
import android.content.Intent
import android.graphics.drawable.Animatable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.meldaro.diaries.analytics.Analytics
import com.meldaro.diaries.components.other.PageChangeAdapter
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.AppUtils
import com.meldaro.diaries.helpers.DebugLogger
import com.meldaro.diaries.helpers.ViewUtils
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.activities.MainActivity
import com.meldaro.diaries.ui.activities.edit.ProfileEditActivity
import kotlinx.android.synthetic.main.activity_tutorial.*

abstract class TutorialActivity : ProfileEditActivity() {

  // Sets both the adapter's page count and the offscreen page limit.
  abstract val pageCount: Int

  override val contentLayoutId: Int
    get() = R.layout.activity_tutorial

  // The adapter adds the returned view to the container itself, so the view must not already have
  // a parent.
  abstract fun createPageView(position: Int, container: ViewGroup): View
  abstract fun updatePageState(position: Int, state: Int)
  abstract fun finishTutorial()

  // statusBarColor exists only from Lollipop on; older devices keep their existing status bar
  // color.
  private fun setStatusBarColor(color: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      window.statusBarColor = color
    }
  }

  // The tutorial is recorded as passed before the main screen starts and this activity closes.
  fun openMainActivity() {
    AppPreferences.setTutorialPassed(this)
    startActivity(Intent(this, MainActivity::class.java))
    finish()
  }

  override fun setupViews() {

    Analytics.trackEvent(this, "tutorial", AppUtils.createArgsBundle("result", "tutorial_started"))

    val viewPager = view_pager
    // A limit equal to the page count keeps every page instantiated instead of destroying pages
    // that scroll out of range.
    viewPager.offscreenPageLimit = pageCount
    viewPager.setSlowSpeed(if (AppPreferences.isTesting(this)) 20 else 800)

    viewPager.adapter = object : PagerAdapter() {
      override fun getCount(): Int = pageCount

      // Each page view is its own key, because instantiateItem returns the view it added.
      override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

      override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val view = createPageView(position, collection)
        collection.addView(view)
        return view
      }

      override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
      }
    }

    val pageColors = getPageColors()
    val pageStatusbarColors = getPageStatusBarColors()

    tutorial_button_skip.setOnClickListener {
      Analytics.trackEvent(this@TutorialActivity, "tutorial", AppUtils.createArgsBundle("result", "tutorial_skipped"))
      // The three steps run in order on a background thread, so the main screen opens only after
      // the defaults have been created.
      CallbackTask {
        HelperFactory.helper.generateDefaultNotes()
        HelperFactory.helper.createDefaultWidgets()
        openMainActivity()
      }.execute()
    }

    val listener = View.OnClickListener {
      if (viewPager.currentItem == viewPager.adapter!!.count - 1) {
        // A failure in finishTutorial is only logged, and the user stays on the last page.
        try {
          finishTutorial()
        } catch (e: Exception) {
          DebugLogger.logError(e)
        }
      } else {
        // Any running pager animation is cancelled before the smooth scroll to the next page
        // starts.
        ViewUtils.Animations.cancel(viewPager)
        viewPager.setCurrentItem(viewPager.currentItem + 1, true)
      }
    }
    tutorial_button_next.setOnClickListener(listener)

    indicator.setViewPager(viewPager)

    setStatusBarColor(pageStatusbarColors[0])

    viewPager.addOnPageChangeListener(object : PageChangeAdapter() {

      private var lastPageReached = false
      private val argbEvaluator = ArgbEvaluator()

      override fun onPageScrollStateChanged(state: Int) {

        // Starting a drag cancels any running pager animation so it does not fight the user's
        // touch.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
          ViewUtils.Animations.cancel(viewPager)
        }

        updatePageState(viewPager.currentItem, state)
      }

      override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Between two pages the colors are blended by the scroll offset. For example, position 1
        // with offset 0.25 gives 75% of the second page's color and 25% of the third's.
        if (position < viewPager.adapter!!.count - 1 && position < pageColors.size - 1) {
          val evaluate = argbEvaluator.evaluate(positionOffset, pageColors[position], pageColors[position + 1])
          viewPager.setBackgroundColor(evaluate as Int)

          setStatusBarColor(argbEvaluator.evaluate(positionOffset, pageStatusbarColors[position], pageStatusbarColors[position + 1]) as Int)
        } else {
          // On the last page, or past the end of the color list, the index is clamped to the last
          // color. With five pages and four colors, page index 4 uses color index 3.
          viewPager.setBackgroundColor(pageColors[Math.min(position, pageColors.size - 1)])
          setStatusBarColor(pageStatusbarColors[Math.min(position, pageColors.size - 1)])
        }
      }

      override fun onPageSelected(position: Int) {
        // lastPageReached makes the reverse button animation play only when the user leaves the
        // last page, not on every earlier page change.
        if (position == viewPager.adapter!!.count - 1) {
          lastPageReached = true
          (tutorial_clock.drawable as Animatable).start()
          animateFab(R.drawable.tutorial_fab_avd)
        } else if (lastPageReached) {
          lastPageReached = false
          animateFab(R.drawable.tutorial_fab_avd_back)
        }
      }

      private fun animateFab(resourceId: Int) {
        val nextBtn = tutorial_button_next
        nextBtn.setImageResource(resourceId)
        (nextBtn.drawable as Animatable).start()
      }
    })

  }

  override fun getScreenName(): String? {
    return "tutorial"
  }

  // There are four colors, one per page; pages beyond the fourth reuse the last color through the
  // clamping in onPageScrolled.
  open fun getPageColors(): IntArray {
    return intArrayOf(ContextCompat.getColor(this, R.color.tutorial_page_1), ContextCompat.getColor(this, R.color.tutorial_page_2), ContextCompat.getColor(this, R.color.tutorial_page_3), ContextCompat.getColor(this, R.color.tutorial_page_4))
  }

  open fun getPageStatusBarColors(): IntArray {
    return intArrayOf(ContextCompat.getColor(this, R.color.tutorial_page_1_statusbar), ContextCompat.getColor(this, R.color.tutorial_page_2_statusbar), ContextCompat.getColor(this, R.color.tutorial_page_3_statusbar), ContextCompat.getColor(this, R.color.tutorial_page_4_statusbar))
  }
}
