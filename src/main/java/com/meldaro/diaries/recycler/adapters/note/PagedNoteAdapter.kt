/*
 * Loads notes page by page on a background task and appends each page to its own list, which alone
 * drives the item count and binding. loadNextPage advances only while no load is running and no
 * short page has arrived. reload clears the list, resets the page counter, cancels any running
 * task and starts again from page 0. After each page the listener is refreshed and the whole list
 * is redrawn.
 */
package com.meldaro.diaries.recycler.adapters.note

import android.app.Activity
import android.content.Context
import android.os.AsyncTask
import android.view.LayoutInflater
import android.view.ViewGroup
import com.meldaro.diaries.db.data.Portion
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.Note
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.AppUtils
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.listeners.Refreshable
import com.meldaro.diaries.reminders.viewholder.EntityViewHolder
import com.meldaro.diaries.reminders.viewholder.NoteViewHolder

class PagedNoteAdapter(private val context: Context, activity: Activity, val listener: Refreshable)
    : BaseNoteAdapter(context, activity) {

    private val notes: MutableList<Note> = mutableListOf()
    /**
     * currentPage is advanced by this adapter, itemsOnPage is compared with each page's size, and
     * isLoaded turns true once a page comes back short.
     */
    private val portion = Portion(30, 0)
    private var loadTask: LoadNotesTask? = null

    /**
     * Set by startLoading and cleared only in onPostExecute; it keeps loadNextPage from starting a
     * second load while one is running.
     */
    var isLoading = false
    val isPortionLoaded: Boolean
        get() = portion.isLoaded

    fun loadNextPage() {
        if (!isPortionLoaded && !isLoading) {
            // The counter moves before the task reads it, so after page 0 the next call fetches
            // page 1.
            portion.currentPage++
            startLoading()
        }
    }

    private fun startLoading() {
        isLoading = true
        loadTask = LoadNotesTask()
        AppUtils.executeInBackground(loadTask!!)
    }

    private fun cancelLoading() = loadTask?.cancel(true)

    private fun fetchNotesPage(): List<Note> =
            HelperFactory.getHelper().getNotesWithPortion(portion, AppPreferences.getCurrentProfile(context))

    fun reload() {
        notes.clear()
        portion.currentPage = 0
        portion.isLoaded = false
        cancelLoading()
        startLoading()
    }

    override fun getItemCount(): Int = notes.size

    /**
     * The layout id itself is the view type, so onCreateViewHolder inflates viewType directly and
     * needs no mapping.
     */
    override fun getItemViewType(position: Int): Int = if (AppPreferences.isNotesViewModeNormal(context)) {
        R.layout.item_note
    } else {
        R.layout.item_note_compact
    }

    override fun onBindViewHolder(holder: EntityViewHolder<in Note>, position: Int) {
        holder.bind(notes[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return NoteViewHolder(view, this)
    }

    inner class LoadNotesTask : AsyncTask<Void, Void, List<Note>>() {
        override fun doInBackground(vararg params: Void?): List<Note> {
            return fetchNotesPage()
        }

        // Runs on the main thread, and not at all for a cancelled task: the list the adapter
        // reads changes only here, just before the change is announced.
        override fun onPostExecute(newNotes: List<Note>) {
            notes.addAll(newNotes)
            // A page shorter than the page size means there is nothing more to load
            portion.isLoaded = newNotes.size < portion.itemsOnPage
            isLoading = false
            listener.refresh()
            notifyDataSetChanged()
        }
    }
}
