/*
 * Hover-enter, hover-exit and drop callbacks that DragTouchListener calls on its targets.
 */
package com.meldaro.diaries.listeners.drag

interface DropTarget {
    fun onHoverEnter()
    fun onHoverExit()
    fun onDrop()
}
