/*
 * Stores and queries the diary data in SQLite through OrmLite: generic create, update, delete and
 * lookups work for any Entity class, while the domain methods cascade deletes across events,
 * reminders, notes, categories, profiles and widgets. Most methods catch SQLException, log it and
 * return an empty list, null, false or 0, so callers cannot tell a failure from an empty result.
 * Undated tasks keep a position column that updateEvent, updateWithoutDate and updatePosition
 * shift together. Several methods dereference the nullable context with !!, so they need a helper
 * built with a real Context. onCreate builds the tables listed in the companion object, and
 * onUpgrade runs each numbered migration step in order up to version 15.
 */
package com.meldaro.diaries.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.stmt.QueryBuilder
import com.j256.ormlite.stmt.SelectArg
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils
import com.meldaro.diaries.reminder.format.EventHelper
import com.meldaro.diaries.profilefilter.ProfileDateFilter
import com.meldaro.diaries.dashboard.factory.WidgetCache
import com.meldaro.diaries.db.data.Portion
import com.meldaro.diaries.db.support.Migration
import com.meldaro.diaries.entities.Category
import com.meldaro.diaries.entities.Entity
import com.meldaro.diaries.entities.EventTime
import com.meldaro.diaries.entities.Note
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.entities.ReminderRepeat
import com.meldaro.diaries.entities.enums.EventStatus
import com.meldaro.diaries.entities.enums.ReminderPeriod
import com.meldaro.diaries.entities.enums.ReminderStatus
import com.meldaro.diaries.entities.enums.RepeatEnd
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.entities.reminder.Reminder
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.AppUtils
import com.meldaro.diaries.helpers.DateFormatter
import com.meldaro.diaries.helpers.DebugLogger
import com.meldaro.diaries.helpers.DiaryUtils
import com.meldaro.diaries.logic.schedule.ReminderScheduler
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.dashboard.widgets.Widget
import com.meldaro.diaries.ui.dashboard.widgets.WidgetType
import com.meldaro.diaries.ui.dashboard.widgets.agenda.CategoryWidget
import com.meldaro.diaries.ui.dashboard.widgets.agenda.filter.mapping.EventsWidgetData
import com.meldaro.diaries.ui.dashboard.widgets.agenda.filter.mapping.status.EventsType
import com.meldaro.diaries.ui.dashboard.widgets.agenda.filter.period.WidgetListPeriod
import com.meldaro.diaries.ui.dashboard.widgets.colorized.calendarform.CalendarFormWidget
import com.meldaro.diaries.ui.dashboard.widgets.colorized.list.notes.NotesWidget
import com.meldaro.diaries.ui.dashboard.widgets.addbutton.AddButtonWidget
import java.io.File
import java.io.FileOutputStream
import java.sql.SQLException
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import kotlin.reflect.KClass

class DatabaseHelper @JvmOverloads constructor(
        var context: Context?,
        databaseName: String = DATABASE_NAME) : OrmLiteSqliteOpenHelper(context, databaseName, null, 15, R.raw.ormlite_config) {

    /**
     * Statuses of events that are finished; queries select events that are still pending with
     * notIn on this list, so Deleted events drop out of every such count and list.
     */
    private val passedStatuses = listOf(EventStatus.Missed, EventStatus.Completed, EventStatus.Deleted)

    /**
     * Save, update, delete methods
     */

    fun <T : Entity> create(entity: T, clazz: KClass<T>) {
        // Looks up the DAO for the class with a Long id and inserts the row; a SQLException is
        // logged and swallowed, so the caller gets no sign that nothing was stored.
        try {
            val dao = getDao<Dao<T, Long>, T>(clazz.java)
            dao.create(entity)
        } catch (e: SQLException) {
            DebugLogger.instance.logError(e)
        }
    }

    /**
     * Batch insert of a whole list through one DAO; on a SQLException the error is logged and the
     * rest of the list is not retried.
     */
    fun <T : Entity> create(entities: List<T>, clazz: KClass<T>) {
        try {
            val dao = getDao<Dao<T, Long>, T>(clazz.java)
            dao.create(entities)
        } catch (e: SQLException) {
            DebugLogger.instance.logError(e)
        }
    }

    /**
     * Updates the row matching the entity's id; failures are logged only.
     */
    fun <T : Entity> update(entity: T, clazz: KClass<T>) {
        try {
            val dao = getDao<Dao<T, Long>, T>(clazz.java)
            dao.update(entity)
        } catch (e: SQLException) {
            DebugLogger.instance.logError(e)
        }
    }

    /**
     * Chooses insert or update by entity.isNew. generateNoteWithPhoto reads note.id right after
     * this call to build a folder path, so it relies on the insert branch leaving the id on the
     * object.
     */
    fun <T : Entity> createOrUpdate(entity: T, clazz: KClass<T>) {
        try {
            if (entity.isNew) {
                getDao<Dao<T, Long>, T>(clazz.java).create(entity)
            } else {
                getDao<Dao<T, Long>, T>(clazz.java).update(entity)
            }
        } catch (e: SQLException) {
            DebugLogger.instance.logError(e)
        }
    }

    /**
     * Cancels the notification keyed by the event id truncated to Int, saves the event, lets its
     * reminder check whether it is completed, then reschedules all reminders; the cancel runs
     * before the reschedule so the new schedule is not cleared afterwards.
     */
    fun updateEvent(context: Context, event: Event) {
        AppUtils.instance.cancelNotification(context, event.id.toInt())
        update(event, Event::class)

        val reminder = event.reminder
        if (reminder != null) {
            reminder.checkIsCompleted()
        }

        val scheduler = ReminderScheduler()
        scheduler.schedule(context)
    }

    /**
     * Keeps positions of undated tasks consistent while saving. A completed task that had a
     * position is taken out of the order and the tasks above it shift down, for example positions
     * 1, 2, 3 with task 2 completed become 0, 1, 2. An undated task at position 0 is appended
     * after the current highest position.
     */
    fun updateEvent(event: Event) {
        // Throws if the helper was created with a null context.
        AppUtils.instance.cancelNotification(context!!, event.id.toInt())
        val oldPosition = event.position
        val isTaskCompleted = event.isEventCompleted
        if (oldPosition != 0 && isTaskCompleted) {
            event.position = 0
            createOrUpdate(event, Event::class)
            // Decrements every undated task whose position was above the completed task's old
            // position.
            updatePosition(oldPosition, false)
        } else if (oldPosition == 0 && event.status == EventStatus.WithoutDate) {
            // getNextTaskPosition reads MAX(position) across all events, so with a highest
            // position of 4 the task gets 5.
            event.position = getNextTaskPosition()
            createOrUpdate(event, Event::class)
        } else {
            createOrUpdate(event, Event::class)
        }

        val scheduler = ReminderScheduler()
        scheduler.schedule(context!!)
    }

    /**
     * A new undated task goes to the top: existing undated tasks with position above 0 shift up
     * first, then the new one is saved at 1, so 1, 2 become 2, 3 plus the new 1. Shifting after
     * the save would also move the new row to 2.
     */
    fun updateWithoutDate(task: Event) {
        if (task.isNew) {
            task.position = 1
            updatePosition(0, true)
        }
        createOrUpdate(task, Event::class)
    }

    /**
     * Runs one UPDATE with a SQL expression, so each matching row changes relative to its own
     * stored value; only rows with status WithoutDate and position greater than oldPosition are
     * touched.
     */
    private fun updatePosition(oldPosition: Int, increase: Boolean) {
        val dao = getDao(Event::class.java)
        val updateBuilder = dao.updateBuilder()
        updateBuilder.where().gt("position", oldPosition).and().eq("status", EventStatus.WithoutDate)
        updateBuilder.updateColumnExpression("position", if (increase) "position + 1" else "position - 1")
        updateBuilder.update()
    }

    fun <T : Entity> delete(entity: T, clazz: KClass<T>) {
        try {
            val dao = getDao<Dao<T, Long>, T>(clazz.java)
            dao.delete(entity)
        } catch (e: SQLException) {
            DebugLogger.instance.logError(e)
        }
    }

    /**
     * Empties the whole table for the class through TableUtils.clearTable, leaving the table
     * itself in place.
     */
    fun <T : Entity> deleteAll(clazz: KClass<T>) {
        try {
            TableUtils.clearTable(connectionSource, clazz.java)
        } catch (e: SQLException) {
            DebugLogger.instance.logError(e)
        }
    }

    /**
     * Removes every EventTime row linked to the given reminder.
     */
    fun deleteEventTimes(reminder: Reminder) {
        try {
            val dao = getDao(EventTime::class.java)
            val deleteBuilder = dao.deleteBuilder()
            // A reminder that is not saved yet has no stored times, so nothing is deleted.
            if (!reminder.isNew) {
                deleteBuilder.where().eq("reminder_id", reminder)
                deleteBuilder.delete()
            }
        } catch (e: SQLException) {
            DebugLogger.instance.logError(e)
        }

    }

    /**
     * Deletes all events of the reminder whatever their status, unlike deleteReminder and
     * finishReminder, which keep some rows.
     */
    fun deleteEventsForReminder(reminder: Reminder) {
        try {
            val dao = getDao(Event::class.java)
            val builder = dao.deleteBuilder()
            builder.where().eq("reminder_id", reminder.id)
            val deleted = builder.delete()
            DebugLogger.instance.log("Deleted events: $deleted")
        } catch (e: SQLException) {
            DebugLogger.instance.logError(e)
        }

    }

    /**
     * Marks the event Deleted and reschedules. For a reminder with period Other, a deletion counts
     * toward the repeat's event counter when the repeat ends after a count; with endAfterCount 5
     * and counter 4, the counter becomes 5 and the reminder is saved as Completed. Such a reminder
     * must have a ReminderRepeat row, or the !! below throws.
     */
    fun deleteEvent(event: Event) {
        AppUtils.instance.cancelNotification(context!!, event.id.toInt())

        event.status = EventStatus.Deleted

        val reminder = event.reminder
        if (reminder != null) {

            if (reminder.reminderPeriod == ReminderPeriod.Other) {
                val repeat = getPeriodRepeatForReminder(reminder.id)
                if (repeat!!.repeatEnd == RepeatEnd.AfterEventCount) {
                    repeat.eventsCounter = repeat.eventsCounter + 1
                }
                // The repeat row is saved even when the counter was not changed.
                createOrUpdate(repeat, ReminderRepeat::class)
                if (repeat.eventsCounter == repeat.endAfterCount) {
                    reminder.status = ReminderStatus.Completed
                    createOrUpdate(reminder, Reminder::class)
                }
            }
        }
        // An event without a reminder is removed outright; one with a reminder stays as a Deleted
        // row, which the passedStatuses filters then hide.
        if (event.reminder == null) {
            delete(event, Event::class)
        } else {
            createOrUpdate(event, Event::class)
        }
        val scheduler = ReminderScheduler()
        scheduler.schedule(context!!)
    }

    /**
     * Removes the photo folder notes/<id> under the app data directory, the same path
     * generateNoteWithPhoto writes to, before deleting the note row.
     */
    fun deleteNote(note: Note) {
        val path = context!!.applicationInfo.dataDir + File.separator + "notes" + File.separator + note.id
        Note.deleteNoteFolder(File(path))

        delete(note, Note::class)
    }

    /**
     * Deletes the category in a fixed order: its events, then its reminders through deleteReminder
     * so their remaining events are handled too, then its child categories are moved to its
     * parent, and only then the category row itself. Any failure logs and stops the remaining
     * steps.
     */
    fun deleteCategory(category: Category) {
        try {

            val eventDao = getDao(Event::class.java)
            val eventBuilder = eventDao.deleteBuilder()
            eventBuilder.where().eq("category_id", category.id)
            val deletedEvents = eventBuilder.delete()
            DebugLogger.instance.log("Deleted category. Deleted events: $deletedEvents")

            val reminderDao = getDao(Reminder::class.java)
            val reminders = reminderDao.queryBuilder().where().eq("category_id", category.id).query()
            for (reminder in reminders) {
                deleteReminder(reminder)
            }

            // Child categories are moved up to the parent of the deleted category
            val categoryDao = getDao(Category::class.java)
            val categoryBuilder = categoryDao.updateBuilder()
            categoryBuilder.where().eq("parent_id", category.id)
            // A top-level category passes -1 to its children; with A > B > C, deleting B makes C
            // point to A's id.
            val parentId = if (category.parent == null) -1L else category.parent!!.id
            val updatedCategories = categoryBuilder.updateColumnValue("parent_id", parentId).update()
            DebugLogger.instance.log("Deleted category. Updated categories: $updatedCategories")

            delete(category, Category::class)

        } catch (e: SQLException) {
            DebugLogger.instance.logError(e)
        }

    }

    /**
     * Deletes the reminder's events matched by the status filter, then unlinks the events that
     * remain by setting their reminder to null, so they survive the deletion of the reminder row
     * that follows.
     */
    fun deleteReminder(reminder: Reminder) {

        try {
            val eventDao = getDao(Event::class.java)
            val eventBuilder = eventDao.deleteBuilder()
            eventBuilder.where().eq("reminder_id", reminder.id).and().ne("status", ReminderStatus.Completed)
            val deletedEvents = eventBuilder.delete()
            DebugLogger.instance.log("Deleted reminder. Deleted events: $deletedEvents")

            val passedEventDao = getDao(Event::class.java)
            val passedEvents = passedEventDao.queryBuilder().where().eq("reminder_id", reminder.id).query()

            for (event in passedEvents) {
                event.reminder = null
                update(event, Event::class)
            }

            delete(reminder, Reminder::class)
        } catch (e: SQLException) {
            DebugLogger.instance.logError(e)
        }

    }

    /**
     * Deletes in order: reminders through deleteReminder, notes through deleteNote so their
     * folders go too, then every event still carrying the profile id, including those
     * deleteReminder just unlinked, and finally the profile row.
     */
    fun deleteProfile(profile: Profile) {
        try {
            val reminders = getReminders(profile.id)
            for (reminder in reminders) {
                deleteReminder(reminder)
            }

            val noteForProfile = getAllNotesForProfile(profile.id)
            for (note in noteForProfile) {
                deleteNote(note)
            }

            val eventDao = getDao(Event::class.java)
            val eventBuilder = eventDao.deleteBuilder()
            eventBuilder.where().eq("profile_id", profile.id)
            val deletedEvents = eventBuilder.delete()
            DebugLogger.instance.log("Deleted single events for profile: $eventBuilder")
            DebugLogger.instance.log("Deleted events: $deletedEvents")

            delete(profile, Profile::class)
        } catch (e: SQLException) {
            DebugLogger.instance.logError(e)
        }

    }

    /**
     * Removes the widget row, then closes the gap in the ordering with raw SQL: with positions 1
     * to 4 and widget 2 deleted, 3 and 4 become 2 and 3. The cache is cleared so the next read of
     * sortedWidgets sees the new order.
     */
    fun deleteWidget(widget: Widget) {
        val dao = getDao<Dao<Widget, Long>, Widget>(Widget::class.java)
        dao.deleteById(widget.id)
        dao.executeRaw("update Widget set position = position - 1 where position > ${widget.position}")

        WidgetCache.clear()
    }

    /**
     * All profiles ordered by position ascending, read fresh on each access.
     */
    val profiles: List<Profile>
        get() = getDao(Profile::class.java)
                .queryBuilder()
                .orderBy("position", true)
                .query()

    fun getProfilesCount(): Long {
        return getDao(Profile::class.java).countOf()
    }

    /**
     * The getter is renamed for the JVM because the default name getProfilesCount would clash with
     * the function of the same signature above.
     */
    val profilesCount @JvmName("profilesCount") get() = getProfilesCount()

    /**
     * The profile with the lowest position, or null when there are no profiles or the query fails.
     */
    val firstProfile: Profile?
        get() {
            try {
                val profileDao = getDao(Profile::class.java)
                return profileDao.queryBuilder().orderBy("position", true).queryForFirst()
            } catch (e: SQLException) {
                DebugLogger.instance.logError(e)
                return null
            }

        }

    /**
     * Asks SQLite to move the write-ahead log contents into the main database file; a
     * SQLiteException is logged only.
     */
    fun checkpoint() {
        try {
            writableDatabase.execSQL("PRAGMA wal_checkpoint")
        } catch (e: SQLiteException) {
            DebugLogger.instance.logError(e)
        }

    }

    /**
     * Queries
     * **************************************************************************************
     */

    private fun getReminders(profileId: Long): List<Reminder> {
        // Newest reminders by id first, then handed to DiaryUtils.sortReminders; that call's
        // return value is not used, so the list it was given is what this returns.
        try {
            val dao = getDao(Reminder::class.java)
            val remindersQuery = dao.queryBuilder()
                    .orderBy("id", false)
                    .where()
                    .eq("profile_id", profileId)
                    .query()
            DiaryUtils.instance.sortReminders(remindersQuery)
            return remindersQuery
        } catch (e: SQLException) {
            DebugLogger.instance.logError(e)
        }

        return emptyList()
    }

    /**
     * Returns events for the history view: events of reminders that are not Active plus events
     * with reminder_id -1, narrowed by the filter's status flags, profiles, categories and
     * optional date bounds, ordered by completion date when set and otherwise by schedule, at most
     * limit rows.
     */
    fun getHistoryEvents(from: Date?, to: Date?, filter: ProfileDateFilter, limit: Long): List<Event> {
        val reminderIds = mutableListOf<Long>()

        getDao(Reminder::class.java)
                .queryBuilder()
                .where()
                .ne("status", ReminderStatus.Active)
                .query()
                .forEach { reminder -> reminderIds.add(reminder.id) }

        // Adds -1 so events with reminder_id -1 pass the IN clause next to those of non-active
        // reminders.
        reminderIds.add(-1L)

        val eventsBuilder = getDao(Event::class.java).queryBuilder()
                .limit(limit)
                .orderByRaw("CASE WHEN completed IS NOT NULL THEN completed ELSE schedule END asc")

        val eventsWhere = eventsBuilder.where()
                .`in`("reminder_id", reminderIds)
                .and()

        val statuses: MutableList<EventStatus> = mutableListOf()

        // completed selects Completed and Missed events, enabled selects Scheduled and Deferred;
        // with both set, all four match.
        if (filter.completed) {
            statuses.add(EventStatus.Completed)
            statuses.add(EventStatus.Missed)
        }

        if (filter.enabled) {
            statuses.add(EventStatus.Scheduled)
            statuses.add(EventStatus.Deferred)
        }

        eventsWhere.`in`("status", statuses)
                .and()
                .`in`("profile_id", filter.profileIds)

        // When -2 is among the selected ids, only events with category_id -1 match and the other
        // selected ids are not applied.
        if (filter.selectedIds.isNotEmpty()) {
            // -2 selects events without a category
            if (filter.selectedIds.contains(-2L)) {
                eventsWhere.and().eq("category_id", -1L)
            } else {
                eventsWhere.and().`in`("category_id", filter.selectedIds)
            }
        }

        // The bound is tested against completed when it is set and against schedule otherwise; an
        // event scheduled for the 1st but completed on the 10th passes a from of the 5th. The two
        // arguments fill the two placeholders in order.
        if (from != null) {
            val dateAsCompletedArg = SelectArg("completed", from)
            val dateAsScheduleArg = SelectArg("schedule", from)

            eventsWhere.and().raw("CASE WHEN completed IS NOT NULL THEN completed >= ? ELSE schedule >= ? END", dateAsCompletedArg, dateAsScheduleArg)
        }

        if (to != null) {
            val dateAsCompletedArg = SelectArg("completed", to)
            val dateAsScheduleArg = SelectArg("schedule", to)

            eventsWhere.and().raw("CASE WHEN completed IS NOT NULL THEN completed <= ? ELSE schedule <= ? END", dateAsCompletedArg, dateAsScheduleArg)
        }

        return eventsWhere.query()
    }

    /**
     * Rebuilds typed widgets from the stored rows: widgetType Events and CalendarForm map to their
     * classes and any other type becomes a notes widget. Rows whose content cannot be loaded are
     * dropped, the rest are sorted by position, and the add button is appended last, outside the
     * sort.
     */
    val sortedWidgets: List<Widget> get() {
        val list = mutableListOf<Widget>()

        getAll(Widget::class)
                .forEach { widget ->
                    val content = widget.content
                    val widgetData: CategoryWidget = when (widget.widgetType) {
                        WidgetType.Events -> EventsWidgetData(content)
                        WidgetType.CalendarForm -> CalendarFormWidget(content)
                        else -> NotesWidget(content)
                    }

                    widgetData.id = widget.id
                    if (widgetData.canLoadFromContent()) {
                        // The position column is the one deleteWidget closes gaps in, so it wins
                        // over the copy kept in the content.
                        widgetData.position = widget.position
                        list.add(widgetData)
                    }
                }

        if (list.size > 1) {
            list.sortBy { widget -> widget.position }
        }

        list.add(AddButtonWidget())
        return list
    }

    /**
     * Every Active reminder across all profiles, unordered; an empty list on error.
     */
    fun getNextReminders(): List<Reminder> {
            try {
                val dao = getDao(Reminder::class.java)
                return dao.queryBuilder().where().eq("status", ReminderStatus.Active).query()
            } catch (e: SQLException) {
                DebugLogger.instance.logError(e)
            }

            return emptyList()
        }

    /**
     * Two queries: the first finds the earliest future schedule among pending events with
     * reminder_id -1, loading only the schedule column; the second returns all such events at
     * exactly that time, loading only id and schedule. With events at 9:00, 9:00 and 10:00 both
     * 9:00 events come back; with none in the future the list is empty.
     */
    fun getNextEvents(): List<Event> {
            try {
                val calendar = Calendar.getInstance()
                val dao = getDao(Event::class.java)
                val nextEvent = dao.queryBuilder()
                        .selectColumns("schedule")
                        .orderBy("schedule", true)
                        .where()
                        .eq("reminder_id", -1)
                        .and().gt("schedule", calendar.time)
                        .and().notIn("status", passedStatuses)
                        .queryForFirst()

                if (nextEvent != null) {
                    val results = dao.queryBuilder()
                            .selectColumns("id", "schedule")
                            .where()
                            .eq("reminder_id", -1)
                            .and().eq("schedule", nextEvent.schedule)
                            .and().notIn("status", passedStatuses)
                            .query()
                    DebugLogger.instance.log("DatabaseHelper: " + results.size)
                    return results

                }
            } catch (e: SQLException) {
                DebugLogger.instance.logError(e)
            }

            return emptyList()
        }

    fun sizeOfEvents(): Long {
        return getDao(Event::class.java).countOf()
    }

    /**
     * Counts all rows of the given entity's table through a COUNT query.
     */
    fun <T : Entity> sizeOf(clazz: KClass<T>): Long {
        val dao = getDao<Dao<T, Long>, T>(clazz.java)
        return dao.queryBuilder().countOf()
    }


    /**
     * The -1 defaults mean no profile filter and no limit, and an empty category list means all
     * categories. Pending rows come first, because completed IS NULL is 1 for them and sorts
     * descending, then by position, then most recently completed. Each optional clause ends in
     * and() so the status clause closes the chain.
     */
    fun getEventsWithoutDate(profileId: Long = -1, limit: Long = -1, categories: List<Long> = mutableListOf()): List<Event> {
        val builder = getDao(Event::class.java).queryBuilder()
                .orderByRaw("completed IS NULL DESC")
                .orderBy("position", true)
                .orderBy("completed", false)
        if (limit != -1L) builder.limit(limit)

        val where = builder.where()

        if (profileId != -1L) {
            where.eq("profile_id", profileId).and()
        }

        if (!categories.isEmpty()) {
            where.`in`("category_id", categories).and()
        }

        where.`in`("status", listOf(EventStatus.WithoutDate, EventStatus.Completed))
                .and()
                .isNull("schedule")

        return where.query()
    }

    /**
     * Events of one reminder ordered by originalTime ascending; with the default null from, every
     * event of the reminder is returned.
     */
    fun getEventsForReminder(reminderId: Long, from: Date? = null): List<Event> {
        val builder = getDao(Event::class.java).queryBuilder().orderBy("originalTime", true)
        val where = builder.where()

        if (from != null) {
            where.ge("originalTime", from).or().eq("originalTime", from).and()
        }

        return where.eq("reminder_id", reminderId).query()
    }

    /**
     * Finds the profile by its sharedId column; null when none matches or the query fails.
     */
    fun getSharedProfile(profileId: String): Profile? {
        var profile: Profile? = null
        try {
            profile = getDao(Profile::class.java).queryBuilder().where().eq("sharedId", profileId).queryForFirst()
        } catch (e: SQLException) {
            DebugLogger.instance.logError(e)
        }

        return profile
    }

    /**
     * The current profile id from preferences narrows the query unless it is -1, in which case
     * reminders of all profiles are returned; rows are ordered by start_date before
     * DiaryUtils.sortReminders is applied.
     */
    fun getSortedRemindersForCurrentProfile(): List<Reminder> {
        try {
            val currentProfile = AppPreferences.instance.getCurrentProfile(context!!)

            val queryBuilder = getDao(Reminder::class.java)
                    .queryBuilder()
                    .orderBy("start_date", true)
            if (currentProfile != -1L) {
                queryBuilder.where().eq("profile_id", currentProfile)
            }
            val list = queryBuilder.query()

            DiaryUtils.instance.sortReminders(list)
            return list
        } catch (e: SQLException) {
            DebugLogger.instance.logError(e)
        }

        return emptyList()
    }

    /**
     * MAX(position) spans all events; with no rows MAX is NULL, so result[0] is null and the
     * position is 0 + 1 = 1, and with a maximum of 7 it is 8.
     */
    fun getNextTaskPosition(): Int {
        val result = getDao(Event::class.java).queryBuilder().selectRaw("MAX(position)").queryRawFirst()
        return if (result == null || result.size == 0) 1 else (result[0]?.toInt() ?: 0) + 1
    }

    /**
     * Pending scheduled events with reminder_id -1 in schedule order, at most limit of them. The
     * from and to bounds, profile ids and categories each add a clause ending in and(), and
     * category -2 is mapped to -1 first, so [3, -2] becomes [3, -1]. Any SQLException yields an
     * empty list.
     */
    fun getUpcomingEventsWithoutReminder(filter: ProfileDateFilter? = null, from: Date? = null, to: Date? = null, limit: Long = 5) : List<Event> {
        return try {
            val eventsBuilder = getDao(Event::class.java).queryBuilder()
                    .orderBy("schedule", true)
                    .limit(limit)

            val eventsWhere = eventsBuilder.where()
                    .isNotNull("schedule")
                    .and()

            if (from != null) {
                eventsWhere.ge("schedule", from).and()
            }

            if (to != null) {
                eventsWhere.le("schedule", to).and()
            }

            if (filter != null) {
                if (filter.profileIds.isNotEmpty()) eventsWhere.`in`("profile_id", filter.profileIds).and()

                if (filter.selectedIds.isNotEmpty()) eventsWhere.`in`("category_id", selectedCategoryIds(filter)).and()
            }

            eventsWhere.eq("reminder_id", -1)
                    .and()
                    .notIn("status", passedStatuses)
                    .query()
        } catch (e: SQLException) {
            DebugLogger.instance.logError(e)
            emptyList()
        }
    }

    /**
     * Joins events to reminders that are not Active and returns their Deferred events, with the
     * same optional date, profile and category clauses as the method above.
     */
    fun getUpcomingEventsWithCompletedReminder(filter: ProfileDateFilter? = null, from: Date? = null, to: Date? = null, limit: Long = 5) : List<Event> {
        val reminderBuilder = getDao(Reminder::class.java).queryBuilder()
        reminderBuilder.where().ne("status", ReminderStatus.Active)

        val eventsBuilder = getDao(Event::class.java).queryBuilder()
                .join(reminderBuilder)
                .limit(limit)

        val eventsWhere = eventsBuilder.where()

        if (from != null) {
            eventsWhere.ge("schedule", from).and()
        }

        if (to != null) {
            eventsWhere.le("schedule", to).and()
        }

        if (filter != null) {
            if(filter.profileIds.isNotEmpty()) eventsWhere.`in`("profile_id", filter.profileIds).and()

            if(filter.selectedIds.isNotEmpty()) eventsWhere.`in`("category_id", selectedCategoryIds(filter)).and()
        }

        return eventsWhere.eq("status", EventStatus.Deferred).query()
    }

    // -2 selects entries without a category, stored as -1
    private fun selectedCategoryIds(filter: ProfileDateFilter) = filter.selectedIds.map { if (it == -2L) -1L else it }

    /**
     * A profileId other than -1 takes precedence: the filter's profile ids are applied only when
     * profileId is -1, while the filter's categories apply in both cases.
     */
    fun getActiveReminders(profileId : Long = -1, filter: ProfileDateFilter? = null) : List<Reminder> {
        val where = getDao(Reminder::class.java).queryBuilder().where()

        if (filter != null && filter.selectedIds.isNotEmpty()) {
            where.`in`("category_id", selectedCategoryIds(filter)).and()
        }

        if (profileId == -1L) {
            if (filter != null && filter.profileIds.isNotEmpty()) {
                where.`in`("profile_id", filter.profileIds).and()
            }

            return where.eq("status", ReminderStatus.Active).query()
        }

        return where.eq("profile_id", profileId)
                .and().eq("status", ReminderStatus.Active)
                .query()
    }

    /**
     * Events of the reminder that are still open, meaning Scheduled or Deferred.
     */
    fun getActiveEventsForReminder(reminderId: Long): List<Event> {
        return getDao(Event::class.java)
                .queryBuilder()
                .where()
                .eq("reminder_id", reminderId)
                .and()
                .`in`("status", listOf(EventStatus.Scheduled, EventStatus.Deferred))
                .query()
    }

    /**
     * Counts pending events in the category; 0 when the query fails.
     */
    fun getActiveEventsCountForCategory(category: Long): Long {
        return try {
            val dao = getDao(Event::class.java)
            dao.queryBuilder()
                    .where()
                    .eq("category_id", category)
                    .and()
                    .notIn("status", passedStatuses)
                    .countOf()
        } catch (e: SQLException) {
            DebugLogger.instance.logError(e)
            0
        }
    }

    fun getActiveRemindersCountForCategory(categoryId: Long): Long {
        return try {
            val dao = getDao(Reminder::class.java)
            dao.queryBuilder()
                    .where()
                    .eq("category_id", categoryId)
                    .and()
                    .eq("status", ReminderStatus.Active)
                    .countOf()
        } catch (e: SQLException) {
            DebugLogger.instance.logError(e)
            0
        }
    }

    /**
     * With the default -1 every Active reminder is counted; otherwise only those in the given
     * category.
     */
    fun getActiveRemindersCount(categoryId: Long = -1): Long {
        return try {
            val dao = getDao(Reminder::class.java)
            val builder = dao.queryBuilder()
            val where = builder.where()
            if (categoryId != -1L) {
                where.eq("category_id", categoryId).and()
            }

            where.eq("status", ReminderStatus.Active).countOf()
        } catch (e: SQLException) {
            DebugLogger.instance.logError(e)
            0
        }
    }

    /**
     * Counts the reminder's events that are not Missed, Completed or Deleted; 0 on error.
     */
    fun sizeOfActiveEventsForReminder(reminderId: Long): Long {
        return try {
            val dao = getDao(Event::class.java)
            dao.queryBuilder()
                    .where()
                    .eq("reminder_id", reminderId)
                    .and()
                    .notIn("status", passedStatuses)
                    .countOf()
        } catch (e: SQLException) {
            DebugLogger.instance.logError(e)
            0
        }
    }

    /**
     * Counts the reminder's Deferred events; a SQLException reaches the caller here.
     */
    fun deferredEventsForReminder(reminderId: Long): Long {
        return getDao(Event::class.java).queryBuilder()
                .where()
                .eq("reminder_id", reminderId)
                .and()
                .eq("status", EventStatus.Deferred).countOf()
    }

    /**
     * Deletes the reminder's events except Completed and Missed ones, so Deleted and pending rows
     * go while the history stays, then marks the reminder Completed with the current time as its
     * completion date.
     */
    fun finishReminder(reminder: Reminder) {
        try {
            val eventDao = getDao(Event::class.java)
            val eventBuilder = eventDao.deleteBuilder()
            eventBuilder.where().eq("reminder_id", reminder.id).and()
                    .notIn("status", arrayListOf(EventStatus.Completed, EventStatus.Missed))
            val deletedEvents = eventBuilder.delete()
            DebugLogger.instance.log("Finishing reminder. Deleted: $deletedEvents")

            reminder.status = ReminderStatus.Completed
            reminder.completeDate = Calendar.getInstance().time
            update(reminder, Reminder::class)
        } catch (e: SQLException) {
            DebugLogger.instance.logError(e)
        }
    }

    /**
     * Adds the two tutorial notes, photo note first; both belong to firstProfile, which is null
     * when no profile exists.
     */
    fun generateDefaultNotes() {
        generateNoteWithPhoto()
        generateNoteWithoutPhoto()
    }

    /**
     * The date passes through DateFormatter.normalize, while the photo note keeps the unmodified
     * current time.
     */
    private fun generateNoteWithoutPhoto() {
        val profile = firstProfile

        val noteTitle = context!!.resources.getString(R.string.tutorial_notes_normal_title)
        val noteDesc = context!!.resources.getString(R.string.tutorial_notes_normal_description)
        val calendar = Calendar.getInstance()
        DateFormatter.instance.normalize(calendar)
        val date = calendar.time
        val note = Note(profile, noteTitle, noteDesc, date)

        createOrUpdate(note, Note::class)
    }

    /**
     * Saves the note first so it has an id, creates notes/<id> under the data directory, then
     * copies the bundled asset into it under the name stored on the note. If the copy fails the
     * note row is deleted so no note refers to a missing photo.
     */
    private fun generateNoteWithPhoto() {
        val profile = firstProfile

        val noteTitle = context!!.resources.getString(R.string.tutorial_notes_photo_title)
        val noteDesc = context!!.resources.getString(R.string.tutorial_notes_photo_description)
        val date = Calendar.getInstance().time
        val fileName = "photo1.jpg"
        val note = Note(profile, noteTitle, noteDesc, date, null, fileName)

        createOrUpdate(note, Note::class)

        val path = context!!.applicationInfo.dataDir + File.separator + "notes" + File.separator + note.id
        File(path).mkdirs()

        val newFile = File(path, fileName)

        try {
            val resources = context!!.resources
            val assetManager = resources.assets
            assetManager.open("tutorial_note_photo.jpg").copyTo(FileOutputStream(newFile))
        } catch (e: Exception) {
            DebugLogger.instance.logError(e)
            delete(note, Note::class)
        }

    }

    /**
     * All rows of the class's table; an empty ArrayList on error.
     */
    fun <T : Entity> getAll(clazz: KClass<T>): List<T> {
        try {
            val dao = getDao<Dao<T, Long>, T>(clazz.java)
            return dao.queryForAll()
        } catch (e: SQLException) {
            DebugLogger.instance.logError(e)
        }

        return ArrayList<T>()
    }

    /**
     * Operator form, so callers can write helper[Event::class, id]; null when the id is not
     * present or the query fails.
     */
    operator fun <T : Entity> get(clazz: KClass<T>, entityId: Long): T? {
        try {
            val dao = getDao<Dao<T, Long>, T>(clazz.java)
            return dao.queryForId(entityId)
        } catch (e: SQLException) {
            DebugLogger.instance.logError(e)
        }

        return null
    }

    /**
     * Looks at the event with the highest id and returns its category id, -2 when it has no
     * category, and -1 when there are no events or the query fails.
     */
    fun getLastCategoryId(): Long {
        try {
            val dao = getDao(Event::class.java)
            val queryBuilder = dao.queryBuilder()
                    .orderBy("id", false)
            val result = queryBuilder.queryForFirst()
            if (result != null) {
                // -2 when the last event has no category
                val category = result.category
                return if (category != null) category.id else -2
            }
            return -1
        } catch (e: SQLException) {
            DebugLogger.instance.logError(e)
        }

        return -1
    }

    val categories: List<Category> get() {
        try {
            val dao = getDao(Category::class.java)
            return dao.queryForAll()
        } catch (e: SQLException) {
            DebugLogger.instance.logError(e)
        }

        return ArrayList()
    }

    /**
     * Same rule as getLastCategoryId applied to notes: category id, -2 without category, -1 with
     * no notes or on error.
     */
    fun getLastCategoryNoteId(): Long {
        try {
            val dao = getDao(Note::class.java)
            val queryBuilder = dao.queryBuilder().orderBy("id", false)
            val result = queryBuilder.queryForFirst()
            if (result != null) {
                val category = result.category
                return if (category != null) category.id else -2
            }
            return -1
        } catch (e: SQLException) {
            DebugLogger.instance.logError(e)
        }

        return -1
    }


    /**
     * Picks the reminder's event with the latest completion date, or schedule when not completed,
     * loading only schedule, completed and status, which is all that EventHelper.getEventDate is
     * given; null when the reminder has no events.
     */
    fun dateFromLastEventForReminder(reminderId: Long): Date? {
        val event = getDao(Event::class.java).queryBuilder()
                .orderByRaw("CASE WHEN completed IS NOT NULL THEN completed ELSE schedule END desc")
                .selectColumns("schedule", "completed", "status")
                .where()
                .eq("reminder_id", reminderId)
                .queryForFirst() ?: return null

        return EventHelper.getEventDate(event)
    }

    /**
     * False both when the id is absent and when the query fails.
     */
    fun <T : Entity> exists(id: Long, clazz: KClass<T>): Boolean {
        try {
            val dao = getDao<Dao<T, Long>, T>(clazz.java)
            return dao.idExists(id)
        } catch (e: SQLException) {
            DebugLogger.instance.logError(e)
        }

        return false
    }

    /**
     * The first ReminderRepeat row for the reminder, or null when there is none or on error.
     */
    fun getPeriodRepeatForReminder(reminderId: Long): ReminderRepeat? {
        try {
            val dao = getDao(ReminderRepeat::class.java)
            return dao.queryBuilder().where().eq("reminder_id", reminderId).queryForFirst()
        } catch (e: SQLException) {
            DebugLogger.instance.logError(e)
        }

        return null
    }

    /**
     * Missed events scheduled between the start and end of today as computed by DateFormatter,
     * grouped by profile and then ordered by schedule.
     */
    fun getMissedEventsForToday(): List<Event> {
        try {
            val eventDao = getDao(Event::class.java)
            val queryBuilder = eventDao.queryBuilder()
                    .orderBy("profile_id", true)
                    .orderBy("schedule", true)
            val where = queryBuilder.where()

            val startCalendar = Calendar.getInstance()
            DateFormatter.instance.toStartOfDay(startCalendar)
            val startDate = startCalendar.time
            val endCalendar = Calendar.getInstance()
            DateFormatter.instance.toEndOfDay(endCalendar)
            return where.between("schedule", startDate, endCalendar.time).and()
                    .eq("status", EventStatus.Missed).query()

        } catch (e: SQLException) {
            DebugLogger.instance.logError(e)
        }

        return emptyList()
    }

    /**
     * Asks each Active reminder to check itself through checkIsCompleted; this method writes
     * nothing itself.
     */
    fun markCompletedReminders() {
        try {
            val reminderDao = getDao(Reminder::class.java)
            val queryBuilder = reminderDao.queryBuilder()
            val where = queryBuilder.where()
            val reminders = where.eq("status", ReminderStatus.Active).query()
            for (reminder in reminders) {
                reminder.checkIsCompleted()
            }
        } catch (e: SQLException) {
            DebugLogger.instance.logError(e)
        }

    }

    /**
     * Counts Completed events with reminder_id -1.
     */
    val numberOfCompletedTasks: Long get() {
        try {
            val eventDao = getDao(Event::class.java)
            val queryBuilder = eventDao.queryBuilder()
            val where = queryBuilder.where()

            return where.eq("reminder_id", -1).and()
                    .eq("status", EventStatus.Completed).countOf()

        } catch (e: SQLException) {
            DebugLogger.instance.logError(e)
        }

        return 0
    }

    val numberOfCompletedEvents: Long get() {
        return getNumberOfCompletedEventsSince(null)
    }

    /**
     * A null date counts every Completed event; otherwise only those completed strictly after the
     * date.
     */
    fun getNumberOfCompletedEventsSince(date: Date?): Long {
        try {
            val eventDao = getDao(Event::class.java)
            val queryBuilder = eventDao.queryBuilder()
            val where = queryBuilder.where()

            where.eq("status", EventStatus.Completed)
            if (date != null) {
                where.and().gt("completed", date)
            }

            return where.countOf()

        } catch (e: SQLException) {
            DebugLogger.instance.logError(e)
        }

        return 0
    }

    /**
     * The -1 profile and empty category list disable those filters; each clause ends in and() so
     * the status clause closes the chain.
     */
    fun getCompletedEventsForProfile(profileId: Long, limit: Long = 5, categories : List<Long> = mutableListOf()): List<Event> {
        val queryBuilder = getDao(Event::class.java)
                .queryBuilder()
                .limit(limit)

        val where = queryBuilder.where()

        if (profileId != -1L) {
            where.eq("profile_id", profileId).and()
        }

        if (categories.isNotEmpty()) {
            where.`in`("category_id", categories).and()
        }

        return where.eq("status", EventStatus.Completed).query()
    }

    /**
     * Here the status clause opens the chain and each optional filter is prefixed with and(), the
     * reverse of the other builders; results are in schedule order.
     */
    fun getMissedEvents(profileId: Long, limit: Long = 5, categories : List<Long> = mutableListOf()): List<Event> {
        val queryBuilder = getDao(Event::class.java)
                .queryBuilder()
                .limit(limit)
                .orderBy("schedule", true)

        val where = queryBuilder.where().eq("status", EventStatus.Missed)

        if (profileId != -1L) {
            where.and().eq("profile_id", profileId)
        }

        if (categories.isNotEmpty()) {
            where.and().`in`("category_id", categories)
        }

        return where.query()
    }

    /**
     * Creates a table for each class in the companion list, in that order, then hands the helper
     * to Migration.databaseInitialization.
     */
    override fun onCreate(database: SQLiteDatabase, connectionSource: ConnectionSource) {
        for (clazz in classes) {
            TableUtils.createTable(connectionSource, clazz)
        }

        Migration.databaseInitialization(this)
    }

    /**
     * Each step runs when the stored version is below its number, in ascending order, so upgrading
     * from version 10 runs steps 11 through 15 one after another; a fresh install goes through
     * onCreate instead.
     */
    override fun onUpgrade(database: SQLiteDatabase, connectionSource: ConnectionSource, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 2) {
            Migration.updateDefaultPetName(this)
        }

        if (oldVersion < 3) {
            Migration.updateDefaultProfileType(this)
        }

        if (oldVersion < 4) {
            Migration.addCreationTimeFieldInEvent(this)
        }

        if (oldVersion < 5) {
            Migration.addPositionInEvent(this)
        }

        if (oldVersion < 6) {
            Migration.addPositionInProfile(this)
        }

        if (oldVersion < 7) {
            Migration.addNotesTable(this)
        }

        if (oldVersion < 8) {
            Migration.convertOldReminders(this)
        }

        if (oldVersion < 9) {
            // This step needs the Context, so the helper must have been created with one.
            Migration.fixNotesAfterLatestMigration(context!!, this)
        }

        if (oldVersion < 10) {
            Migration.deleteNotesWithoutProfile(this)
        }

        if (oldVersion < 11) {
            Migration.updateRemindersWithoutEventTime(this)
        }

        if (oldVersion < 12) {
            Migration.addWidgetsOnMainPage(connectionSource, this)
        }

        if (oldVersion < 13) {
            Migration.validateRemindersWithoutProfiles(this)
        }

        if (oldVersion < 14) {
            Migration.recalculateWidgetsOrder(this)
        }

        if (oldVersion < 15) {
            Migration.deleteBrokenRemindersWithoutRepeats(this)
        }
    }

    /**
     * Saves four widgets without clearing the cache: upcoming events for a week at position 1, a
     * calendar form, missed events and notes. The last three keep whatever position their
     * constructors set.
     */
    fun createDefaultWidgets() {
        val nextEventsForAllProfiles = EventsWidgetData()
        nextEventsForAllProfiles.position = 1
        nextEventsForAllProfiles.eventsType = EventsType.Upcoming
        nextEventsForAllProfiles.widgetDataListPeriod = WidgetListPeriod.Week
        saveWidget(nextEventsForAllProfiles, false)

        saveWidget(CalendarFormWidget(), false)

        val todayMissed = EventsWidgetData()
        todayMissed.eventsType = EventsType.Missed
        saveWidget(todayMissed, false)

        saveWidget(NotesWidget(), false)
    }

    /**
     * parseContentToDB runs before the save so the stored row carries the widget's current
     * settings; the cache is cleared unless the caller passes false, as createDefaultWidgets does.
     */
    fun saveWidget(widget: Widget, needClearCache: Boolean = true) {
        widget.parseContentToDB()
        createOrUpdate(widget, Widget::class)

        if (needClearCache) {
            WidgetCache.clear()
        }
    }

    /**
     * Newest date first, with higher ids first on the same date; profileId -1 returns notes of all
     * profiles.
     */
    fun getAllNotesForProfile(profileId: Long): List<Note> {
        try {
            val noteDao = getDao(Note::class.java)
            val queryBuilder = noteDao.queryBuilder()
                    .orderBy("date", false)
                    .orderBy("id", false)

            if (profileId != -1L) {
                return queryBuilder.where().eq("profile_id", profileId).query()
            }

            return queryBuilder.query()
        } catch (e: SQLException) {
            DebugLogger.instance.logError(e)
        }

        return ArrayList()
    }

    fun getNotesWithLimit(limit: Long, profileId: Long, categories: List<Long> = mutableListOf()): List<Note> {
        val builder =  getDao(Note::class.java)
                .queryBuilder()
                .limit(limit)
                .orderBy("date", false)
                .orderBy("id", false)

        // Each call to where() starts a new condition, so the category filter is joined to the
        // profile filter in the same one.
        if (profileId != -1L) {
            builder.where().eq("profile_id", profileId)
        }

        if (categories.isNotEmpty()) {
            // With profile 3 and categories [1, 2] the condition becomes profile_id = 3 AND
            // category_id IN (1, 2).
            val where = if (profileId != -1L) builder.where().eq("profile_id", profileId).and() else builder.where()
            where.`in`("category_id", categories)
        }

        return builder.query()
    }

    /**
     * Applies paging from the portion, sorts newest first, then adds the profile filter unless
     * profileId is -1.
     */
    fun getNotesWithPortion(portion: Portion, profileId: Long): List<Note> {
        val queryBuilder = getDao(Note::class.java).queryBuilder()
        val queryBuilderWithPortion = portionOf(queryBuilder, portion)

        val queryBuilderWithSort = queryBuilderWithPortion
                .orderBy("date", false)
                .orderBy("id", false)

        if (profileId != -1L) {
            return queryBuilderWithSort.where().eq("profile_id", profileId).query()
        }

        return queryBuilderWithSort.query()
    }

    /**
     * Pages count from zero: itemsOnPage 20 with currentPage 2 gives offset 40, rows 41 to 60.
     * itemsOnPage -1 turns paging off, and currentPage -1 keeps the limit without an offset.
     */
    private fun <T : Entity> portionOf(queryBuilder: QueryBuilder<T, *>, portion: Portion): QueryBuilder<T, *> {
        if (portion.itemsOnPage != -1L) {
            queryBuilder.limit(portion.itemsOnPage)
            if (portion.currentPage != -1L) {
                val offset = portion.currentPage * portion.itemsOnPage
                queryBuilder.offset(offset)
            }
        }

        return queryBuilder
    }

    companion object {

        /**
         * Default file name for the constructor when no name is passed.
         */
        const val DATABASE_NAME = "diaries.db"

        /**
         * Tables onCreate builds, created in this order.
         */
        val classes: List<Class<out Entity>> = listOf(Profile::class.java, Category::class.java, Event::class.java, Reminder::class.java,
                ReminderRepeat::class.java, EventTime::class.java, Note::class.java, Widget::class.java)
    }
}
