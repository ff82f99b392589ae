/*
 * Defines the notes dashboard widget. Its AsyncTask loader fetches at most the widget's size of
 * notes, filtered by the saved notes filter and the chosen categories, and hands the result to a
 * listener once the task finishes. The title gets the selected category's name appended unless
 * hiding is requested, and period selection is never allowed.
 */
package com.meldaro.diaries.ui.dashboard.widgets.colorized.list.notes

import android.content.Context
import android.os.AsyncTask
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.entities.Category
import com.meldaro.diaries.entities.Note
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.ui.dashboard.widgets.WidgetType
import com.meldaro.diaries.ui.dashboard.widgets.agenda.filter.DataListWidget
import com.meldaro.diaries.ui.dashboard.widgets.colorized.list.listeners.ItemsChangedListener

class NotesWidget(
    content: String? = null
) : DataListWidget<Note>(content, WidgetType.Notes) {

    override fun getDataLoader(
        context: Context,
        listener: ItemsChangedListener<Note>
    ): AsyncTask<Void, List<Note>, List<Note>> = object : AsyncTask<Void, List<Note>, List<Note>>() {

        override fun doInBackground(
            vararg params: Void?
        ): List<Note> = HelperFactory.getHelper().getNotesWithLimit(
            size,
            AppPreferences.getNotesFilter(context),
            categories
        )

        override fun onPostExecute(
            list: List<Note>?
        ) { listener.onItemsChanged(list!!) }
    }

    override fun getWidgetTitle(
        context: Context,
        hideCategory: Boolean
    ): String {

        // A category of -1 skips the database lookup, so categoryName stays null and the title has
        // no suffix; a category named Work gives "Notes title: Work".
        val categoryName = (if (category != -1L) HelperFactory.getHelper().get(Category::class, category) else null)?.name
        var title = context.getString(R.string.widget_title_notes)
        if (categoryName != null && !hideCategory) title = String.format("%s: %s", title, categoryName)
        return title
    }

    override fun isPeriodAllowed(): Boolean = false
}
