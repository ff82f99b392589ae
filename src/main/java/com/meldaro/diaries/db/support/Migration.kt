/*
 * Holds one-shot database steps run against a DatabaseHelper: seeding a new database with a
 * default profile and a category tree read from a locale-picked raw JSON resource, adding columns
 * with raw ALTER TABLE statements, creating tables through ORMLite TableUtils, and rewriting
 * stored rows to fit newer entity shapes. Each public function is independent and keeps no state
 * between calls, taking the helper and sometimes a Context or ConnectionSource. Several steps
 * catch, log and swallow any exception, so a failing ALTER does not reach the caller.
 * convertOldReminders reads legacy reminder, regimecontroller and remindertime rows by column
 * index, writes new Reminder, EventTime and ReminderRepeat rows, then drops the legacy tables.
 */
package com.meldaro.diaries.db.support

import android.content.Context
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils
import com.meldaro.diaries.db.DatabaseHelper
import com.meldaro.diaries.entities.Category
import com.meldaro.diaries.entities.EventTime
import com.meldaro.diaries.entities.Note
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.entities.ProfileType
import com.meldaro.diaries.entities.ReminderRepeat
import com.meldaro.diaries.entities.enums.ReminderPeriod
import com.meldaro.diaries.entities.enums.ReminderStatus
import com.meldaro.diaries.entities.enums.RepeatEnd
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.entities.reminder.Reminder
import com.meldaro.diaries.habitstracker.BuildConfig
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.DateFormatter
import com.meldaro.diaries.helpers.DebugLogger
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.dashboard.widgets.Widget
import com.meldaro.library.utils.LocaleUtils
import org.json.JSONArray
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

object Migration {

    /**
     * The profile is created first, then every category in one batch call. The list holds each
     * parent ahead of its children, because parseCategoriesStructure adds a node before recursing
     * into its sub array.
     */
    fun databaseInitialization(dbHelper: DatabaseHelper) {
        val dao = dbHelper.getDao(Profile::class.java)
        dao.create(Profile(dbHelper.context!!.getString(R.string.default_profile_name), null, ProfileType.Other, 0, null))

        val categoryDao = dbHelper.getDao(Category::class.java)
        val jArray = readJsonFromResources(dbHelper.context!!)
        val listCategories = arrayListOf<Category>()
        parseCategoriesStructure(jArray, listCategories, null)
        categoryDao.create(listCategories)
    }

    /**
     * Walks the array depth first, appending each object that has a "category" value and recursing
     * into its optional "sub" array with the new Category as parent. Objects without "category"
     * are skipped together with their sub tree. Example:
     * [{"category":"A","sub":[{"category":"B"}]}] yields [A, B] with B's parent set to A.
     */
    private fun parseCategoriesStructure(jArray: JSONArray, list: ArrayList<Category>, parent: Category?) {
        // The range includes jArray.length() itself; optJSONObject returns null for that index, so
        // the let block does nothing there.
        for (i in 0..jArray.length()) {
            jArray.optJSONObject(i)?.let {
                val category = it.opt("category")
                if (category != null) {
                    val actualCategory = Category(category as String, parent)

                    list.add(actualCategory)
                    it.optJSONArray("sub")?.let { sub ->
                        parseCategoriesStructure(sub, list, actualCategory)
                    }
                }
            }
        }
    }

    /**
     * Looks up a raw resource named after the stored app locale, lowercased. Any exception, such
     * as a null locale, a missing resource or malformed JSON, is logged and an empty array is
     * returned, so seeding then creates no categories.
     */
    private fun readJsonFromResources(context: Context): JSONArray {
        val packageName = context.packageName
        try {
            val locale = AppPreferences.getLocale(context)!!.lowercase(Locale.getDefault())
            var resId = context.resources.getIdentifier(locale, "raw", packageName)
            // getIdentifier returns 0 when no resource of that name exists.
            if (resId == 0) {
                // no resource for this locale: try a related one, then the default language
                if (LocaleUtils.isCyrillicLanguage(locale)) {
                    resId = context.resources.getIdentifier("ru", "raw", packageName)
                } else if ("iw" == locale) {
                    resId = context.resources.getIdentifier("he", "raw", packageName)
                }
                if (resId == 0) {
                    resId = context.resources.getIdentifier(context.getString(R.string.default_lang), "raw", packageName)
                }
            }
            // If resId is still 0 here, openRawResource throws and the catch below returns the
            // empty array.
            val inputStream = context.resources.openRawResource(resId)
            val json = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8)).use { it.readText() }
            return JSONArray(json)
        } catch (e: Exception) {
            DebugLogger.logError(e)
        }
        return JSONArray()
    }

    /**
     * Adds a nullable text column. A failed ALTER is only logged and leaves the table unchanged.
     */
    fun addCreationTimeFieldInEvent(dbHelper: DatabaseHelper) {
        try {
            dbHelper.getDao(Event::class.java).executeRaw("ALTER TABLE 'event' ADD COLUMN creationDate VARCHAR;")
        } catch (e: Exception) {
            DebugLogger.logError(e)
        }
    }

    /**
     * After the column is added, events returned by getEventsWithoutDate(-1, -1) are numbered 1,
     * 2, 3 and so on in the order returned; all other events keep the default 0. Because both
     * steps share one try, a failing ALTER skips the renumbering too.
     */
    fun addPositionInEvent(dbHelper: DatabaseHelper) {
        try {
            val dao = dbHelper.getDao(Event::class.java)
            dao.executeRaw("ALTER TABLE 'event' ADD COLUMN position INTEGER DEFAULT 0;")
            var count = 1
            for (event in dbHelper.getEventsWithoutDate(-1, -1)) {
                event.position = count++
                dao.update(event)
            }
        } catch (e: Exception) {
            DebugLogger.logError(e)
        }
    }

    /**
     * Same pattern for profiles: every profile is numbered from 1 in getAll order, and a failing
     * ALTER skips the numbering.
     */
    fun addPositionInProfile(dbHelper: DatabaseHelper) {
        try {
            val dao = dbHelper.getDao(Profile::class.java)
            dao.executeRaw("ALTER TABLE 'profile' ADD COLUMN position INTEGER DEFAULT 0;")
            var count = 1
            for (profile in dbHelper.getAll(Profile::class)) {
                profile.position = count++
                dao.update(profile)
            }
        } catch (e: Exception) {
            DebugLogger.logError(e)
        }
    }

    /**
     * Any exception from createTable skips generateDefaultNotes, so default notes are only
     * generated together with a newly created table.
     */
    fun addNotesTable(dbHelper: DatabaseHelper) {
        try {
            TableUtils.createTable(dbHelper.getDao(Note::class.java))

            with(dbHelper) {
                generateDefaultNotes()
            }
        } catch (e: Exception) {
            DebugLogger.logError(e)
        }
    }

    /**
     * The ALTER has its own try, so the loop below still runs when it fails. Every profile's type
     * is then set to Other, whatever it held before.
     */
    fun updateDefaultProfileType(dbHelper: DatabaseHelper) {
        try {
            val dao = dbHelper.getDao(Profile::class.java)
            dao.executeRaw("ALTER TABLE 'profile' ADD COLUMN profile_type VARCHAR DEFAULT 'Other';")
        } catch (e: Exception) {
            DebugLogger.logError(e)
        }

        dbHelper.getAll(Profile::class).forEach {
            it.type = ProfileType.Other
            dbHelper.update(it, Profile::class)
        }
    }

    /**
     * Overwrites every profile's name with the localized default string.
     */
    fun updateDefaultPetName(dbHelper: DatabaseHelper) {
        dbHelper.getAll(Profile::class).forEach {
            it.name = dbHelper.context!!.getString(R.string.default_profile_name)
            dbHelper.update(it, Profile::class)
        }
    }

    /**
     * Nothing here is caught, so a failure in createTable, createDefaultWidgets or the ALTER
     * propagates to the caller. Reminders are read through HelperFactory.helper but saved through
     * dbHelper.
     */
    fun addWidgetsOnMainPage(connectionSource: ConnectionSource, dbHelper: DatabaseHelper) {
        TableUtils.createTable(connectionSource, Widget::class.java)

        dbHelper.createDefaultWidgets()

        val dao = dbHelper.getDao(Profile::class.java)
        dao.executeRaw("ALTER TABLE 'profile' ADD COLUMN image_blob VARBINARY;")

        // Example: a reminder with times 08:00 and 20:00 and multiplyTimes false is saved with
        // true. A reminder with a single time, or one already flagged, is not written.
        HelperFactory.helper.getAll(Reminder::class).forEach {
            if (it.loadEventTimes().size > 1) {
                if (!it.multiplyTimes) {
                    it.multiplyTimes = true
                    dbHelper.createOrUpdate(it, Reminder::class)
                }
            }
        }
    }

    /**
     * Each legacy reminder row is a string array read by position: 0 category id, 1 profile id, 2
     * text, 3 start date, 4 complete date, 5 regimecontroller id, 6 alarm flag, 7 autoprolong
     * flag, 8 show-alarm flag, 10 status name, 11 comment, 12 id. Flags count as true only when
     * equal to 1. The old id is assigned to the new reminder before it is created.
     */
    fun convertOldReminders(dbHelper: DatabaseHelper) {
        TableUtils.createTable(dbHelper.getDao(Reminder::class.java))
        TableUtils.createTable(dbHelper.getDao(ReminderRepeat::class.java))
        TableUtils.createTable(dbHelper.getDao(EventTime::class.java))

        val oldReminderDao = dbHelper.getDao(Reminder::class.java)
        val results = oldReminderDao.queryRaw("select * from reminder")
        for (result in results) {
            val newReminder = Reminder()
            newReminder.category = dbHelper.get(Category::class, result[0].toLong())
            newReminder.text = result[2]
            newReminder.startDate = DateFormatter.parseDate(result[3])
            newReminder.completeDate = DateFormatter.parseDate(result[4])

            val resultsRepeat = oldReminderDao.queryRaw("select * from regimecontroller where id = ${result[5]}")
            val repeatResult = resultsRepeat.results[0]

            // Attaches the event times and the repeat to newReminder. It has to run before create
            // and before the loops below, which persist what it attached.
            addReminderPeriodFromRegimeController(newReminder, repeatResult, oldReminderDao, (result[7].toInt() == 1))

            newReminder.isAlarm = result[6].toInt() == 1
            newReminder.showAlarm = result[8].toInt() == 1
            // valueOf throws if the stored status name matches no ReminderStatus constant.
            newReminder.status = ReminderStatus.valueOf(result[10])
            newReminder.comment = result[11]
            newReminder.id = result[12].toLong()

            dbHelper.create(newReminder, Reminder::class)

            // Runs after create, so the where clause uses the id the new reminder was stored with.
            oldReminderDao.executeRaw("update reminders set profile_id = ${result[1].toLong()} where id = ${newReminder.id};")

            // The times and the repeat are stored only after the reminder row exists, and each one
            // is first pointed back at that reminder.
            val times = newReminder.loadEventTimes()
            for (time in times) {
                time.reminder = newReminder
                dbHelper.create(time, EventTime::class)
            }

            newReminder.reminderRepeat?.let {
                it.reminder = newReminder
                dbHelper.create(it, ReminderRepeat::class)
            }
        }

        // Adds originalTime to event, removes every Scheduled event, and fills originalTime from
        // schedule, falling back to completed when schedule is null.
        oldReminderDao.executeRaw("alter table event add column originalTime VARCHAR;")
        oldReminderDao.executeRaw("delete from event where status = 'Scheduled'")
        oldReminderDao.executeRaw("update event set originalTime = case when schedule is not null then schedule else completed end where originalTime is null;")

        // The legacy tables are dropped only after every row has been converted.
        oldReminderDao.executeRaw("drop table reminder")
        oldReminderDao.executeRaw("drop table regimecontroller")
        oldReminderDao.executeRaw("drop table remindertime")
    }

    /**
     * repeatResult is read by position: 0 period kind, 1 count, 2 duration unit, 3 week days, 4
     * frequency, 5 frequency unit, 6 remindertime id. The remindertime row has up to twelve time
     * slots in columns 1 to 12, and each non-null slot becomes one EventTime, in column order.
     */
    private fun addReminderPeriodFromRegimeController(newReminder: Reminder, repeatResult: Array<String>, oldReminderDao: Dao<Reminder, *>, isAutoprolong: Boolean) {
        val oldReminderPeriod = repeatResult[0]
        val times = repeatResult[1].toInt()
        val durationType = repeatResult[2]
        val weekDays = repeatResult[3]
        val freq = repeatResult[4]
        val freqType = repeatResult[5]

        val resultsRepeat = oldReminderDao.queryRaw("select * from remindertime where id = ${repeatResult[6].toLong()}")
        val timeResult = resultsRepeat.results[0]

        val eventTimes = mutableListOf<EventTime>()
        if (timeResult[1] != null) {
            eventTimes.add(EventTime(newReminder, DateFormatter.parseTime(timeResult[1])))
        }
        if (timeResult[2] != null) {
            eventTimes.add(EventTime(newReminder, DateFormatter.parseTime(timeResult[2])))
        }
        if (timeResult[3] != null) {
            eventTimes.add(EventTime(newReminder, DateFormatter.parseTime(timeResult[3])))
        }
        if (timeResult[4] != null) {
            eventTimes.add(EventTime(newReminder, DateFormatter.parseTime(timeResult[4])))
        }
        if (timeResult[5] != null) {
            eventTimes.add(EventTime(newReminder, DateFormatter.parseTime(timeResult[5])))
        }
        if (timeResult[6] != null) {
            eventTimes.add(EventTime(newReminder, DateFormatter.parseTime(timeResult[6])))
        }
        if (timeResult[7] != null) {
            eventTimes.add(EventTime(newReminder, DateFormatter.parseTime(timeResult[7])))
        }
        if (timeResult[8] != null) {
            eventTimes.add(EventTime(newReminder, DateFormatter.parseTime(timeResult[8])))
        }
        if (timeResult[9] != null) {
            eventTimes.add(EventTime(newReminder, DateFormatter.parseTime(timeResult[9])))
        }
        if (timeResult[10] != null) {
            eventTimes.add(EventTime(newReminder, DateFormatter.parseTime(timeResult[10])))
        }
        if (timeResult[11] != null) {
            eventTimes.add(EventTime(newReminder, DateFormatter.parseTime(timeResult[11])))
        }
        if (timeResult[12] != null) {
            eventTimes.add(EventTime(newReminder, DateFormatter.parseTime(timeResult[12])))
        }
        newReminder.addEventTimes(eventTimes)


        // Period kinds other than these three leave both reminderPeriod and reminderRepeat unset.
        when (oldReminderPeriod) {
            "Once" -> {
                newReminder.reminderPeriod = ReminderPeriod.Once
            }
            "EveryDay" -> {
                // EveryDay becomes Other with a daily repeat. Without autoprolong, the end date is
                // startDate plus times days, since adding to DAY_OF_WEEK moves the date by whole
                // days. Example: times 10 ends the repeat ten days after the start.
                val repeat = ReminderRepeat()
                repeat.reminderPeriod = ReminderPeriod.EveryDay
                if (isAutoprolong) {
                    repeat.repeatEnd = RepeatEnd.Never
                } else {
                    val calendar = Calendar.getInstance()
                    // Throws if the legacy start date did not parse to a value.
                    calendar.time = newReminder.startDate!!
                    calendar.add(Calendar.DAY_OF_WEEK, times)
                    repeat.repeatEnd = RepeatEnd.Date
                    repeat.endDate = calendar.time
                }
                newReminder.reminderPeriod = ReminderPeriod.Other
                newReminder.reminderRepeat = repeat
            }
            "CertainDays" -> {
                val repeat = ReminderRepeat()
                repeat.reminderPeriod = ReminderPeriod.EveryWeek
                // The stored week-days string is copied unchanged.
                repeat.daysOfWeek = weekDays
                if (isAutoprolong) {
                    repeat.repeatEnd = RepeatEnd.Never
                } else {
                    val calendar = Calendar.getInstance()
                    calendar.time = newReminder.startDate!!
                    calendar.add(Calendar.DAY_OF_WEEK, times)
                    repeat.repeatEnd = RepeatEnd.Date
                    repeat.endDate = calendar.time
                }
                newReminder.reminderPeriod = ReminderPeriod.Other
                newReminder.reminderRepeat = repeat
            }
            "Period" -> {
                val repeat = ReminderRepeat()
                // durationType sets the repeat unit, and any value other than Days or Weeks means
                // monthly. remindEvery comes from freq: durationType Weeks with freq "2" repeats
                // every 2 weeks.
                when (durationType) {
                    "Days" -> {
                        repeat.reminderPeriod = ReminderPeriod.EveryDay
                    }
                    "Weeks" -> {
                        repeat.reminderPeriod = ReminderPeriod.EveryWeek
                    }
                    else -> repeat.reminderPeriod = ReminderPeriod.EveryMonth
                }
                repeat.remindEvery = freq.toInt()
                if (isAutoprolong) {
                    repeat.repeatEnd = RepeatEnd.Never
                } else {
                    val calendar = Calendar.getInstance()
                    calendar.time = newReminder.startDate!!
                    // The end date uses freqType as its unit, not durationType. Example: freqType
                    // Weeks with times 3 ends three weeks after the start, because adding to
                    // WEEK_OF_MONTH moves the date by whole weeks. Any other value adds months.
                    when (freqType) {
                        "Days" -> {
                            calendar.add(Calendar.DAY_OF_WEEK, times)
                        }
                        "Weeks" -> {
                            calendar.add(Calendar.WEEK_OF_MONTH, times)
                        }
                        else -> calendar.add(Calendar.MONTH, times)
                    }
                    repeat.repeatEnd = RepeatEnd.Date
                    repeat.endDate = calendar.time
                }
                newReminder.reminderPeriod = ReminderPeriod.Other
                newReminder.reminderRepeat = repeat
            }
        }
    }

    /**
     * Deletes, through deleteNote, every note whose profile reference is null.
     */
    fun deleteNotesWithoutProfile(dbHelper: DatabaseHelper) {
        dbHelper.getAll(Note::class).forEach {
            if (it.profile == null) {
                dbHelper.deleteNote(it)
            }
        }
    }

    /**
     * Applies only to the bills flavor. A note with photoFirst set is deleted when its folder
     * dataDir/notes/<id>/ does not exist. Notes without photoFirst are kept.
     */
    fun fixNotesAfterLatestMigration(context: Context, dbHelper: DatabaseHelper) {
        if (BuildConfig.FLAVOR == "bills") {
            dbHelper.getAll(Note::class).forEach {
                if (it.photoFirst != null) {
                    val firstImagePath = "${context.applicationInfo.dataDir}${File.separator}notes${File.separator}${it.id}${File.separator}"
                    if (!File(firstImagePath).exists()) {
                        dbHelper.delete(it, Note::class)
                    }
                }
            }
        }
    }

    /**
     * Each reminder with no event times gets one time: today at 12:00 with minutes 0, passed
     * through DateFormatter.clearSeconds. All such reminders share this one Date instance.
     */
    fun updateRemindersWithoutEventTime(dbHelper: DatabaseHelper) {
        val remindersWithoutTime = dbHelper.getAll(Reminder::class)
        val cal = Calendar.getInstance()
        cal.set(Calendar.HOUR_OF_DAY, 12)
        cal.set(Calendar.MINUTE, 0)
        DateFormatter.clearSeconds(cal)
        val time = cal.time
        for (reminder in remindersWithoutTime) {
            if (reminder.loadEventTimes().isEmpty()) {
                reminder.addEventTime(EventTime(reminder, time))
                reminder.updateEventTimes()
            }
        }
    }

    /**
     * A reminder marked Other is deleted when getPeriodRepeatForReminder finds no repeat for it.
     * In convertOldReminders, Other is always set together with a repeat.
     */
    fun deleteBrokenRemindersWithoutRepeats(dbHelper: DatabaseHelper) {
        for (reminder in dbHelper.getAll(Reminder::class)) {
            if (reminder.reminderPeriod == ReminderPeriod.Other) {
                val repeat = dbHelper.getPeriodRepeatForReminder(reminder.id)
                if (repeat == null) {
                    dbHelper.deleteReminder(reminder)
                }
            }
        }
    }

    /**
     * Reminders with no profile are assigned the helper's first profile and saved. Reminders that
     * already have a profile are not written.
     */
    fun validateRemindersWithoutProfiles(dbHelper: DatabaseHelper) {
        val firstProfile = dbHelper.firstProfile
        for (reminder in dbHelper.getAll(Reminder::class)) {
            if (reminder.profile == null) {
                reminder.profile = firstProfile
                dbHelper.createOrUpdate(reminder, Reminder::class)
            }
        }
    }

    /**
     * Renumbers widgets 1 to n in the order sortedWidgets returns them, closing gaps. Example:
     * positions returned as 2, 5, 9 become 1, 2, 3. Each widget is saved only after every position
     * has been set.
     */
    fun recalculateWidgetsOrder(dbHelper: DatabaseHelper) {
        val widgets = dbHelper.sortedWidgets
        for (i in widgets.indices) {
            widgets[i].position = i + 1
        }
        for (widget in widgets) {
            dbHelper.saveWidget(widget)
        }
    }
}
