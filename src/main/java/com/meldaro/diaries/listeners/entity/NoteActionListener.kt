/*
 * Single callback receiving the Note that was clicked.
 */
package com.meldaro.diaries.listeners.entity

import com.meldaro.diaries.entities.Note

interface NoteActionListener {
    fun onNoteClick(note: Note)
}
