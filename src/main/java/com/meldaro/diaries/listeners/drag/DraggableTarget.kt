/*
 * Drop target that supplies its bounds and dragging flag to DragTouchListener's hit passes.
 */
package com.meldaro.diaries.listeners.drag

import android.graphics.Rect

interface DraggableTarget : DropTarget {
    fun getRect(): Rect

    fun isDragging(): Boolean
}
