/*
 * Image view for the draggable alarm icon that relays its two notify methods to an optional
 * DragStateListener, which AlarmControlView assigns.
 */
package com.meldaro.diaries.ui.views.alarm

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import com.meldaro.diaries.listeners.drag.DragStateListener

class DragImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
        defStyle: Int = 0) : AppCompatImageView(context, attrs, defStyle) {

    var dragListener: DragStateListener? = null


    fun notifyDragFailed() {
        dragListener?.onDragEnd()
    }

    fun notifyDragSuccess() {
        dragListener?.onDragStart()
    }
}
