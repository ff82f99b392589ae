/*
 * Base for note list adapters. It starts with an empty list and opens a clicked note in
 * NoteActivity, passing the note's id and the current profile. The activity is started for a
 * result under request code 112.
 */
package com.meldaro.diaries.recycler.adapters.note

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.meldaro.diaries.entities.Note
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.adapters.BaseListAdapter
import com.meldaro.diaries.listeners.entity.NoteActionListener
import com.meldaro.diaries.ui.activities.notes.NoteActivity

abstract class BaseNoteAdapter(private val context: Context, private val activity: Activity) :
        BaseListAdapter<Note>(ArrayList()), NoteActionListener {

    override fun onNoteClick(note: Note) {
        val intent = Intent(context, NoteActivity::class.java)
        intent.putExtra("com.meldaro.diaries.note_id", note.id)
        intent.putExtra("com.meldaro.diaries.profile_id", AppPreferences.getCurrentProfile(context, false))
        activity.startActivityForResult(intent, 112)
    }
}
