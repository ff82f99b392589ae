/*
 * Shows events in a RecyclerView and edits the submitted list in place as the user drags, deletes
 * or completes rows. A touch on a row's drag handle starts a drag. canMoveItem then swaps the list
 * one step at a time, and onItemMoved writes every event in the moved range through the database
 * helper. A status change is saved, the fragment rebuilds the list, and a rate dialog may follow.
 * submitList must run before any handler that reads events, since they dereference it with !!.
 */
package com.meldaro.diaries.recycler.adapters.event

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.MotionEventCompat
import androidx.recyclerview.widget.ListAdapter
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.enums.EventStatus
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.fragments.dialogs.rate.RateDialogFragment
import com.meldaro.diaries.ui.lists.TasksListFragment
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.FlavorChecker
import com.meldaro.diaries.helpers.ViewUtils
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.listeners.entity.EventActionListener
import com.meldaro.diaries.reminders.viewholder.EventViewHolder
import com.meldaro.diaries.ui.activities.edit.EditEventActivity
import java.util.Collections
import java.util.Date

class EventListAdapter(private val activity: Activity, private val dragListener: TasksListFragment.OnDragStartListener,
                       private val fragment: TasksListFragment) : ListAdapter<Event, EventViewHolder>(EventDiffCallback()),
        TasksListFragment.OnItemMoveListener, EventActionListener {

    /**
     * The list last passed to submitList, stored so the handlers can reorder or remove rows and
     * then call the matching notify method; it stays null until the first submitList.
     */
    private var events: MutableList<Event>? = null

    private fun maybeShowRateDialog() {
        // Passes only in the habits tracker flavour, when isShared is false, and when the
        // completed-task count is a multiple of 10: counts of 10 or 20 pass, 11 does not, and 0
        // also passes.
        if (FlavorChecker.isHabitsTracker() && !AppPreferences.isShared(activity)
                && HelperFactory.getHelper().numberOfCompletedTasks % 10 == 0L) {
            val dialog = RateDialogFragment()
            dialog.show(fragment.fragmentManager!!, RateDialogFragment::class.java.name)
        }
    }

    private fun removeEventFromList(event: Event) {
        // Matches by id rather than by reference, so an equal copy of the event still finds its
        // row; with no match, neither the list nor the view changes.
        val eventIndex = events!!.indexOfFirst { n -> n.id == event.id }

        if (eventIndex != -1) {
            events!!.removeAt(eventIndex)
            notifyItemRemoved(eventIndex)
        }
    }

    override fun onEventClick(event: Event, view: View) {
        val intent = Intent(activity, EditEventActivity::class.java)
        intent.putExtra("entity", event)
        activity.startActivity(intent)
        activity.overridePendingTransition(R.anim.fragment_enter_new, R.anim.fragment_exit_new)
    }

    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
        // Saves every event between the two positions inclusive, whichever way the drag ran. A
        // drag from 5 to 2 saves indices 2 through 5, whose position fields canMoveItem has
        // already shifted.
        for (event in events!!.subList(Math.min(fromPosition, toPosition), Math.max(fromPosition, toPosition) + 1))
            HelperFactory.getHelper().update(event, Event::class)
    }

    override fun onEventDelete(event: Event) {
        // The row leaves the list only when removeEvent invokes this callback, not at the moment
        // of the call.
        ViewUtils.Animations.removeEvent(activity, event) { removeEventFromList(event) }
    }

    override fun onEventStatusChanged(event: Event, oldStatus: EventStatus, newStatus: EventStatus) {
        // The event is marked modified before it is saved. The rate dialog is considered only when
        // the event is now completed.
        event.modified = true
        HelperFactory.getHelper().updateEvent(event)
        fragment.refreshList()
        if (event.isEventCompleted) {
            maybeShowRateDialog()
        }
    }

    override fun onEventCompletionToggled(event: Event) {
        // Reads the status before the toggle so both the old and the new value reach
        // onEventStatusChanged; status must not be null here.
        val oldState = event.status!!
        event.setEventCompleted(!event.isEventCompleted)
        onEventStatusChanged(event, oldState, event.status!!)
    }

    override fun onEventDateChanged(event: Event, newTime: Date) {}

    // Moves an item step by step, shifting the stored positions of the items in between
    override fun canMoveItem(fromPosition: Int, toPosition: Int): Boolean {
        // Rejects a move onto itself and any move onto a completed event, so dropping onto a
        // completed row never reorders the list.
        if (fromPosition == toPosition || events!![toPosition].isEventCompleted) {
            return false
        }

        if (fromPosition < toPosition) {
            // Moving down: each step swaps neighbours and trades one unit of position between
            // them. From 1 to 3, the code swaps 1↔2, then 2↔3, so the moved event ends at index 3
            // with its position raised by 2.
            for (index in fromPosition until toPosition) {
                events!![index].position = events!![index].position.plus(1)
                events!![index + 1].position = events!![index + 1].position.minus(1)
                Collections.swap(events, index, index + 1)
            }
        } else if (fromPosition >= toPosition + 1) {
            // Moving up: the loop walks from fromPosition down to toPosition + 1, so the last swap
            // leaves the moved event at toPosition. From 4 to 2, it swaps 4↔3, then 3↔2, lowering
            // the event's position by 2.
            var index = fromPosition
            while (true) {
                events!![index].position = events!![index].position.minus(1)
                events!![index - 1].position = events!![index - 1].position.plus(1)
                Collections.swap(events, index, index - 1)
                if (index == toPosition + 1)
                    break
                index--
            }
        }
        // Announces a single move to the view; nothing is written to the database in this method.
        notifyItemMoved(fromPosition, toPosition)

        return true
    }

    override fun submitList(list: MutableList<Event>?) {
        // Keeps the same list reference that is handed to ListAdapter, so the in-place edits above
        // act on the list being shown.
        events = list
        super.submitList(list)
    }

    override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
        holder.bind(getItem(position))
        // The tag carries the bound event, so code that holds only the row view can reach it.
        holder.itemView.tag = getItem(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_event, parent, false)
        val holder = EventViewHolder.DefaultEventViewHolder(view, this)
        // Only a touch-down on the handle starts a drag; returning false leaves the touch to other
        // handlers.
        holder.dragHandle.setOnTouchListener { _, event ->
            if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                dragListener.onStartDrag(holder)
            }
            false
        }
        holder.itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.background))
        return holder
    }
}
