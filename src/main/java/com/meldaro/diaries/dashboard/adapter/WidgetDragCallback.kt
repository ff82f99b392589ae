/*
 * Lets the user reorder dashboard widgets by long-press dragging up or down, with swiping turned
 * off, and keeps the add-button widget from being dragged. A draggable holder is shrunk while its
 * flags are computed and scaled back when the drag clears.
 */
package com.meldaro.diaries.dashboard.adapter

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.meldaro.diaries.touch.DragSwipeCallback
import com.meldaro.diaries.ui.lists.TasksListFragment
import com.meldaro.diaries.ui.dashboard.widgets.WidgetType

class WidgetDragCallback(callback: TasksListFragment.OnItemMoveListener) : DragSwipeCallback(callback) {

    override fun isLongPressDragEnabled(): Boolean = true

    override fun clearView(view: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(view, viewHolder)
        // The source is copied from the just-reset target, so these two calls must stay in this
        // order.
        setToPosition(-1)
        setFromPosition(getToPosition())
        viewHolder.itemView.scaleX = 1f
        viewHolder.itemView.scaleY = 1f
    }

    override fun getDragFlags(tag: Any?): Int {
        // Reads the type that WidgetViewHolder.bindWidget stored in the tag. A missing tag or any
        // other type still allows dragging.
        val type = tag as? WidgetType
        if (type == WidgetType.ButtonAdd) {
            return 0
        }
        return ItemTouchHelper.UP or ItemTouchHelper.DOWN
    }

    override fun getMovementFlags(view: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val tag = viewHolder.itemView.tag
        val dragFlags = getDragFlags(tag)
        // Draggable widgets are shown slightly shrunk
        if (dragFlags != 0) {
            viewHolder.itemView.scaleX = 0.95f
            viewHolder.itemView.scaleY = 0.95f
        }
        return makeMovementFlags(dragFlags, 0)
    }
}
