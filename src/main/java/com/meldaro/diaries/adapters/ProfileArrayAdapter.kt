/*
 * Renders a Profile list for a spinner-style ArrayAdapter, with each subclass choosing the row
 * layout through layoutId. The closed view and the dropdown rows share getItemView, which binds
 * the profile through ProfileViewHolder; only the closed view has its padding stripped.
 */
package com.meldaro.diaries.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.annotation.LayoutRes
import com.meldaro.diaries.reminders.viewholder.ProfileViewHolder
import com.meldaro.diaries.entities.Profile

abstract class ProfileArrayAdapter(context: Context, private val profiles: List<Profile>) :
        ArrayAdapter<Profile>(context, android.R.layout.simple_list_item_1, profiles) {

    /**
     * Read each time a row is inflated, so a subclass must be able to return it before any row is
     * drawn.
     */
    @get:LayoutRes
    abstract val layoutId: Int

    private fun getItemView(position: Int, convertView: View?): View {
        // A recycled view is bound again rather than re-inflated; new rows are inflated with no
        // parent.
        val rowView = convertView ?: View.inflate(context, layoutId, null)
        val profile = profiles[position]
        ProfileViewHolder(rowView).bind(profile)
        return rowView
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getItemView(position, convertView)
    }

    /**
     * Uses the profile's database id, so ids stay tied to the profile whatever its place in the
     * list.
     */
    override fun getItemId(position: Int): Long {
        return profiles[position].id
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val v = getItemView(position, convertView)
        v.setPadding(0,0, 0, 0)
        return v
    }

}
