/*
 * Builds the action sheet for one Event: it fills in the title, date and notes, then picks which
 * action rows show and what they do from the event's status, schedule, reminder and completion
 * state. Most rows dismiss the sheet and then hand the event to presenter. For undated events, the
 * create and edit rows instead open EditReminderActivity directly with the event as an extra. The
 * defer row opens a date-time picker whose OK button passes the chosen Date to presenter. The
 * "entity" argument must hold an Event, because it is cast without a null check.
 */
package com.meldaro.diaries.avatarpicker

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment
import com.meldaro.diaries.listeners.entity.EventActionListener
import com.meldaro.diaries.entities.enums.EventStatus
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.DateFormatter
import com.meldaro.diaries.ui.activities.edit.reminders.EditReminderActivity
import java.util.Calendar
import java.util.Date

/**
 * Bottom sheet of actions for one Event read from the "entity" argument. Actions are handed to
 * presenter; while it is null, a tap only runs dismiss().
 */
class EventBottomSheet : BaseBottomSheetDialog() {

    /**
     * Read when a row is tapped, not when the view is built, so assigning it after the sheet is
     * shown still takes effect.
     */
    var presenter: EventActionListener? = null

    override fun initContentView(contentView: View) {
        // If the arguments bundle or its "entity" is missing, this yields null and the non-null
        // cast throws.
        val event = arguments?.get("entity") as Event
        val title = contentView.findViewById<TextView>(R.id.bottom_sheet_event_title)
        title.text = event.title

        // date
        val dateText =
            if (event.status == EventStatus.WithoutDate) {
                ""
            } else {
                // A completed event with a schedule shows "<schedule> | <completed>". An
                // uncompleted one shows only the schedule. With no schedule, only the completed
                // date shows, so completed must be set in that case.
                if (event.schedule != null) {
                    if (event.isEventCompleted) {
                        "${DateFormatter.formatDate(context!!, event.schedule!!)} | ${DateFormatter.formatDate(
                            context!!,
                            event.completed!!
                        )}"
                    } else {
                        DateFormatter.formatDate(context!!, event.schedule!!)
                    }
                } else {
                    DateFormatter.formatDate(context!!, event.completed!!)
                }
            }
        val date = contentView.findViewById<TextView>(R.id.bottom_sheet_event_time)
        date.text = dateText

        // edit / create reminder
        if (event.status == EventStatus.WithoutDate) {
            // Only undated events offer the create-reminder row; the else branch hides it.
            contentView.findViewById<LinearLayout>(R.id.bottom_sheet_event_create_reminder).visibility =
                View.VISIBLE
            contentView.findViewById<LinearLayout>(R.id.bottom_sheet_event_create_reminder)
                .setOnClickListener {
                    val intent = Intent(context, EditReminderActivity::class.java)
                    intent.putExtra("without_date_event", event)
                    // This flag is the only difference from the edit row below, which sends the
                    // same event without it.
                    intent.putExtra("create_reminder", true)
                    context!!.startActivity(intent)
                    dismiss()
                }
            contentView.findViewById<TextView>(R.id.bottom_sheet_event_edit_text).setText(R.string.activity_task_edit)
            contentView.findViewById<LinearLayout>(R.id.bottom_sheet_event_edit)
                .setOnClickListener {
                    val intent = Intent(context, EditReminderActivity::class.java)
                    intent.putExtra("without_date_event", event)
                    context!!.startActivity(intent)
                    // Only this edit path applies the custom enter and exit animations.
                    activity!!.overridePendingTransition(R.anim.fragment_enter_new, R.anim.fragment_exit_new)
                    dismiss()
                }
        } else {
            contentView.findViewById<LinearLayout>(R.id.bottom_sheet_event_create_reminder).visibility =
                View.GONE
            // Dated events have three cases. If uncompleted with no reminder, the edit row is
            // hidden. If uncompleted with a reminder, it is relabelled as reminder edit. If
            // completed, it keeps the layout's label. Every case that shows the row forwards to
            // onEventClick.
            if (!event.isEventCompleted) {
                if (event.reminder == null) {
                    contentView.findViewById<LinearLayout>(R.id.bottom_sheet_event_edit).visibility =
                        View.GONE
                } else {
                    contentView.findViewById<TextView>(R.id.bottom_sheet_event_edit_text)
                        .setText(R.string.activity_reminder_edit)
                    contentView.findViewById<LinearLayout>(R.id.bottom_sheet_event_edit)
                        .setOnClickListener {
                            dismiss()
                            presenter?.onEventClick(event, contentView)
                        }
                }
            } else {
                contentView.findViewById<LinearLayout>(R.id.bottom_sheet_event_edit)
                    .setOnClickListener {
                        dismiss()
                        presenter?.onEventClick(event, contentView)
                    }
            }
        }

        // notes
        if (!event.comment.isNullOrEmpty()) contentView.findViewById<TextView>(R.id.event_bottom_sheet_notes)
            .apply {
                // The event's own comment takes precedence. The reminder's comment is used only
                // when the event comment is null or empty. If neither has text, the notes view
                // keeps its layout visibility.
                visibility = View.VISIBLE
                text = event.comment
            } else if (event.reminder != null) {
            event.reminder!!.let { reminder ->
                if (!reminder.comment.isNullOrEmpty())
                    contentView.findViewById<TextView>(R.id.event_bottom_sheet_notes).apply {
                        visibility = View.VISIBLE
                        text = event.reminder!!.comment
                    }
            }
        }

        // complete
        val completeText = when {
            // Only the label differs here: uncompleted gives "complete", completed without a
            // schedule gives "uncomplete", and completed with a schedule gives "return reminder".
            // The tap always calls onEventCompletionToggled.
            !event.isEventCompleted -> getString(R.string.event_action_complete)
            event.schedule == null -> getString(R.string.event_action_uncomplete)
            else -> getString(R.string.event_action_return_reminder)
        }
        contentView.findViewById<TextView>(R.id.bottom_sheet_event_complete_text).text =
            completeText
        // For completed events this row reads "change time", because the picker then starts from
        // the completed date rather than the schedule.
        contentView.findViewById<TextView>(R.id.bottom_sheet_event_defer_text).setText(
            if (event.isEventCompleted)
                R.string.event_action_change_time
            else
                R.string.event_action_defer
        )
        contentView.findViewById<LinearLayout>(R.id.bottom_sheet_event_complete).setOnClickListener {
            dismiss()
            presenter?.onEventCompletionToggled(event)
        }

        // defer/change time
        if (event.status != EventStatus.WithoutDate && event.schedule != null) {
            // Reached only for dated events with a schedule; otherwise the defer row is hidden.
            contentView.findViewById<LinearLayout>(R.id.bottom_sheet_event_defer).setOnClickListener {
                dismiss()
                val dialog = SwitchDateTimeDialogFragment.newInstance(
                    getString(R.string.event_action_defer),
                    getString(R.string.dialog_button_ok),
                    getString(R.string.dialog_button_cancel)
                )
                dialog.setTimeZone(DateFormatter.getTimeZone(context!!))
                dialog.setAlertStyle(R.style.AppTheme_Dialog)
                // A completed event starts the picker at its completed date; otherwise it starts
                // at its schedule.
                dialog.setDefaultDateTime(
                    if (event.status == EventStatus.WithoutDate) Calendar.getInstance().time
                    else if (event.isEventCompleted) event.completed else event.schedule
                )
                dialog.setOnButtonClickListener(object : SwitchDateTimeDialogFragment.OnButtonClickListener {
                    // Cancel does nothing, and the sheet was already dismissed before the picker
                    // opened.
                    override fun onNegativeButtonClick(date: Date?) {}
                    override fun onPositiveButtonClick(date: Date) {
                        presenter?.onEventDateChanged(event, date)
                    }
                })
                // The picker is shown through the host activity's fragment manager under the tag
                // dialog_time.
                dialog.show(activity?.supportFragmentManager!!, "dialog_time")
            }
        } else contentView.findViewById<LinearLayout>(R.id.bottom_sheet_event_defer).visibility =
            View.GONE

        // delete
        contentView.findViewById<LinearLayout>(R.id.bottom_sheet_event_delete).setOnClickListener {
            dismiss()
            this@EventBottomSheet.presenter?.onEventDelete(event)
        }
    }

    private var cachedViews: HashMap<Any, Any>? = null

    override fun clearCache() {
        cachedViews?.clear()
    }

    @LayoutRes
    override fun getLayoutResId(): Int = R.layout.bottom_sheet_event

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
