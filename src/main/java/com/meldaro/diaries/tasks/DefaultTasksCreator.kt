/*
 * Adds one task Event per given name in the background, inside a profile whose id is stored in
 * SharedPreferences and which is created on first use. The events are stored with consecutive
 * positions in one create call, and onComplete runs on the main thread only when the background
 * work returned true.
 */
package com.meldaro.diaries.tasks

import android.content.SharedPreferences
import android.os.AsyncTask
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.entities.ProfileType
import com.meldaro.diaries.entities.enums.EventStatus
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.helpers.DiaryUtils

class DefaultTasksCreator(
    private val prefs: SharedPreferences,
    private val onComplete: () -> Unit
) : AsyncTask<String, Void?, Boolean>() {

    override fun doInBackground(vararg names: String): Boolean {
        // -1 marks that no profile has been stored yet.
        var profileId = prefs.getLong("default_tasks_profile_id", -1)
        val tasksProfile: Profile?
        if (profileId == -1L) {
            // create new tasks profile
            tasksProfile = Profile(
                DiaryUtils.getCurrentYear().toString(),
                type = ProfileType.Other
            )
            // The id is read from the profile after create and saved, so later runs reuse this
            // profile.
            HelperFactory.getHelper().create(
                tasksProfile,
                Profile::class
            )
            // save id
            profileId = tasksProfile.id
            prefs
                .edit()
                .putLong("default_tasks_profile_id", profileId)
                .apply()
        } else {
            tasksProfile = HelperFactory.getHelper().get(
                Profile::class,
                profileId
            )
        }
        // A saved id whose profile lookup gives null ends the task with false, so onComplete is
        // skipped.
        if (tasksProfile == null) {
            return false
        }

        // Names get consecutive positions from here, e.g. 5 with three names gives 5, 6 and 7.
        val position = HelperFactory.getHelper().getNextTaskPosition()
        // add tasks
        HelperFactory
            .getHelper()
            .create(
                names.mapIndexed { index, s ->
                    Event(
                        profile = tasksProfile,
                        status = EventStatus.WithoutDate,
                        text = s,
                        position = position + index
                    )
                },
                Event::class
            )

        return true
    }

    protected fun notifyCompleted(result: Boolean) {
        if (result) {
            onComplete()
        }
    }

    override fun onPostExecute(result: Boolean) {
        notifyCompleted(result)
    }
}
