/*
 * Drags a DragImageView within the touched container, keeping its centre inside a circle around
 * the container centre and checking it against the added targets. ACTION_DOWN records the start
 * position and the radius, each move repositions the image and runs a hit pass, and ACTION_UP or
 * ACTION_CANCEL runs a final pass and returns the image to its start.
 */
package com.meldaro.diaries.appbar

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import com.meldaro.diaries.listeners.drag.DraggableTarget
import com.meldaro.diaries.ui.views.alarm.DragImageView
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * Listener for drag events of a [DragImageView].
 */
class DragTouchListener(private val dragImage: DragImageView,
                        private val margin: Int): View.OnTouchListener {
    private val targets = ArrayList<DraggableTarget>()
    private var startX = -1f
    private var startY = -1f
    /**
     * Radius of the allowed circle, set on each ACTION_DOWN to half of the container width less a
     * margin on each side; -1 until then.
     */
    private var maxDistance = -1f

    /**
     * Compares the image's current hit rectangle with each target; dropped is true only for the
     * final pass from ACTION_UP or ACTION_CANCEL, which also hides the image on overlap.
     */
    private fun updateHitTargets(dropped: Boolean) {
        val dirtyRect = Rect()
        dragImage.getHitRect(dirtyRect)
        for (target in targets) {
            if (dirtyRect.intersect(target.getRect())) {
                // touching view
                if (!target.isDragging()) {
                    target.onDrop()
                }

                if (dropped) {
                    target.onHoverExit()
                    dragImage.visibility = View.INVISIBLE
                }
            } else {
                // outside view
                if (target.isDragging()) {
                    target.onHoverEnter()
                }
            }
        }
    }

    private fun isTouchingView(view: View, x: Float, y: Float): Boolean {
        val rect = Rect()
        view.getHitRect(rect)
        return rect.contains(x.roundToInt(), y.roundToInt())
    }

    private fun moveDragImage(container: View, x: Float, y: Float) {
        dragImage.visibility = View.VISIBLE
        // Half sizes let the image be centred on the touch point rather than placed by its
        // top-left corner.
        val dragWidthOffset = dragImage.width / 2f
        val dragHeightOffset = dragImage.height / 2f
        val origX = x - dragWidthOffset
        val origY = y - dragHeightOffset
        val vX = (x - container.width / 2).toFloat()
        val vY = (y - container.height / 2).toFloat()
        // squared distance is compared, so the image stays within maxDistance of the centre
        val touchPointDistance = vX.toDouble().pow(2.0) + vY.toDouble().pow(2.0)
        // Example: a 400-wide square container with margin 20 gives maxDistance 180; a touch at
        // (400, 200) is 200 from centre, so scale is 0.9 and the image is centred at (380, 200).
        if (touchPointDistance > maxDistance.toDouble().pow(2.0)) {
            val scale = maxDistance / Math.sqrt((vX * vX + vY * vY).toDouble())
            val endX = vX * scale + container.width / 2
            val endY = vY * scale + container.height / 2
            dragImage.x = endX.toFloat() - dragWidthOffset
            dragImage.y = endY.toFloat() - dragHeightOffset
        } else {
            dragImage.x = origX
            dragImage.y = origY
        }
        updateHitTargets(false)
        // After positioning, any target still reporting isDragging hides the image.
        for (t in targets) {
            if (t.isDragging()) {
                dragImage.visibility = View.INVISIBLE
                break
            }
        }
    }

    fun addTarget(draggableTarget: DraggableTarget) {
        targets.add(draggableTarget)
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            if (!isTouchingView(dragImage, event.x, event.y)) {
                return false
            }
            maxDistance = (view.width - margin * 2).toFloat() / 2f
            startX = dragImage.x
            startY = dragImage.y
            dragImage.notifyDragSuccess()
            moveDragImage(view, event.x, event.y)
        } else if (event.action == MotionEvent.ACTION_MOVE) {
            moveDragImage(view, event.x, event.y)
        } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            updateHitTargets(true)
            dragImage.x = startX
            dragImage.y = startY
            startX = -1f
            startY = -1f
            dragImage.notifyDragFailed()
        }
        return true
    }
}
