/*
 * Pages through all notes of one profile and reports which page was showing when the user leaves.
 * setupViews loads the notes, opens the pager at the requested note, and keeps the action bar
 * title and editPosition in step with the visible page. updateNote then swaps the note at
 * editPosition, and back or up returns the pager's current index as the result.
 */
package com.meldaro.diaries.ui.activities.notes

import android.app.Activity
import android.content.Intent
import com.meldaro.diaries.adapters.NotesPagerAdapter
import com.meldaro.diaries.components.other.PageChangeAdapter
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.Note
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.ui.activities.BaseActivity
import kotlinx.android.synthetic.main.activity_notes_view.*

class NoteActivity : BaseActivity() {
    private var profileId: Long = 0
    private var currentPosition = 0
    // Index of the page last selected, the slot updateNote overwrites.
    private var editPosition = 0
    private lateinit var notesList: MutableList<Note>
    fun updateNote(note: Note) {
        notesList.removeAt(editPosition)
        notesList.add(editPosition, note)
        supportActionBar!!.title = notesList[editPosition].title
    }

    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra(
                "com.meldaro.diaries.note_position",
                activity_note_view_pager.currentItem
        )
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun setupViews() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // A missing profile id extra gives -1.
        profileId = intent.getLongExtra("com.meldaro.diaries.profile_id", -1)
        notesList = HelperFactory.getHelper().getAllNotesForProfile(profileId).toMutableList()
        val noteId = intent.getLongExtra("com.meldaro.diaries.note_id", -1)
        // A note id not in the list makes indexOfFirst return -1, which coerceAtLeast turns into
        // the first page, 0.
        currentPosition = if (noteId != -1L) notesList.indexOfFirst { it.id == noteId }.coerceAtLeast(0) else 0
        editPosition = currentPosition
        activity_note_view_pager.adapter = NotesPagerAdapter(supportFragmentManager, notesList)
        activity_note_view_pager.setCurrentItem(
                currentPosition,
                false)
        // Indexing the list here expects the profile to have at least one note.
        supportActionBar!!.title = notesList[currentPosition].title
        activity_note_view_pager.addOnPageChangeListener(object : PageChangeAdapter() {
            override fun onPageSelected(position: Int) {
                supportActionBar!!.title = notesList[position].title
                editPosition = position
            }
        })
    }

    override fun navigateUp() {
        onBackPressed()
    }

    override fun getLayoutId(): Int
        = R.layout.activity_notes_view
}
