/*
 * Binds a Profile to a row by logging it, setting its name, tagging the row with its id and
 * loading its avatar. A row click reports the profile to profileListener, but only when a listener
 * was given.
 */
package com.meldaro.diaries.reminders.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.DebugLogger
import com.meldaro.diaries.helpers.ViewUtils
import com.meldaro.diaries.listeners.Consumer

open class ProfileViewHolder(
    view: View,
    private val profileListener: Consumer<Profile>? = null
) : EntityViewHolder<Profile>(view) {

    /**
     * Typed nullable, so a layout without profile_drag leaves it null.
     */
    val dragHandle: ImageView? = itemView.findViewById(R.id.profile_drag)

    override fun bind(item: Profile) {
        DebugLogger.log("Binding profile " + item.id + " " + item.name + " with image " + item.avatar)
        itemView.findViewById<TextView>(R.id.profile_name)?.text = item.name
        // The row's tag holds the profile id, so code that has only the view can tell which
        // profile it shows.
        itemView.tag = item.id

        ViewUtils.loadAvatar(
            itemView.context,
            item,
            itemView.findViewById(R.id.profile_avatar)
        )

        profileListener?.let { listener ->
            itemView.setOnClickListener {
                listener.accept(item)
            }
        }
    }
}
