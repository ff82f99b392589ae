/*
 * Drives long-press dragging in a RecyclerView through ItemTouchHelper and reports one move per
 * completed drag instead of one per step. onMove asks the listener whether each hop is allowed and
 * remembers the first source and the last allowed target; clearView then reports the pair if they
 * differ and resets both. Swiping yields no flags, since getMovementFlags always passes zero for
 * it.
 */
package com.meldaro.diaries.touch

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.meldaro.diaries.ui.lists.TasksListFragment

abstract class DragSwipeCallback(private val callback: TasksListFragment.OnItemMoveListener) : ItemTouchHelper.Callback() {
    /**
     * -1 means no drag in progress; set by the first onMove or by setFromPosition.
     */
    private var fromPosition = -1
    private var toPosition = -1

    /**
     * Subclasses map an item view's tag to drag directions; zero disables dragging for that item.
     */
    abstract fun getDragFlags(item: Any?): Int

    private fun notifyMove(oldPosition: Int, newPosition: Int) {
        callback.onItemMoved(oldPosition, newPosition)
    }

    fun getToPosition(): Int {
        return toPosition
    }

    fun setFromPosition(from: Int) {
        fromPosition = from
    }

    fun setToPosition(to: Int) {
        toPosition = to
    }

    override fun isLongPressDragEnabled(): Boolean {
        return true
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return true
    }

    /**
     * Reports only when both ends are known and differ, then forgets both ends for the next drag.
     */
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        if (fromPosition != -1 && toPosition != -1 && fromPosition != toPosition) {
            notifyMove(fromPosition, toPosition)
        }
        fromPosition = -1
        toPosition = -1
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val tag = viewHolder.itemView.tag
        val dragFlags = getDragFlags(tag)
        val swipeFlags = 0
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        val fromPosition = viewHolder.adapterPosition
        val toPosition = target.adapterPosition
        // Only the first hop sets the source, so a drag from 2 through 3 to 4 reports 2 to 4.
        if (this.fromPosition == -1) {
            this.fromPosition = fromPosition
        }
        // The listener decides whether the hop is allowed; a refused hop is not a destination.
        val allowed = callback.canMoveItem(fromPosition, toPosition)
        if (allowed) this.toPosition = toPosition
        return allowed
    }
}
