/*
 * Seeds the database with the chosen profiles off the main thread and gives subclasses helpers for
 * attaching starter reminders to them. doInBackground can wipe existing profiles first, fills in
 * missing names and saves tutorial profiles with their photo. It then hands each profile to
 * finishProfile, the subclass hook from which the protected reminder helpers can be called. Each
 * reminder built there goes through createReminder, the shared repeat setup, the prepareReminder
 * hook and insertReminder, which saves it and marks past events as missed. onFinished runs on the
 * main thread when the task completes or is cancelled.
 */
package com.meldaro.diaries.ui.activities.setup

import android.content.Context
import android.os.AsyncTask
import com.meldaro.diaries.analytics.Analytics
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.Category
import com.meldaro.diaries.entities.EventTime
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.entities.ProfileType
import com.meldaro.diaries.entities.ReminderRepeat
import com.meldaro.diaries.entities.enums.ReminderPeriod
import com.meldaro.diaries.entities.enums.RepeatEnd
import com.meldaro.diaries.entities.reminder.Reminder
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.DateFormatter
import com.meldaro.diaries.helpers.DebugLogger
import com.meldaro.diaries.ui.activities.setup.photo.BitmapSaver
import com.meldaro.diaries.ui.activities.tutorial.ui.TutorialProfileItem
import java.io.File
import java.util.Calendar
import java.util.Date

/**
 * resetData controls two things: deleting existing profiles first and regenerating default notes
 * afterwards. With an empty profiles list the task does no database work, but onFinished is still
 * called.
 */
abstract class DefaultDataTask(val context: Context,
                               private val profiles: List<Profile>,
                               private val onFinished: () -> Unit,
                               private val resetData: Boolean) : AsyncTask<Void, Void, Void?>() {

  /**
   * Subclasses may override this to derive a name from the profile. By default every unnamed
   * profile gets the same localized string.
   */
  protected open fun getDefaultProfileName(profile: Profile, context: Context): String
          = context.getString(R.string.default_profile_name)

  override fun doInBackground(vararg params: Void): Void? {
    if (!profiles.isEmpty()) {
      if (resetData)
        // The deletion runs once, before any profile from this run is created, so the new profiles
        // are not removed by it.
        HelperFactory.helper.deleteAll(Profile::class)

      for (profile in profiles) {
        // A profile without a type is reported to analytics as Other; the profile object itself
        // keeps its null type.
        val profileType = profile.type ?: ProfileType.Other

        Analytics.setProfileProperty(context, profileType, true)

        val name = profile.name
        if (name == null || name.isEmpty())
          profile.name = getDefaultProfileName(profile, context)

        // Only tutorial items are written to the database here; other profiles reach finishProfile
        // without being saved by this method.
        if (profile is TutorialProfileItem) {

          // The profile is created before the avatar name is built, because that name uses the id
          // the profile has after the insert.
          HelperFactory.helper.create(profile, Profile::class)

          val photo = profile.photo
          if (photo != null) {
            // For example, a profile with id 7 gets the avatar name ava_7, saved as a file of that
            // name in the app's files directory.
            profile.avatar = "ava_" + profile.id
            // A failed bitmap save is only logged; the update below still stores the avatar name.
            try {
              BitmapSaver.save(photo, File(context.filesDir, profile.avatar!!))
            } catch(e: Exception) {
              DebugLogger.logError(e)
            }
            HelperFactory.helper.update(profile, Profile::class)
          }
        }

        finishProfile(profile)
      }

      if (resetData) {
        // Default notes are generated once, after all profiles and their reminders have been
        // processed.
        HelperFactory.helper.generateDefaultNotes()
      }

    }

    return null
  }

  abstract fun finishProfile(profile: Profile)

  /**
   * Called after the repeat rule and event times are set and before the reminder is saved, so a
   * subclass can adjust it first.
   */
  abstract fun prepareReminder(reminder: Reminder)

  /**
   * A categoryId of -1 means no category. The start date is today at midnight shifted by offset
   * days, so an offset of 2 on the 10th gives the 12th at 00:00.
   */
  private fun createReminder(profile: Profile,
                             text: String,
                             comment: String?,
                             categoryId: Long,
                             offset: Int,
                             showAlarm: Boolean): Reminder {
    val reminder = Reminder()
    reminder.profile = profile
    reminder.text = text
    reminder.comment = comment
    reminder.category = if (categoryId != -1L)
      HelperFactory.helper.get(Category::class, categoryId) else null

    val cal = Calendar.getInstance()
    DateFormatter.clearTime(cal)
    cal.add(Calendar.DATE, offset)
    reminder.startDate = cal.time
    reminder.showAlarm = showAlarm
    return reminder
  }

  /**
   * Wraps the single time in a list and delegates to the list overload below.
   */
  protected fun createReminderOnceA(profile: Profile,
                                    text: String,
                                    categoryId: Long = -1L,
                                    period: ReminderPeriod,
                                    remindEvery: Int = 1,
                                    date: Date,
                                    dayOffset: Int = 0,
                                    showAlarm: Boolean = true,
                                    comment: String? = null) {
    createReminderOnceA(profile, text, categoryId, period, remindEvery, arrayListOf(date), dayOffset, showAlarm, comment)
  }

  protected fun createReminderTwiceADay(profile: Profile,
                                        text: String,
                                        categoryId: Long,
                                        period: ReminderPeriod,
                                        remindEvery: Int = 1,
                                        dateA: Date,
                                        dateB: Date,
                                        comment: String? = null) {
    // Keeps the default dayOffset of 0 and the default showAlarm of true.
    createReminderOnceA(profile, text, categoryId, period, remindEvery, arrayListOf(dateA, dateB), comment = comment)
  }

  protected fun createReminderThriceADay(profile: Profile,
                                         text: String,
                                         categoryId: Long,
                                         period: ReminderPeriod,
                                         remindEvery: Int = 1,
                                         dateA: Date,
                                         dateB: Date,
                                         dateC: Date,
                                         comment: String? = null) {
    createReminderOnceA(profile, text, categoryId, period, remindEvery, arrayListOf(dateA, dateB, dateC), comment = comment)
  }

  /**
   * Each date in dates becomes one daily event time of a single reminder, not a separate reminder.
   */
  protected fun createReminderOnceA(profile: Profile,
                                    text: String,
                                    categoryId: Long = -1L,
                                    period: ReminderPeriod,
                                    remindEvery: Int = 1,
                                    dates: List<Date>,
                                    dayOffset: Int = 0,
                                    showAlarm: Boolean = true,
                                    comment: String? = null) {
    val reminder = createReminder(profile, text, comment, categoryId, dayOffset, showAlarm)

    val times = ArrayList<EventTime>()

    for (time in dates) {
      times.add(EventTime(reminder, time))
    }

    reminder.reminderRepeat = ReminderRepeat()
    // The reminder's own period is set to Other and the real period goes into reminderRepeat;
    // insertReminder checks for this Other value when it counts missed events.
    reminder.reminderPeriod = ReminderPeriod.Other

    reminder.reminderRepeat!!.remindEvery = remindEvery
    reminder.reminderRepeat!!.reminderPeriod = period
    // multiplyTimes is true only when two or more times are given.
    reminder.multiplyTimes = dates.size > 1

    if (period == ReminderPeriod.EveryWeek) {
      val calendar = Calendar.getInstance()
      calendar.time = reminder.startDate!!
      // A weekly repeat is tied to the weekday of the start date, stored as the string form of the
      // value returned by DateFormatter.
      reminder.reminderRepeat!!.daysOfWeek = DateFormatter.getDayOfWeek(calendar).toString()
    } else if (period == ReminderPeriod.EveryMonth) {
      val calendar = Calendar.getInstance()
      calendar.time = reminder.startDate!!
      // A monthly start day is clamped to 28, a day every month has. For example, a start on the
      // 30th moves to the 28th of the same month.
      if (calendar.get(Calendar.DAY_OF_MONTH) > 28)
        calendar.set(Calendar.DAY_OF_MONTH, 28)

      reminder.startDate = calendar.time
    }

    reminder.addEventTimes(times)

    // The hook runs before insertReminder, so its changes are part of what gets saved.
    prepareReminder(reminder)

    insertReminder(reminder)
  }

  private fun insertReminder(reminder: Reminder) {
    // The reminder is created before the repeat row is linked back to it and saved.
    HelperFactory.helper.create(reminder, Reminder::class)

    reminder.updateEventTimes()

    reminder.reminderRepeat!!.reminder = reminder
    HelperFactory.helper.createOrUpdate(reminder.reminderRepeat!!, ReminderRepeat::class)

    val missedEvents = reminder.missedEvents()
    // When the repeat ends after a number of events, each past event saved as missed also raises
    // eventsCounter, and the repeat row is saved again with the new count. Otherwise missed events
    // are saved without counting.
    if (reminder.reminderPeriod == ReminderPeriod.Other && reminder.reminderRepeat!!.repeatEnd === RepeatEnd.AfterEventCount) {
      for (event in missedEvents) {
        reminder.reminderRepeat!!.eventsCounter += 1
        event.saveAsMissed()
      }
      HelperFactory.helper.createOrUpdate(reminder.reminderRepeat!!, ReminderRepeat::class)
    } else {
      for (event in missedEvents) {
        event.saveAsMissed()
      }
    }
  }

  /**
   * Cancellation also calls onFinished, so the caller moves on whether or not the seeding ran to
   * the end.
   */
  override fun onCancelled() {
    onFinished()
  }

  override fun onPostExecute(aVoid: Void?) {
    onFinished()
  }

  /**
   * Returns today's local date at the given hour and minute. For example, getTodayAt(21, 0) gives
   * today at 9 pm.
   */
  protected fun getTodayAt(hourOfDay: Int, minute: Int): Date {
    val calendar = Calendar.getInstance()
    DateFormatter.clearTime(calendar)
    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
    calendar.set(Calendar.MINUTE, minute)
    return calendar.time
  }

}
