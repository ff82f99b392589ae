/*
 * Draws a page indicator over a RecyclerView: one dot per adapter item in a row centered near the
 * bottom, plus an active dot that slides toward the next position as the first visible item
 * scrolls out to the left. One Paint is shared. onDrawOver sets its color for the inactive row
 * first and then for the active dot, so the active dot is drawn on top. It needs a non-null
 * adapter and a LinearLayoutManager.
 */
package com.meldaro.diaries.ui.support

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max

class CircleIndicatorDecoration(
    private val activeColor: Int, private val inactiveColor: Int
) : RecyclerView.ItemDecoration() {

    companion object {

        /**
         * Read once from system resources when the class loads; with density 2, dots are 8 px wide
         * and 16 px apart, and the margin is 32 px.
         */
        private val density = Resources.getSystem().displayMetrics.density
    }

    private val bottomMargin: Int = (16 * density).toInt()
    private val strokeWidth: Float = 4 * density
    private val dotDiameter: Float = 4 * density
    private val spacing: Float = 8 * density
    private val interpolator = AccelerateDecelerateInterpolator()
    private val paint = Paint()

    init {
        paint.strokeWidth = strokeWidth
        paint.style = Paint.Style.STROKE
        paint.isAntiAlias = true
    }

    override fun onDrawOver(
        canvas: Canvas, parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.onDrawOver(canvas, parent, state)
        val itemCount = parent.adapter!!.itemCount

        // With density 2 and 3 items, the width is 8*3 + 2*16 = 56 px, so on a 1080 px wide list
        // startLeft is 512. max keeps the width at 0 when there are no items.
        val dotsWidth =
            dotDiameter * itemCount + max(0, itemCount - 1) * spacing
        val startLeft = (parent.width - dotsWidth) / 2
        val startTop = parent.height - bottomMargin * 0.5f

        drawInactiveDots(canvas, startLeft, startTop, itemCount)

        val layoutManager = parent.layoutManager as LinearLayoutManager?
        val activePosition =
            layoutManager!!.findFirstVisibleItemPosition()
        // When nothing is visible, only the inactive row is drawn.
        if (activePosition == RecyclerView.NO_POSITION) return

        val activeChild =
            layoutManager.findViewByPosition(activePosition)
        val left = activeChild!!.left
        val width = activeChild.width
        // Share of the first visible item already scrolled out to the left
        val progress = interpolator.getInterpolation(left * -1 / width.toFloat())

        drawActiveDot(canvas, startLeft, startTop, activePosition, progress)
    }

    private fun drawInactiveDots(
        canvas: Canvas, startLeft: Float,
        startTop: Float, itemCount: Int
    ) {
        paint.color = inactiveColor
        val itemWidth = dotDiameter + spacing
        var cx = startLeft
        for (i in 0 until itemCount) {
            canvas.drawCircle(cx, startTop, dotDiameter / 2, paint)
            cx += itemWidth
        }
    }

    private fun drawActiveDot(
        canvas: Canvas, startLeft: Float,
        startTop: Float, currentPosition: Int, progress: Float
    ) {
        paint.color = activeColor
        val itemDiameter = dotDiameter + spacing
        if (progress == 0f) {
            val cx = startLeft + currentPosition * itemDiameter
            canvas.drawCircle(cx, startTop, dotDiameter / 2, paint)
        } else {
            // progress moves the dot by that share of one dot step: position 1, progress 0.5 and
            // density 2 give 512 + 24 + 12 = 548.
            val cx =
                startLeft + currentPosition * itemDiameter + (spacing * progress + dotDiameter * progress)
            canvas.drawCircle(cx, startTop, dotDiameter / 2, paint)
        }
    }
}
