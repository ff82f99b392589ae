/*
 * Paired callbacks marking the start and the end of a drag.
 */
package com.meldaro.diaries.listeners.drag

interface DragStateListener {
    fun onDragStart()
    fun onDragEnd()
}
