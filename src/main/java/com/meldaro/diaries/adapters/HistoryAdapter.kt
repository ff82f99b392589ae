/*
 * Shows a filtered event history as a paged RecyclerView list with one section per day and
 * occasional native ad sections. startLoading runs a LoadEventsTask, whose background step calls
 * loadEvents to fetch the next page and groups it by day; its main-thread step attaches the
 * sections and notifies the list. Each page starts from currentCalendar, which loadEvents moves
 * past the last shown event, and the shared companion filter bounds both stored events and the
 * active reminders expanded into events. The EventActionListener callbacks save changed events
 * through the database helper and move them between day sections, or reset and reload everything
 * when the target day is not loaded.
 */
package com.meldaro.diaries.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.appodeal.ads.native_ad.views.NativeAdViewNewsFeed
import com.meldaro.diaries.listeners.Refreshable
import com.meldaro.diaries.listeners.entity.EventActionListener
import com.meldaro.diaries.reminders.viewholder.EventViewHolder
import com.meldaro.diaries.ads.AdManager
import com.meldaro.diaries.reminder.format.EventHelper
import com.meldaro.diaries.history.HistoryEvents
import com.meldaro.diaries.profilefilter.ProfileDateFilter
import com.meldaro.diaries.db.data.Portion
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.enums.EventStatus
import com.meldaro.diaries.entities.enums.ReminderPeriod
import com.meldaro.diaries.entities.enums.RepeatEnd
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.entities.reminder.Reminder
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.AppUtils
import com.meldaro.diaries.helpers.DateFormatter
import com.meldaro.diaries.helpers.ViewUtils
import com.meldaro.diaries.logic.firebase.RemoteConfigHelper
import com.meldaro.diaries.ui.activities.edit.EditEventActivity
import com.meldaro.diaries.ui.activities.edit.reminders.EditReminderActivity
import com.xwray.groupie.GroupieViewHolder
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import java.util.Calendar
import java.util.Date

/**
 * Context is cast to Activity for event clicks and ads, so it must be one; the open members let
 * subclasses change loading, sorting, headers and status display.
 */
open class HistoryAdapter constructor(val context: Context,
                                      val loadListener: Refreshable?) : SectionedRecyclerViewAdapter(), EventActionListener {
    /**
     * Holds the page size compared against each load, the page counter that loadNextPage raises,
     * and isLoaded, which ends paging once a short page arrives.
     */
    val portion = Portion(30, 0)
    /**
     * Kept so cancelLoading and resetAndReload can cancel the page still loading.
     */
    private var loadTask: LoadEventsTask? = null
    /**
     * Keyed by day-truncated dates for findSectionForDate; each finished page replaces its
     * contents with only the sections that page created.
     */
    val sectionsByDate = LinkedHashMap<Date, DaySection>()
    /**
     * The section that last received a loaded event; only it shows the progress footer.
     */
    var currentSection: DaySection? = null
    /**
     * Events counted since the last ad section was added; reset after each ad and on reload.
     */
    var loadedCount: Int = 0
    /**
     * Zero turns ad sections off.
     */
    val adInterval: Long = RemoteConfigHelper.nativeAdHistoryEvents
    /**
     * Filled at construction and on every reset; loadEvents expands each reminder into events for
     * the page.
     */
    private val activeReminders = mutableListOf<Reminder>()

    init {
        // Reads the companion filter, so that filter must be set before the adapter is built.
        loadActiveReminders()
    }

    // Header click action of sections without an "all" link
    private val noHeaderClick: () -> Unit = {}

    /**
     * Set when a task starts and cleared in its onPostExecute.
     */
    var loading: Boolean = false
    /**
     * Start of the next page; null means the first page, which starts at filter.startDate or,
     * without one, has no lower bound.
     */
    var currentCalendar: Calendar? = null

    /**
     * When overridden to false, each bound item also gets its completed state applied.
     */
    protected open val isStatusHidden: Boolean
        get() = true

    /**
     * Each call makes a new task; resetAndReload cancels the old one before calling this.
     */
    open fun startLoading() {
        loading = true
        loadTask = LoadEventsTask(this)
        AppUtils.executeInBackground(loadTask!!)
    }

    fun cancelLoading() {
        loadTask?.cancel(true)
    }

    /**
     * The owner is passed to each new section as its event listener.
     */
    inner class LoadEventsTask(private val owner: HistoryAdapter) : AsyncTask<Void, Void, Void>() {
        // Filled off the main thread: the page's new sections by day, and each event with the
        // section it joins. The adapter's map and the shown sections change only in onPostExecute.
        private val pageSections = LinkedHashMap<Date, DaySection>()
        private val placed = mutableListOf<Pair<DaySection, Event>>()

        /**
         * An event whose day already has a shown section joins that section; otherwise one new
         * section per day is made for this page.
         */
        override fun doInBackground(vararg params: Void): Void? {
            pageSections.clear()
            val events = loadEvents()
            // Read once per page, so every section of the page shows status alike.
            val showStatus = hasMultipleProfiles()
            for (event in events) {
                if (isCancelled) {
                    // A cancelled task drops the sections it built so far.
                    pageSections.clear()
                    return null
                }
                val eventDate = EventHelper.getEventDate(event)
                val dateCalendar = DateFormatter.toCalendar(eventDate)
                // Truncating to the day gives all events of one day the same map key.
                DateFormatter.truncateToDay(dateCalendar)
                val date = dateCalendar.time
                // Uses the same day key string that onPostExecute registers new sections under.
                var section = getSection(DateFormatter.dateKey(eventDate)) as DaySection?
                if (section == null) {
                    if (pageSections.containsKey(date)) {
                        section = pageSections[date]
                    } else {
                        val title = DateFormatter.formatDateWithYear(context, date)
                        section = DaySection(title, listener = owner, showStatus = showStatus)
                        section.setVisible(true)
                        section.setHasHeader(shouldShowHeader())
                        pageSections[date] = section
                    }
                }
                // Events are only recorded here; they are added to sections on the main thread.
                placed += section!! to event
            }
            // A page shorter than itemsOnPage (30) means nothing is left to load.
            portion.isLoaded = events.size < portion.itemsOnPage
            return null

        }

        /**
         * Runs on the main thread; a cancelled task changes nothing.
         */
        override fun onPostExecute(result: Void?) {
            loading = false
            if (!isCancelled) {
                // After this, only days first seen on this page can be found through
                // sectionsByDate.
                sectionsByDate.clear()
                sectionsByDate.putAll(pageSections)
                // placed follows the page's sorted order, so currentSection ends as the section of
                // the last event, and each step takes the footer off the previous one.
                for ((section, event) in placed) {
                    section.events.add(event)
                    currentSection?.setHasFooter(false)
                    currentSection = section
                }
                // The last section keeps its progress state only while more pages remain.
                currentSection?.setHasFooter(!portion.isLoaded)
                // Ads go between whole sections. With adInterval 10 and new sections of 4, 3 and 5
                // events, the count reaches 12 after the third, an ad section follows it and the
                // count restarts at 0.
                for ((key, section) in pageSections) {
                    loadedCount += section.events.size
                    addSection(DateFormatter.dateKey(key), section)
                    if (adInterval != 0L && loadedCount >= adInterval) {
                        addSection(NativeAdSection())
                        loadedCount = 0
                    }
                }
                // The whole list is refreshed before loadListener hears of the new page.
                notifyDataSetChanged()
                loadListener?.refresh()
            }
        }
    }

    /**
     * Runs on the background thread through LoadEventsTask; the first call seeds the cursor from
     * filter.startDate.
     */
    open fun loadEvents(): List<Event> {
        if (currentCalendar == null && filter.startDate != null) {
            currentCalendar = Calendar.getInstance()
            currentCalendar!!.time = filter.startDate!!
        }

        val events = mutableListOf<Event>()
        // Stored events from the cursor to the filter's end date.
        val storedEvents = HistoryEvents.getEventsBetween(currentCalendar?.time, filter.endDate)
        events.addAll(storedEvents)
        for (reminder in activeReminders) {
            if (!(filter.enabled || filter.completed) || !filter.profileIds.contains(reminder.profile!!.id)) {
                return emptyList()
            }
            // The reminder's events run from the cursor to the later of the cursor and the
            // reminder start; with no cursor the end starts from the current time. Time of day is
            // cleared.
            val finishDate = Calendar.getInstance()
            if (currentCalendar != null) {
                finishDate.time = if (reminder.startDate!!.after(currentCalendar!!.time))
                    reminder.startDate!!
                else currentCalendar!!.time
            }
            DateFormatter.clearTime(finishDate)
            // Window in days passed to reminder.events; for ReminderPeriod.Other it scales by
            // remindEvery, so remindEvery 3 gives 90.
            var days = 30
            if (reminder.reminderPeriod == ReminderPeriod.Other) {
                if (reminder.reminderRepeat == null) {
                    reminder.reminderRepeat = HelperFactory.getHelper().getPeriodRepeatForReminder(reminder.id)
                }
                days *= reminder.reminderRepeat!!.remindEvery
            }
            // An end beyond the filter is clamped to filter.endDate and the window drops to 0.
            if (filter.endDate != null && finishDate.time.after(filter.endDate)) {
                finishDate.time = filter.endDate!!
                days = 0
            }
            // True on the first page or while the cursor is still before the reminder start.
            val isFiltered = currentCalendar?.time?.before(reminder.startDate) ?: true
            val isOnceReminder = (reminder.reminderPeriod == ReminderPeriod.Once) && finishDate.time.after(reminder.startDate)
            events.addAll(reminder.events(currentCalendar?.time, finishDate.time, -1,
                    filter.enabled, filter.enabled, filter.completed, false, isFiltered, isOnceReminder, days, false))
        }

        if (events.isEmpty()) {
            return emptyList()
        }

        // Sorted, the merged events are cut into one page by day.
        EventHelper.sortByDate(events)
        val visibleEvents = mutableListOf<Event>()
        // date is the day being read and days counts day changes. Both limits are tested only at a
        // day change, so a day is never split by them: with 28 events through the second day and 5
        // on the third, all 33 are kept and the loop stops at the fourth day.
        var date: Date = DateFormatter.startOfDay(EventHelper.getEventDate(events[0])).time
        var days = 0
        for (event in events) {
            val eventDate = EventHelper.getEventDate(event)
            if (!DateFormatter.isSameDay(eventDate, date)) {
                days++
                if (days == 30 || visibleEvents.size >= 30)
                    break
                else
                    date = eventDate
            }
            // Stops once the day read passes the filter's end.
            if (filter.endDate != null && date.after(filter.endDate)) {
                break
            }
            // A full page of stored events can stop within a day; what comes after its last one
            // waits for the next page.
            if (storedEvents.size == 30 && eventDate.after(EventHelper.getEventDate(storedEvents.last()))) {
                break
            }
            visibleEvents += event
        }

        if (visibleEvents.isEmpty()) {
            return emptyList()
        }

        // Count virtual events of reminders that end after a number of events
        for (event in visibleEvents) {
            val reminder = event.reminder
            if (reminder?.reminderPeriod == ReminderPeriod.Other) {
                if (reminder.reminderRepeat?.repeatEnd == RepeatEnd.AfterEventCount) {
                    // Only scheduled or deferred events of such reminders raise the reminder's
                    // count.
                    if (event.status == EventStatus.Scheduled || event.status == EventStatus.Deferred) {
                        event.reminder!!.virtualEventsCount++
                    }
                }
            }
        }

        // Move the cursor past the last loaded event
        if (currentCalendar == null) currentCalendar = Calendar.getInstance()
        val lastEvent = visibleEvents[visibleEvents.size - 1]
        currentCalendar!!.time = EventHelper.getEventDate(lastEvent)
        // The cursor moves one second, the stored dates' precision, past the last shown event. The
        // next page starts there, so it takes the rest of that day's stored events past the 30
        // loaded, then the next days whole.
        currentCalendar!!.add(Calendar.SECOND, 1)

        return visibleEvents
    }

    /**
     * Replaces the list so a changed filter applies from the next page.
     */
    private fun loadActiveReminders() {
        activeReminders.clear()
        activeReminders.addAll(HelperFactory.getHelper().getActiveReminders(-1, filter))
    }

    /**
     * Whether the event is shown by the current filter.
     */
    open fun matchesFilter(event: Event): Boolean =
            event.isEventCompleted && filter.completed || !event.isEventCompleted && filter.enabled

    /**
     * A completed event opens the event editor with the event itself; any other opens its
     * reminder's editor by id, so it must have a reminder.
     */
    override fun onEventClick(event: Event, view: View) {
        if (event.isEventCompleted) {
            context.startActivity(Intent(context, EditEventActivity::class.java).apply {
                putExtra("entity", event)
            })
            (context as Activity).overridePendingTransition(R.anim.fragment_enter_new, R.anim.fragment_exit_new)
        } else {
            context.startActivity(Intent(context, EditReminderActivity::class.java).apply {
                putExtra("entity_id", event.reminder!!.id)
            })
            (context as Activity).overridePendingTransition(R.anim.fragment_enter_new, R.anim.fragment_exit_new)
        }
    }

    override fun onEventDelete(event: Event) {
        // The event leaves the list only when the delete animation calls back; nothing is saved
        // here.
        ViewUtils.Animations.animateDelete(context, event) { removeEvent(event) }
    }

    override fun onEventStatusChanged(event: Event, oldStatus: EventStatus, newStatus: EventStatus) {
        // Works from the event's current state alone.
        reflectEventChange(event)
    }

    override fun onEventCompletionToggled(event: Event) {
        // Without a schedule the event is saved and the whole list reloaded; with one,
        // reflectEventChange saves it and moves it between sections.
        if (event.schedule == null) {
            event.setEventCompleted(!event.isEventCompleted)
            HelperFactory.getHelper().updateEvent(event)
            resetAndReload()
        } else {
            event.setEventCompleted(!event.isEventCompleted)
            reflectEventChange(event)
        }
    }

    override fun onEventDateChanged(event: Event, newDate: Date) {
        // Must be found before the date changes below, since it is looked up by the event's
        // current date.
        val oldSection = findEventSection(event)

        // Defer / reschedule
        if (event.isEventCompleted) {
            event.completed = newDate
        } else {
            event.defer(newDate)
        }

        // Looked up by the new day's key; if no section is shown for it, findSectionForDate is
        // tried. A day outside the filter gives null, so the event only leaves its old section; an
        // unloaded day inside the filter throws, and the event is saved and the list reloaded.
        var newSection = getSection(DateFormatter.dateKey(newDate)) as DaySection?
        if (newSection == null) {
            try {
                newSection = findSectionForDate(EventHelper.getEventDate(event))
            } catch (e: IllegalStateException) {
                HelperFactory.getHelper().updateEvent(event)
                resetAndReload()
                return
            }
        }
        moveEventBetweenSections(event, oldSection, newSection)
    }

    /**
     * Move event from old DaySection to new DaySection
     *
     * @param event         changed event
     * @param oldSection    section from where event must be removed
     * @param newSection    section, to which event must be added
     */
    private fun moveEventBetweenSections(event: Event, oldSection: DaySection?, newSection: DaySection?) {
        // The event is saved first, even when neither section exists and nothing moves.
        HelperFactory.getHelper().updateEvent(event)

        if (oldSection == null && newSection == null) {
            return
        } else if (oldSection == newSection) {
            // Sort section events before animation
            val oldPosition = newSection!!.events.indexOf(event)
            newSection.sortEvents(isSortDescending())
            val newPosition = newSection.events.indexOf(event)
            notifyItemMovedInSection(newSection, oldPosition, newPosition)
            notifyItemChangedInSection(newSection, newPosition)
        } else {
            // Move event from oldSection to newSection
            if (oldSection != null) {
                // Removing may hide the old section if it becomes empty.
                removeEventFromSection(event, oldSection)
            }
            if (newSection != null) {
                newSection.events.add(event)
                newSection.sortEvents(isSortDescending())
                // The insert is notified only when the section was not handled by the single-event
                // show.
                if (!showSectionIfSingle(newSection)) {
                    notifyItemInsertedInSection(newSection, newSection.events.indexOf(event))
                }
            }
        }
    }

    /**
     * Remove event from section, where it is contained now
     */
    private fun removeEvent(event: Event) {
        // The section is found by date and reminder id, not by the object itself.
        val section = findSectionOfEvent(event)
        removeEventFromSection(event, section)
    }

    private fun removeEventFromSection(event: Event, section: DaySection?) {
        if (section != null) {
            // The index is read before removal so the right row is notified.
            val oldPosition = section.events.indexOf(event)
            section.events.remove(event)
            notifyItemRemovedFromSection(section, oldPosition)
            hideSectionIfEmpty(section)
        }
    }

    /**
     * Find section by event date
     *
     * @param event event to find section
     * @return section of event
     */
    private fun findEventSection(event: Event): DaySection {
        // Picks the section by completion date for completed events, creation date when
        // unscheduled, otherwise schedule date.
        return if (event.isEventCompleted) {
            getSection(DateFormatter.dateKey(event.completed!!)) as DaySection
        } else if (event.schedule == null) {
            getSection(DateFormatter.dateKey(event.creationDate!!)) as DaySection
        } else {
            getSection(DateFormatter.dateKey(event.schedule!!)) as DaySection
        }
    }

    /**
     * Events that no longer match the filter are removed and saved; others move to the section of
     * their current date.
     */
    private fun reflectEventChange(event: Event) {
        if (matchesFilter(event)) {
            val oldSection: DaySection?
            var newSection: DaySection?
            if (event.isEventCompleted) {
                // For completed events the old section is the scheduled day and the new one the
                // completion day; if that day is not shown, the event only leaves the old section.
                oldSection = getSection(DateFormatter.dateKey(event.schedule!!)) as DaySection?
                newSection = getSection(DateFormatter.dateKey(event.completed!!)) as DaySection?
            } else {
                oldSection = findSectionOfEvent(event)
                newSection = getSection(DateFormatter.dateKey(event.schedule!!)) as DaySection?
                if (newSection == null) {
                    try {
                        newSection = findSectionForDate(event.schedule!!)
                    } catch (e: IllegalStateException) {
                        HelperFactory.getHelper().updateEvent(event)
                        resetAndReload()
                        return
                    }
                }
            }
            moveEventBetweenSections(event, oldSection, newSection)
        } else {
            removeEvent(event)
            HelperFactory.getHelper().updateEvent(event)
        }
    }

    /**
     * Scans every day section, skipping ad sections, for an event with the same date and reminder
     * id; the first match wins.
     */
    private fun findSectionOfEvent(event: Event): DaySection? {
        val reminderId = findReminderId(event)
        val eventDate = EventHelper.getEventDate(event)
        for (group in getCopyOfSectionsMap().values) {
            if (group is DaySection) {
                val match: Event? = group.events.find { other ->
                    val otherDate = EventHelper.getEventDate(other)
                    val otherReminderId = findReminderId(other)
                    otherDate == eventDate && otherReminderId == reminderId
                }
                if (match != null)
                    return group
            }
        }
        return null
    }

    /**
     * Events without a reminder all share -1, so they match by date alone.
     */
    private fun findReminderId(event: Event): Long {
        return if (event.reminder == null) {
            -1
        } else {
            event.reminder!!.id
        }
    }

    /**
     * Three outcomes: null for dates outside the filter, the loaded section for that day, or
     * IllegalStateException when the day is in range but not in sectionsByDate, which callers turn
     * into save and reload.
     */
    private fun findSectionForDate(date: Date): DaySection? {
        if ((filter.startDate != null && date.before(filter.startDate)) ||
                (filter.endDate != null && date.after(filter.endDate))) {
            return null
        }

        val dateCalendar = DateFormatter.toCalendar(date)
        DateFormatter.truncateToDay(dateCalendar)
        val day = dateCalendar.time

        return if (sectionsByDate.containsKey(day)) {
            sectionsByDate[day]
        } else {
            throw IllegalStateException()
        }
    }

    fun isPortionLoaded(): Boolean {
        return portion.isLoaded
    }

    open fun isSortDescending(): Boolean {
        return true
    }

    /**
     * Decides whether sections of the next page show status.
     */
    open fun hasMultipleProfiles(): Boolean {
        return HelperFactory.getHelper().getProfilesCount() > 1
    }

    /**
     * Does nothing after a short page; otherwise loading resumes from the cursor left by the last
     * loadEvents.
     */
    fun loadNextPage() {
        if (!isPortionLoaded()) {
            portion.currentPage++
            startLoading()
        }
    }

    /**
     * The running task is cancelled before sections are cleared so its onPostExecute adds nothing;
     * reminders are reloaded so filter changes apply.
     */
    open fun resetAndReload() {
        currentCalendar = null
        portion.currentPage = 0
        portion.isLoaded = false
        cancelLoading()
        removeAllSections()
        loadedCount = 0
        sectionsByDate.clear()
        loadActiveReminders()
        startLoading()
    }

    /**
     * A section hidden after being emptied reappears when its first event returns; true tells the
     * caller the section notify already covers the insert.
     */
    private fun showSectionIfSingle(section: DaySection): Boolean {
        if (section.events.size == 1 && !section.isVisible()) {
            section.setVisible(true)
            notifySectionChangedToVisible(section)
            return true
        }
        return false
    }

    private fun hideSectionIfEmpty(section: DaySection) {
        if (section.events.isEmpty() && section.isVisible()) {
            // The position is read while the section is still visible, before it is hidden.
            val sectionIndex = getSectionPosition(section)
            section.setVisible(false)
            notifySectionChangedToInvisible(section, sectionIndex)
        }
    }

    open fun shouldShowHeader(): Boolean {
        return true
    }

    /**
     * One day's events under a title header, with a progress footer that only the last loaded
     * section turns on.
     */
    inner class DaySection constructor(private val title: String,
                                       val events: MutableList<Event> = ArrayList(),
                                       private val listener: EventActionListener,
                                       private val compact: Boolean = true,
                                       private val showStatus: Boolean = false,
                                       val onHeaderClick: () -> Unit = noHeaderClick
    ) : Section(SectionParameters.Builder(R.layout.item_event).headerResourceId(R.layout.item_main_header).footerResourceId(R.layout.view_progress_bar).build()) {

        init {
            // Built empty, as the page task builds them, a section starts hidden until made
            // visible.
            setVisible(!events.isEmpty())
            setHasFooter(false)
        }

        override fun getItemViewHolder(view: View): EventViewHolder {
            return EventViewHolder(view, listener, compact, showStatus)
        }

        fun sortEvents(isDescending: Boolean) {
            if (isDescending) {
                // Descending order puts the latest event first.
                events.sortByDescending { EventHelper.getEventDate(it) }
            } else {
                events.sortBy { EventHelper.getEventDate(it) }
            }
        }

        override fun getContentItemsTotal(): Int {
            return events.size
        }

        /**
         * The all link shows and the header is clickable only when a click action other than the
         * shared noHeaderClick was given; the reference compare needs that exact default. Recycled
         * headers have their listener cleared.
         */
        override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
            val headerView = holder.itemView.findViewById<TextView>(com.meldaro.diaries.R.id.item_main_header)
            headerView.text = title
            val headerAllView = holder.itemView.findViewById<TextView>(com.meldaro.diaries.R.id.item_main_header_all)
            headerAllView.visibility = if (onHeaderClick != noHeaderClick) View.VISIBLE else View.GONE
            if (onHeaderClick != noHeaderClick) {
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        onHeaderClick()
                    }
                })
            } else {
                holder.itemView.setOnClickListener(null)
                holder.itemView.isClickable = false
            }
        }

        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val event = events[position]
            (holder as EventViewHolder).bind(event)
            if (!isStatusHidden) {
                holder.applyCompletedState(event.isEventCompleted)
            }
        }

    }

    /**
     * A single ad row; each bind restyles the ad view, caches a native ad and shows one under the
     * placement name given.
     */
    inner class NativeAdSection : Section(SectionParameters.Builder(R.layout.view_native_ad).build()) {

        override fun getContentItemsTotal(): Int {
            return 1
        }

        override fun getItemViewHolder(view: View): GroupieViewHolder {
            return GroupieViewHolder(view)
        }

        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder.itemView.findViewById<NativeAdViewNewsFeed>(com.meldaro.diaries.R.id.native_ad_view_news_feed)
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.native_ad_background))
            holder.itemView.findViewById<NativeAdViewNewsFeed>(com.meldaro.diaries.R.id.native_ad_view_news_feed)
                    .setCallToActionColor(ContextCompat.getColor(context, R.color.text_dark))
            AdManager.cacheNative(context as Activity)
            val nativeAd = holder.itemView.findViewById<NativeAdViewNewsFeed>(com.meldaro.diaries.R.id.native_ad_view_news_feed)
            AdManager.showNative(nativeAd, "native_history")
        }
    }

    /**
     * Shared by all adapter instances; its dates bound each page and its status flags and profile
     * ids select events and reminders.
     */
    companion object {
        @JvmField
        val filter = ProfileDateFilter()
    }
}
