/*
 * Base RecyclerView row holder; each subclass fills its views from one Entity subtype through
 * bind.
 */
package com.meldaro.diaries.reminders.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.meldaro.diaries.entities.Entity

abstract class EntityViewHolder<T : Entity>(view: View) : RecyclerView.ViewHolder(view) {

    abstract fun bind(item: T)
}
