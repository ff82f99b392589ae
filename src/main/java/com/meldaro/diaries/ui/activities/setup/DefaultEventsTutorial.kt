/*
 * Seeds default daily reminders for a list of profiles as a DefaultDataTask. For each profile,
 * finishProfile first adds a 20:00 note reminder, then type-specific reminders. Some of these take
 * their text from resources and some have an empty text. prepareReminder is empty, so no reminder
 * is adjusted here after being built.
 */
package com.meldaro.diaries.ui.activities.setup

import android.content.Context
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.entities.ProfileType
import com.meldaro.diaries.entities.enums.ReminderPeriod
import com.meldaro.diaries.entities.reminder.Reminder
import com.meldaro.diaries.habitstracker.R

/**
 * resetData defaults to true and is forwarded to the base after onFinished, matching the order the
 * base constructor takes.
 */
class DefaultEventsTutorial(
        context: Context,
        profiles: List<Profile>,
        resetData: Boolean = true,
        onFinished: () -> Unit) : DefaultDataTask(context, profiles, onFinished, resetData) {

    override fun finishProfile(profile: Profile) {
        val makeNote = context.getString(R.string.tutorial_default_event_make_note)
        // Every profile, whatever its type, gets this reminder before the type-specific ones.
        createReminderOnceA(profile, makeNote, -1L, ReminderPeriod.EveryDay, date = getTodayAt(20, 0))

        // Health, Body and Other each begin with the same thrice-daily reminder at 08:00, 15:00
        // and 20:00.
        when (profile.type) {
            ProfileType.Health -> {
                createReminderThriceADay(profile, "", 5L, ReminderPeriod.EveryDay, dateA = getTodayAt(8, 0), dateB = getTodayAt(15, 0), dateC = getTodayAt(20, 0))
                // Eight reminders, one per hour from 11:00 to 18:00, passed as a list of dates
                // instead of a single date.
                createReminderOnceA(profile, "", 2L, ReminderPeriod.EveryDay, dates = arrayListOf(
                    getTodayAt(11, 0), getTodayAt(12, 0), getTodayAt(13, 0), getTodayAt(14, 0),
                    getTodayAt(15, 0), getTodayAt(16, 0), getTodayAt(17, 0), getTodayAt(18, 0)))
            }
            ProfileType.Body -> {
                createReminderThriceADay(profile, "", 5L, ReminderPeriod.EveryDay, dateA = getTodayAt(8, 0), dateB = getTodayAt(15, 0), dateC = getTodayAt(20, 0))
                val squats = context.getString(R.string.tutorial_default_event_squats)
                createReminderTwiceADay(profile, squats, 22L, ReminderPeriod.EveryDay, dateA = getTodayAt(7, 30), dateB = getTodayAt(19, 30))
            }
            ProfileType.Sport -> {
                val squats = context.getString(R.string.tutorial_default_event_squats)
                createReminderTwiceADay(profile, squats, 22L, ReminderPeriod.EveryDay, dateA = getTodayAt(7, 30), dateB = getTodayAt(19, 30))
            }
            ProfileType.Productivity -> {
                val timeToSleep = context.getString(R.string.tutorial_default_event_time_to_sleep)
                // The time-to-sleep reminder is set for 21:00.
                createReminderOnceA(profile, timeToSleep, 10L, ReminderPeriod.EveryDay, date = getTodayAt(21, 0))

                val planForDay = context.getString(R.string.tutorial_default_event_plan_for_a_day)
                createReminderOnceA(profile, planForDay, 10L, ReminderPeriod.EveryDay, date = getTodayAt(9, 0))
            }
            ProfileType.Other -> {
                createReminderThriceADay(profile, "", 5L, ReminderPeriod.EveryDay, dateA = getTodayAt(8, 0), dateB = getTodayAt(15, 0), dateC = getTodayAt(20, 0))
                // Its 08:00 time matches the first time of the thrice-daily call above, so this
                // profile gets two reminders at 08:00.
                createReminderTwiceADay(profile, "", 9L, ReminderPeriod.EveryDay, dateA = getTodayAt(8, 0), dateB = getTodayAt(21, 30))
            }
            ProfileType.Mood -> {
                createReminderOnceA(profile, "", 7L, ReminderPeriod.EveryDay, date = getTodayAt(21, 0))

                val hugACloseOne = context.getString(R.string.tutorial_default_event_hug_a_close_person)
                createReminderOnceA(profile, hugACloseOne, 10L, ReminderPeriod.EveryDay, date = getTodayAt(8, 0))
            }
            // A profile without a type gets only the note reminder above.
            null -> {}
        }
    }

    /**
     * No extra adjustment is applied to each reminder.
     */
    override fun prepareReminder(reminder: Reminder) {
    }
}
