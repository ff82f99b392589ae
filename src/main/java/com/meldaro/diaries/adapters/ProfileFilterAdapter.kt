/*
 * Drives a list of profile chips that switches profiles in and out of a ProfileDateFilter. Each
 * row holder gets this adapter as its Consumer, so a tap reaches accept, which edits
 * filter.profileIds in place, redraws that row and then runs onToggled. Rows show membership only
 * through the avatar's alpha.
 */
package com.meldaro.diaries.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import com.meldaro.diaries.reminders.viewholder.ProfileViewHolder
import com.meldaro.diaries.listeners.Consumer
import com.meldaro.diaries.profilefilter.ProfileDateFilter
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.habitstracker.R
import kotlinx.android.synthetic.main.item_profile_filter.view.profile_avatar

class ProfileFilterAdapter(val filter: ProfileDateFilter,
                           private val profiles: List<Profile>,
                           private val onToggled: Runnable) : BaseListAdapter<Profile>(profiles), Consumer<Profile> {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileViewHolder {
        val cardView = LayoutInflater.from(parent.context).inflate(R.layout.item_profile_filter, parent, false)
        // The anonymous holder re-reads filter.profileIds on every bind, so a notifyItemChanged is
        // enough to restyle a toggled row.
        return object : ProfileViewHolder(cardView, this) {
            override fun bind(profile: Profile) {
                super.bind(profile)
                // Selected profiles are fully opaque; the rest drop to 0.4 alpha.
                if (filter.profileIds.contains(profile.id)) {
                    itemView.profile_avatar.alpha = 1.0f
                } else {
                    itemView.profile_avatar.alpha = 0.4f
                }
            }
        }
    }

    /**
     * Toggles membership: an id already in the filter is removed, any other is added.
     */
    override fun accept(profile: Profile) {
        if (filter.profileIds.contains(profile.id)) {
            filter.profileIds.remove(profile.id)
        } else {
            filter.profileIds.add(profile.id)
        }
        // The row is found with indexOf on the list given to the constructor; onToggled runs only
        // after the set has changed.
        notifyItemChanged(profiles.indexOf(profile))
        onToggled.run()
    }
}
