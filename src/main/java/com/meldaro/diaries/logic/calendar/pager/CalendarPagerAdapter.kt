package com.meldaro.diaries.logic.calendar.pager

import android.content.Context
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

/**
 * Pseudo-endless pager. Pages are cached by position until ViewPager destroys them.
 */
abstract class CalendarPagerAdapter : PagerAdapter() {
    private val pages = SparseArray<CalendarPage>()
    /**
     * Fixed page count. The center, position 25000, is offset 0.
     */
    override fun getCount(): Int {
        return 50000
    }

    /**
     * Gives the position relative to the center: 25003 gives 3 and 24998 gives -2.
     */
    fun getOffsetFromCenter(position: Int): Int {
        return position - count / 2
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == (obj as CalendarPage).view
    }

    /**
     * Expects a page at this position created by instantiateItem. Removing it from the cache makes
     * a later visit create a fresh page.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val page = pages[position]
        container.removeView(page!!.view)
        pages.remove(position)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        val page = pages[position]
        return page?.title
    }

    abstract fun createPage(context: Context, position: Int): CalendarPage

    /**
     * Reuses the cached page for this position, so its view is added to the container only once.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        var page = pages[position]
        if (page == null) {
            val context = container.context
            page = createPage(context, position)
            container.addView(page.view)
            pages.put(position, page)
        }
        return page
    }
}
