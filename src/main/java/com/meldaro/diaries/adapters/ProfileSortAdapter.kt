/*
 * Backs a reorderable profile list whose rows can be dragged by a handle. Drag steps arrive in
 * canMoveItem, which swaps neighbouring items one at a time and adjusts their position fields, and
 * onItemMoved then saves every profile in the moved range and asks MainActivity to reload
 * profiles. Taps are passed to the Consumer set through setProfileListener.
 */
package com.meldaro.diaries.adapters

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.core.view.MotionEventCompat
import com.meldaro.diaries.reminders.viewholder.ProfileViewHolder
import com.meldaro.diaries.listeners.Consumer
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.ui.activities.MainActivity
import com.meldaro.diaries.ui.activities.edit.EditProfileActivity
import com.meldaro.diaries.ui.lists.TasksListFragment.OnDragStartListener
import com.meldaro.diaries.ui.lists.TasksListFragment.OnItemMoveListener
import java.util.Collections
import kotlin.math.max
import kotlin.math.min

class ProfileSortAdapter(
        private val activity: Activity,
        @param:LayoutRes private val layoutId: Int,
        list: List<Profile> = ArrayList(),
        private val dragCallback: OnDragStartListener? = null) :
        BaseListAdapter<Profile>(list), OnItemMoveListener {

    /**
     * Read when a holder is created, so it must be set before the list inflates its rows; holders
     * created earlier keep the value they got.
     */
    private var profileListener: Consumer<Profile>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(layoutId, parent, false)
        // A layout without a drag handle skips the drag setup; with a handle, it is shown only
        // when a dragCallback exists.
        val holder = ProfileViewHolder(view, profileListener)
        holder.dragHandle?.let { dragHandle ->
            if (dragCallback != null) {
                dragHandle.visibility = View.VISIBLE
                // Touching the handle starts dragging the row
                dragHandle.setOnTouchListener { _, event ->
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        dragCallback.onStartDrag(holder)
                    }
                    // Returning false leaves the touch event unconsumed, so the handle's other
                    // touch handling still runs.
                    return@setOnTouchListener false
                }
            } else {
                dragHandle.visibility = View.GONE
            }
        }
        return holder
    }

    /**
     * The profile goes in the "entity" extra and the result comes back to the activity under
     * request code 101.
     */
    fun startEditActivity(profile: Profile) {
        val intent = Intent(activity, EditProfileActivity::class.java)
        intent.putExtra("entity", profile)
        activity.startActivityForResult(intent, 101)
    }

    fun setProfileListener(listener: Consumer<Profile>) {
        this.profileListener = listener
    }

    /**
     * Only the rows between the two positions changed order, so only they are written back. A move
     * from 4 to 1 updates items 1 to 4.
     */
    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
        for (profile in items.subList(min(fromPosition, toPosition), max(fromPosition, toPosition) + 1)) {
            HelperFactory.helper.update(profile, Profile::class)
        }
        (activity as? MainActivity)?.refreshProfiles()
    }

    /**
     * Moving a row onto itself changes nothing and reports false.
     */
    override fun canMoveItem(from: Int, to: Int): Boolean {
        if (from == to) return false
        // Moving from 0 to 2 runs i = 0 and i = 1: the dragged profile gains 2 in position, each
        // profile it passes loses 1, and it ends at index 2.
        if (from < to) {
            for (i in from until to) {
                items[i].position++
                items[i + 1].position--
                Collections.swap(items, i, i + 1)
            }
        } else {
            // Moving from 3 to 1 runs i = 3 and i = 2: the dragged profile loses 2 in position and
            // each profile it passes gains 1.
            for (i in from downTo to + 1) {
                items[i].position--
                items[i - 1].position++
                Collections.swap(items, i, i - 1)
            }
        }
        // A single move notification covers all the adjacent swaps made above.
        notifyItemMoved(from, to)
        return true
    }
}
