/*
 * TaskSaver fills a task Event from a Reminder by copying its category, profile, text and comment
 * and setting the status and creation date. It then stores the task through updateWithoutDate.
 * Along the way it records analytics events under "tasks": one for added text, one for an added
 * comment, and one new-task event on every call.
 */
package com.meldaro.diaries.entities.event

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.meldaro.diaries.analytics.Analytics
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.enums.EventStatus
import com.meldaro.diaries.entities.reminder.Reminder
import com.meldaro.diaries.helpers.AppUtils
import com.meldaro.diaries.helpers.DateFormatter
import java.util.Calendar
import java.util.Date

object TaskSaver {

    private fun track(context: Context, bundle: Bundle) {
        Analytics.trackEvent(context, "tasks", bundle)
    }

    /**
     * A completed task takes taskTime as its completion time, which may be null. An uncompleted
     * task becomes WithoutDate and is put into the intent, if one is given, under "entity".
     */
    fun save(
        context: Context,
        task: Event,
        reminder: Reminder,
        isCompleted: Boolean,
        taskTime: Date?,
        intent: Intent?) {
        task.category = reminder.category
        task.profile = reminder.profile

        if (isCompleted) {
            task.status = EventStatus.Completed
            task.completed = taskTime
        } else {
            task.status = EventStatus.WithoutDate
            intent?.putExtra("entity", task)
        }

        val text = reminder.text
        // This checks the reminder's comment rather than the task's, so added text is tracked only
        // when the reminder has text and no comment.
        if (reminder.comment.isNullOrEmpty() && !text.isNullOrEmpty()) {
            track(context, AppUtils.createArgsBundle("added", "added_text"))
        }
        task.text = text

        val comment = reminder.comment
        // The old task comment is checked here, before the overwrite two lines below, so the
        // comment event fires only when the reminder adds a comment where the task had none.
        if (task.comment.isNullOrEmpty() && !comment.isNullOrEmpty()) {
            track(context, AppUtils.createArgsBundle("added", "added_comment"))
        }
        task.comment = reminder.comment
        val calendar = Calendar.getInstance()
        // The creation date is the current time after DateFormatter.normalize has adjusted the
        // calendar.
        DateFormatter.normalize(calendar)
        task.creationDate = calendar.time
        track(context, AppUtils.createArgsBundle("added", "new_task"))

        HelperFactory.helper.updateWithoutDate(task)
    }

}
