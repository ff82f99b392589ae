/*
 * Lists reminders for the current profile with a fall-down layout animation. setupViews installs a
 * ReminderAdapter and the animation, then calls refreshList. refreshList, which also runs on each
 * profile change, posts a task that schedules the animation and replaces the adapter's items with
 * the helper's sorted reminders.
 */
package com.meldaro.diaries.ui.lists

import android.view.animation.AnimationUtils
import com.meldaro.diaries.adapters.BaseListAdapter
import com.meldaro.diaries.adapters.ReminderAdapter
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.entities.reminder.Reminder
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.ui.views.RecyclerViewEmptySupport

class RemindersListFragment : BaseListFragment() {

    override fun getEmptyMessageRes() = R.string.reminders_list_empty

    override fun isListEnabled(): Boolean = true

    override fun onProfileChanged(profile: Profile) {
        refreshList()
    }

    override fun setupViews() {
        super.setupViews()
        val recyclerView = view!!.findViewById<RecyclerViewEmptySupport>(R.id.entity_recycler)
        recyclerView.adapter = ReminderAdapter(activity!!)
        val animation = AnimationUtils.loadLayoutAnimation(
                context,
                R.anim.layout_animation_fall_down
        )
        view!!.findViewById<RecyclerViewEmptySupport>(R.id.entity_recycler).layoutAnimation = animation

        refreshList()
    }

    override fun refreshList() {
        getHandler().post {
            // The animation is scheduled on every refresh, and the as? cast skips the reload if
            // the adapter is not a BaseListAdapter.
            view!!.findViewById<RecyclerViewEmptySupport>(R.id.entity_recycler).scheduleLayoutAnimation()
            (view!!.findViewById<RecyclerViewEmptySupport>(R.id.entity_recycler).adapter as? BaseListAdapter<Reminder>)?.replaceItems(HelperFactory.helper.getSortedRemindersForCurrentProfile().toMutableList())
        }
    }
}
