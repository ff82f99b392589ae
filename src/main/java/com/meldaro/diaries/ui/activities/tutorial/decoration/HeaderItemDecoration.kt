/*
 * Item decoration that draws an inflated header layout above the first adapter item. The header is
 * inflated and measured once. getItemOffsets opens a gap of its measured height above position 0,
 * and onDraw paints the header into that gap. The header therefore scrolls with the first item and
 * is not drawn while that item is off screen.
 */
package com.meldaro.diaries.ui.activities.tutorial.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.meldaro.diaries.habitstracker.R

internal class HeaderItemDecoration(context: Context, parent: RecyclerView, resId: Int) : RecyclerView.ItemDecoration() {
    private val headerView: View

    init {
        headerView = LayoutInflater.from(context).inflate(resId, parent, false)
        // The width is fixed to the tutorial header dimension and the height is unconstrained, so
        // measuredHeight is the header's natural height at that width.
        headerView.measure(
            View.MeasureSpec.makeMeasureSpec(context.resources.getDimensionPixelSize(R.dimen.tutorial_header_width), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
    }

    override fun getItemOffsets(outRect: Rect,
                                view: View,
                                parent: RecyclerView,
                                state: RecyclerView.State
    ) {
        val pos = parent.getChildAdapterPosition(view)
        // NO_POSITION and every other position get no offset.
        if (pos == 0) {
            outRect.set(0, headerView.measuredHeight, 0, 0)
        } else {
            outRect.setEmpty()
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)
        headerView.layout(parent.left, 0, parent.right, headerView.measuredHeight)
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val pos = parent.getChildAdapterPosition(child)
            if (pos != 0) {
                continue
            }
            canvas.save()
            // Moves the origin to the gap's top, which is the child's top minus the header height.
            // The save and restore keep this shift out of later drawing.
            canvas.translate(0f, (child.top - headerView.measuredHeight).toFloat())
            headerView.draw(canvas)
            canvas.restore()
            break
        }
    }
}
