/*
 * Lets a subclass implement only onPageSelected by giving empty bodies to the other two ViewPager
 * page-change callbacks.
 */
package com.meldaro.diaries.components.other

import androidx.viewpager.widget.ViewPager

abstract class PageChangeAdapter : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }
}
