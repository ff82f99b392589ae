/*
 * Drop target image view that records whether the last event was a drop. It forwards each hover
 * and drop callback to the DropTarget set through setDragListener.
 */
package com.meldaro.diaries.ui.views.alarm

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import com.meldaro.diaries.listeners.drag.DraggableTarget
import com.meldaro.diaries.listeners.drag.DropTarget

class DropTargetImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                    defStyle: Int = 0)
    : AppCompatImageView(context, attrs, defStyle), DraggableTarget {

    /**
     * True only after onDrop. Either hover callback resets it to false, and it starts as false.
     */
    private var isDragging: Boolean = false
    private var dropListener: DropTarget? = null

    override fun onHoverEnter() {
        isDragging = false
        dropListener?.onHoverEnter()
    }

    override fun isDragging() = isDragging

    override fun onHoverExit() {
        isDragging = false
        dropListener?.onHoverExit()
    }

    override fun onDrop() {
        isDragging = true
        dropListener?.onDrop()
    }

    /**
     * Returns a new Rect on each call, filled with this view's hit rectangle in its parent's
     * coordinates.
     */
    override fun getRect() = Rect().apply { getHitRect(this) }

    fun setDragListener(listener: DropTarget) {
        dropListener = listener
    }
}
