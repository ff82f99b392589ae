package com.meldaro.diaries

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.meldaro.diaries.ui.activities.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The start command (README): launches the launcher activity as Android does, with the manifest's
 * Application, and prints what each screen it opens shows.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {

    @Test
    fun launch() {
        var activity: Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Follows the chain of started screens until one starts nothing more.
        while (true) {
            ShadowLooper.idleMainLooper()
            print(activity)
            // nextStartedActivity removes the intent it returns, so each start is followed once.
            val next = shadowOf(activity).nextStartedActivity ?: break
            // Built from the started intent so that its extras reach the next screen.
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        }
    }

    private fun print(activity: Activity) {
        // A screen that hands on to another at once (the main screen on a fresh install) shows nothing.
        if (activity.isFinishing) return println("== ${activity.javaClass.simpleName}: finished, opens the next")
        println("== ${activity.javaClass.simpleName}: ${activity.title}")
        show(activity.window.decorView, "  ")
    }

    private fun show(view: View, indent: String) {
        // Only what is on the screen: pages and rows scrolled out of it are left out.
        if (view.visibility != View.VISIBLE || !view.getGlobalVisibleRect(Rect())) return
        when (view) {
            is ViewPager -> println("${indent}[page] ${view.currentItem + 1}/${view.adapter?.count}")
            is Toolbar -> view.title?.let { println("${indent}[title] $it") }
            is BottomNavigationView -> println("${indent}[tabs] " + (0 until view.menu.size()).joinToString(" | ") {
                view.menu.getItem(it).title.toString() + if (view.menu.getItem(it).itemId == view.selectedItemId) " *" else "" })
            is TextView -> if (view.text.isNotBlank()) println("$indent${view.text}")
        }
        // The tab labels are already in the [tabs] line, so the bar's children are not printed
        // again.
        if (view is ViewGroup && view !is BottomNavigationView) {
            for (i in 0 until view.childCount) show(view.getChildAt(i), indent)
        }
    }
}
