/*
 * Binds a notes widget card on the main dashboard. bindWidget installs a fresh NotesAdapter and
 * starts the widget's loader in the background with this holder as listener; onItemsChanged then
 * passes the notes to that adapter and hides the progress indicator. The card's buttons open the
 * full notes screen or the note editor, and the menu opens the list configurator, which reports
 * setting changes back to this holder.
 */
package com.meldaro.diaries.ui.dashboard.widgets.colorized.list.notes.adapter

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.meldaro.diaries.entities.Note
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.ui.activities.MainActivity
import com.meldaro.diaries.ui.activities.edit.EditNoteActivity
import com.meldaro.diaries.helpers.AppUtils
import com.meldaro.diaries.ui.dashboard.widgets.Widget
import com.meldaro.diaries.ui.dashboard.widgets.agenda.filter.DataListViewHolder
import com.meldaro.diaries.ui.dashboard.widgets.colorized.list.listeners.ItemsChangedListener
import com.meldaro.diaries.ui.dashboard.widgets.colorized.list.notes.NotesWidget
import com.meldaro.diaries.ui.dashboard.widgets.listconfig.NoteListConfigurator
import com.meldaro.diaries.ui.views.RecyclerViewEmptySupport

class NotesWidgetViewHolder(
    view: View,
    activity: MainActivity
) : DataListViewHolder(view, activity), ItemsChangedListener<Note> {

    private fun loadNotes(widget: NotesWidget) {

        // When the task finishes, its onPostExecute calls onItemsChanged on this holder.
        val task = widget.getDataLoader(itemView.context, this)
        AppUtils.executeInBackground(task)
    }

    /**
     * Relies on bindWidget having set a NotesAdapter on the list already; a null list is shown as
     * empty.
     */
    override fun onItemsChanged(list: List<Note>?) {

        (itemView.findViewById<RecyclerViewEmptySupport>(com.meldaro.diaries.R.id.list_in_widget).adapter as NotesAdapter).updateNotes(list.orEmpty())
        hideProgress()
    }

    override fun bindWidget(widget: Widget) {
        super.bindWidget(widget)

        itemView.findViewById<RecyclerViewEmptySupport>(com.meldaro.diaries.R.id.list_in_widget).layoutManager = LinearLayoutManager(itemView.context)
        // Every bind installs a new, empty adapter, so rows from an earlier bind are cleared until
        // the fresh load arrives.
        itemView.findViewById<RecyclerViewEmptySupport>(com.meldaro.diaries.R.id.list_in_widget).adapter = NotesAdapter(itemView.context, activity)

        itemView.findViewById<RecyclerViewEmptySupport>(com.meldaro.diaries.R.id.list_in_widget).visibility = View.VISIBLE
        loadNotes(widget as NotesWidget)
    }

    override fun hasSupportLine() = true

    override fun getFirstActionListener() = View.OnClickListener { activity.showNotes() }
    override fun getFirstActionText(): String = itemView.context.getString(R.string.widget_button_show_more)
    override fun hasFirstAction() = true

    override fun getMenuClickListener() = View.OnClickListener {

        val dialog = NoteListConfigurator()
        dialog.widget = getWidget() as NotesWidget
        // Lets the dialog tell this holder when the widget's settings have changed.
        dialog.updateWidgetsListener = this
        dialog.show(activity.supportFragmentManager, "com.meldaro.diaries.fragment_dialog")
    }

    override fun getSecondActionListener() = View.OnClickListener {
        activity.openEditActivity(
            it,
            EditNoteActivity::class.java,
            106,
            false
        )
    }

    override fun getSecondActionText(): String = itemView.context.getString(R.string.navigation_add)
    override fun hasSecondAction() = true

    override fun getEmptyImageResId(): Int = R.drawable.empty_list_notes
    override fun getEmptyTextResId(): Int = R.string.notes_list_empty
}
