/*
 * Lists the current profile's events that have no date as tasks that can be dragged up or down,
 * except completed ones. setupViews creates the EventListAdapter with a drag-start listener that
 * forwards to touchHelper, then attaches an ItemTouchHelper whose TaskSwipeCallback gets the
 * adapter as its move listener. Because adapter and touchHelper are lateinit, setupViews must run
 * before any refresh or drag. refreshList posts loadTasks, which reads the profile id from
 * AppPreferences and submits the helper's undated events to the adapter.
 */
package com.meldaro.diaries.ui.lists

import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.meldaro.diaries.recycler.adapters.event.EventListAdapter
import com.meldaro.diaries.touch.DragSwipeCallback
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.views.RecyclerViewEmptySupport

class TasksListFragment : BaseListFragment() {

    private lateinit var adapter: EventListAdapter
    private lateinit var touchHelper: ItemTouchHelper

    override fun getEmptyMessageRes() = R.string.tasks_list_empty

    private fun loadTasks() {
        val helper = HelperFactory.helper
        // The current profile id is read on every load, so after a profile change the same call
        // fetches the new profile's tasks.
        val profileId = AppPreferences.getCurrentProfileId(context!!)
        val tasks = helper.getEventsWithoutDate(profileId).toMutableList()
        adapter.submitList(tasks)
    }

    override fun isListEnabled(): Boolean = true

    override fun onProfileChanged(profile: Profile) {
        refreshList()
        getHandler().post { adapter.notifyDataSetChanged() }
    }

    override fun setupViews() {
        super.setupViews()
        setHasOptionsMenu(false)
        // touchHelper is read only when a drag starts, which happens after it is assigned further
        // down in this method.
        val dragStartListener: OnDragStartListener = object : OnDragStartListener {
            override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
                touchHelper.startDrag(viewHolder)
            }
        }
        adapter = EventListAdapter(activity!!, dragStartListener, this)
        val recyclerView = view!!.findViewById<RecyclerViewEmptySupport>(R.id.entity_recycler)
        recyclerView.adapter = adapter

        // The adapter serves as the move listener, so drag moves are reported back to it.
        val callback = TaskSwipeCallback(adapter)
        touchHelper = ItemTouchHelper(callback)
        touchHelper.attachToRecyclerView(view!!.findViewById(R.id.entity_recycler))

        val animation = AnimationUtils.loadLayoutAnimation(
                context,
                R.anim.layout_animation_fall_down
        )
        view!!.findViewById<RecyclerViewEmptySupport>(R.id.entity_recycler).layoutAnimation = animation
        // Scheduled once at setup, so only the first display plays the animation; later refreshes
        // do not reschedule it.
        view!!.findViewById<RecyclerViewEmptySupport>(R.id.entity_recycler).scheduleLayoutAnimation()
        refreshList()
    }

    override fun refreshList() {
        getHandler().post { loadTasks() }
    }

    interface OnDragStartListener {
        fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
    }

    interface OnItemMoveListener {
        fun onItemMoved(fromPos: Int, toPos: Int)

        /**
         * Whether an item can be moved from [fromPos] to [toPos].
         */
        fun canMoveItem(fromPos: Int, toPos: Int): Boolean
    }

    open class TaskSwipeCallback(listener: OnItemMoveListener) :
            DragSwipeCallback(listener) {

        // Completed events get no drag directions.
        override fun getDragFlags(obj: Any?): Int {
            // A null or non-Event item yields null here and so still gets up and down drag flags.
            val event = obj as? Event
            return if (event?.isEventCompleted == true)
                0 else ItemTouchHelper.UP or ItemTouchHelper.DOWN
        }
    }
}
