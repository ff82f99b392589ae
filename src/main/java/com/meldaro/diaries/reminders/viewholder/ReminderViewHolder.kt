/*
 * Fills one reminder row in a list from a Reminder entity. It sets the date or date range, the
 * period text, the count of remaining events, notes, an enabled or dimmed look, a status label
 * with a tinted dot, a click handler and the profile avatar. For reminders with the Other period,
 * bind loads the repeat rule from the database and stores it on the entity. The later period text
 * and remaining-count steps read that stored rule. setStatus is public, so callers can set the
 * status label again without rebinding.
 */
package com.meldaro.diaries.reminders.viewholder

import android.graphics.drawable.Drawable
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.meldaro.diaries.avatarpicker.ReminderBottomSheet
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.enums.ReminderPeriod
import com.meldaro.diaries.entities.enums.ReminderStatus
import com.meldaro.diaries.entities.enums.RepeatEnd
import com.meldaro.diaries.entities.reminder.Reminder
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.AppUtils
import com.meldaro.diaries.helpers.DateFormatter
import com.meldaro.diaries.helpers.ViewUtils
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.reminder.format.ReminderTexts
import com.meldaro.diaries.listeners.entity.ReminderActionListener
import kotlinx.android.synthetic.main.item_reminder.view.*

class ReminderViewHolder(view: View, val listener: ReminderActionListener): EntityViewHolder<Reminder>(view) {

    // A completed reminder has its text views disabled and its avatar dimmed to 0.3 alpha. An
    // active reminder has them enabled at full alpha.
    private fun setContentEnabled(enabled: Boolean) {
        itemView.reminder_title.isEnabled = enabled
        itemView.reminder_start_date.isEnabled = enabled
        itemView.reminder_status.isEnabled = enabled
        itemView.reminder_left.isEnabled = enabled
        itemView.reminder_period.isEnabled = enabled
        itemView.reminder_comment.isEnabled = enabled
        itemView.reminder_profile.alpha = if (enabled) 1.0f else 0.3f
    }

    override fun bind(entity: Reminder) {
        val context = itemView.context

        itemView.reminder_title.text = entity.getTitle()

        // Once shows the start date. Other shows the start date, or "start - end" when the repeat
        // ends on a date. Any other period gives an empty string, which hides the view below.
        var startDate = when (entity.reminderPeriod) {
            ReminderPeriod.Once -> DateFormatter.formatDate(context, entity.startDate!!)
            ReminderPeriod.Other -> {
                // The loaded rule is stored on the entity so that the period text and the
                // remaining-count check below use it. For other periods, reminderRepeat keeps
                // whatever the entity already held.
                entity.reminderRepeat = HelperFactory.getHelper().getPeriodRepeatForReminder(entity.id)
                when (entity.reminderRepeat!!.repeatEnd) {
                    RepeatEnd.Never, null -> DateFormatter.formatDate(context, entity.startDate!!)
                    RepeatEnd.Date -> DateFormatter.formatDate(context, entity.startDate!!) +
                            " - " + DateFormatter.formatDate(context, entity.reminderRepeat!!.endDate!!)
                    RepeatEnd.AfterEventCount -> DateFormatter.formatDate(context, entity.startDate!!)
                }
            }
            else -> ""
        }

        if (startDate.isEmpty()) {
            itemView.reminder_start_date.visibility = View.GONE
        } else {
            itemView.reminder_start_date.text = startDate
            itemView.reminder_start_date.visibility = View.VISIBLE
        }

        itemView.reminder_period.text = ReminderTexts.getPeriodText(context, entity.reminderPeriod, entity.reminderRepeat, entity.startDate!!)

        // The && checks short-circuit, so reminderRepeat!! is only read for Other, where it was
        // just loaded. For example, endAfterCount 10 and eventsCounter 3 show ": 7".
        if (entity.reminderPeriod === ReminderPeriod.Other &&
                entity.reminderRepeat!!.repeatEnd === RepeatEnd.AfterEventCount &&
                entity.status === ReminderStatus.Active) {
            itemView.reminder_left.visibility = View.VISIBLE
            itemView.reminder_left.text = context.getString(R.string.events_remain) + ": " +
                    (entity.reminderRepeat!!.endAfterCount - entity.reminderRepeat!!.eventsCounter)
        } else itemView.reminder_left.visibility = View.GONE

        if (entity.comment.isNullOrEmpty())
            itemView.reminder_comment.visibility = View.GONE
        else {
            itemView.reminder_comment.text = context.getString(R.string.common_notes) + ": " + entity?.comment
            itemView.reminder_comment.visibility = View.VISIBLE
        }

        setContentEnabled(!entity.isCompleted())
        // The label comes from isCompleted(), not from entity.status. Because it runs after
        // setContentEnabled, the dot takes the text colour of the current enabled state.
        setStatus(if (entity.isCompleted()) ReminderStatus.Completed else ReminderStatus.Active)

        // The listener is set again on every bind and captures this entity, so a recycled row
        // opens the reminder it now shows. The cast needs the row's context to be an
        // AppCompatActivity.
        itemView.setOnClickListener {
            val bottomSheetDialogFragment = ReminderBottomSheet()
            bottomSheetDialogFragment.presenter = this.listener
            bottomSheetDialogFragment.arguments = AppUtils.createArgsBundle("entity", entity)
            bottomSheetDialogFragment.show((itemView.context as AppCompatActivity).supportFragmentManager, "com.meldaro.diaries.fragment_dialog")
        }

        // When the stored current profile is -1L, each row shows its reminder's profile avatar,
        // which requires entity.profile to be non-null. Otherwise the avatar is hidden.
        if (AppPreferences.getCurrentProfile(context) == -1L) {
            itemView.reminder_profile.visibility = View.VISIBLE
            ViewUtils.loadAvatar(context, entity.profile!!, itemView.reminder_profile)
        } else
            itemView.reminder_profile.visibility = View.GONE
    }

    fun setStatus(status: ReminderStatus) {
        itemView.reminder_status.text = status.getTitle(itemView.context)
        // mutate() gives this row its own drawable state, so tinting it does not change other
        // users of ic_dot.
        val compoundDrawable: Drawable = ContextCompat.getDrawable(itemView.context, R.drawable.ic_dot)!!.mutate()
        ViewUtils.tintDrawable(compoundDrawable, itemView.reminder_status.currentTextColor)
        itemView.reminder_status.setCompoundDrawablesRelativeWithIntrinsicBounds(compoundDrawable, null, null, null)
    }
}
