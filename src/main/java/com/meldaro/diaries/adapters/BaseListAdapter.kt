/*
 * Base RecyclerView adapter that keeps entities in a mutable list and hands each one to its
 * EntityViewHolder for binding. It also offers lookups by position, by equality or by entity id.
 */
package com.meldaro.diaries.adapters

import androidx.recyclerview.widget.RecyclerView
import com.meldaro.diaries.reminders.viewholder.EntityViewHolder
import com.meldaro.diaries.entities.Entity

abstract class BaseListAdapter<T : Entity>(
        list: List<T>) : RecyclerView.Adapter<EntityViewHolder<in T>>() {

    @JvmField
    val items: MutableList<T> = list as MutableList<T>

    override fun getItemCount(): Int = items.size

    /**
     * Appends a non-null entity and returns the first index equal to it, which is the earlier
     * position if an equal entity was already present. A null returns -1 and changes nothing. No
     * notify call is made here.
     */
    fun addItem(entity: T?): Int {
        if (entity != null) {
            items.add(entity)
            return items.indexOf(entity)
        }
        return -1
    }

    fun getItem(position: Int): T = items[position]

    fun getItems(): List<T> = items

    fun indexOf(e: T) = items.indexOf(e)

    /**
     * Returns the first position whose id matches, or -1 when none does.
     */
    fun findPositionById(id: Long): Int {
        items.forEachIndexed { index, item ->
            if (item.id == id) {
                return index
            }
        }
        return -1
    }

    override fun onBindViewHolder(holder: EntityViewHolder<in T>, position: Int) = holder.bind(items[position])

    fun replaceItems(list: List<T>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

}
