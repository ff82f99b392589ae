/*
 * Feeds the widget's notes into a RecyclerView. The adapter keeps its own list, which updateNotes
 * replaces in full, and each row is a NoteViewHolder inflated from the common note item layout.
 */
package com.meldaro.diaries.ui.dashboard.widgets.colorized.list.notes.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.meldaro.diaries.recycler.adapters.note.BaseNoteAdapter
import com.meldaro.diaries.entities.Note
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.reminders.viewholder.EntityViewHolder
import com.meldaro.diaries.reminders.viewholder.NoteViewHolder

class NotesAdapter(
    context: Context,
    activity: Activity,
) : BaseNoteAdapter(context, activity) {

    private val notesInWidget = ArrayList<Note>()

    fun updateNotes(list: List<Note>) {
        // Copying into a private list keeps later changes to the caller's list out of the adapter
        // until the next update; the full-set notify then redraws every row.
        notesInWidget.clear()
        notesInWidget.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = notesInWidget.size

    override fun onBindViewHolder(
        holder: EntityViewHolder<in Note>,
        position: Int
    ) { holder.bind(notesInWidget[position]) }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): NoteViewHolder = NoteViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_note_common, parent, false),
        this
    )
}
