/*
 * Treats two events as the same row when their ids match, and as unchanged when isTheSame holds
 * between them.
 */
package com.meldaro.diaries.recycler.adapters.event

import androidx.recyclerview.widget.DiffUtil
import com.meldaro.diaries.entities.event.Event

class EventDiffCallback : DiffUtil.ItemCallback<Event>() {
    override fun areItemsTheSame(oldItem: Event, newItem: Event): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: Event, newItem: Event): Boolean = oldItem.isTheSame(newItem)
}
