/*
 * Shows reminders in a RecyclerView and acts as their ReminderActionListener, since each
 * ReminderViewHolder is built with this adapter. Finish and delete open a dialog whose callback
 * changes items and sends the matching notify call only after the dialog confirms. A tap opens
 * EditReminderActivity, and showing events swaps a fragment inside MainActivity.
 */
package com.meldaro.diaries.adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.meldaro.diaries.reminders.viewholder.ReminderViewHolder
import com.meldaro.diaries.listeners.entity.ReminderActionListener
import com.meldaro.diaries.entities.reminder.Reminder
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.AppUtils
import com.meldaro.diaries.helpers.DiaryUtils
import com.meldaro.diaries.ui.activities.MainActivity
import com.meldaro.diaries.ui.activities.edit.reminders.EditReminderActivity
import com.meldaro.diaries.ui.reminder.DeleteDialog
import com.meldaro.diaries.ui.reminder.ReorderDialog
import com.meldaro.diaries.dashboard.main.EntityListFragment

class ReminderAdapter(private val activity: FragmentActivity,
                      list: List<Reminder> = ArrayList()) : BaseListAdapter<Reminder>(list), ReminderActionListener {

    /**
     * The finished reminder's place is looked up before and after sortReminders so the row can be
     * animated to its new slot.
     */
    override fun onReminderFinish(reminder: Reminder) {
        ReorderDialog(activity, reminder).apply {
            setCallback {
                // The start index must be taken before sorting; afterwards it would already point
                // at the new place.
                val start = items.indexOf(reminder)
                notifyItemChanged(start)
                DiaryUtils.sortReminders(items)
                // If the reminder moves from index 2 to 5, the row is redrawn at 2 and then moved
                // to 5.
                val end = items.indexOf(reminder)
                notifyItemMoved(start, end)
            }
            show()
        }
    }

    /**
     * Needs the activity to be MainActivity; any other FragmentActivity makes the cast throw.
     */
    override fun onReminderShowEvents(reminder: Reminder) {
        val fragment = EntityListFragment().apply { arguments = AppUtils.createArgsBundle("entity", reminder) }
        (activity as MainActivity).openFragment(fragment, false)
        (activity as MainActivity).updateToolbar(true, true)
    }

    /**
     * Nothing is removed unless the dialog calls back, so cancelling leaves the list unchanged.
     */
    override fun onReminderDelete(reminder: Reminder) {
        DeleteDialog(activity, reminder).apply {
            setCallback {
                val index = items.indexOf(reminder)
                items.removeAt(index)
                notifyItemRemoved(index)
            }
            show()
        }
    }

    /**
     * Only the reminder's id is passed, under "entity_id", and the screen opens with the app's
     * fragment transition animations.
     */
    override fun onReminderClick(reminder: Reminder, view: View) {
        val intent = Intent(activity, EditReminderActivity::class.java)
        intent.putExtra("entity_id", reminder.id)
        activity.startActivity(intent)
        activity.overridePendingTransition(R.anim.fragment_enter_new, R.anim.fragment_exit_new)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReminderViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_reminder, parent, false)
        return ReminderViewHolder(view, this)
    }
}
