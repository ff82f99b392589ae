/*
 * Pages through a fixed list of notes, building one NoteInfoFragment per page. Each fragment
 * receives its note through its arguments bundle, under the key com.meldaro.diaries.note.
 */
package com.meldaro.diaries.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.meldaro.diaries.entities.Note
import com.meldaro.diaries.notes.info.NoteInfoFragment
import com.meldaro.diaries.helpers.AppUtils

class NotesPagerAdapter(manager: FragmentManager,
                        private val notes: List<Note>) : FragmentStatePagerAdapter(manager) {

    override fun getCount(): Int {
        return notes.size
    }

    /**
     * A new fragment is built on each call. Passing the note as arguments lets the fragment be
     * restored when the state pager recreates it.
     */
    override fun getItem(position: Int): Fragment {
        val fragment = NoteInfoFragment()
        val args = AppUtils.createArgsBundle("com.meldaro.diaries.note", notes[position])
        fragment.arguments = args
        return fragment
    }

}
