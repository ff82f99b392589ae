/*
 * Screen that records an Event as completed, whether new or existing, through the BaseEditActivity
 * hooks. A Calendar field holds the chosen completion moment: populateViews seeds it from a
 * completed event, either of two date-time dialogs replaces it, and updateDateTimeViews mirrors it
 * into the date and time labels. isValid copies the spinners, text fields and that moment into the
 * event and marks it completed. persistEntity saves the event and then asks ReminderScheduler to
 * schedule again.
 */
package com.meldaro.diaries.ui.activities.edit

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment
import com.meldaro.diaries.R.id
import com.meldaro.diaries.adapters.CategoriesAdapter
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.entities.enums.EventStatus
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.DateFormatter
import com.meldaro.diaries.helpers.ViewUtils
import com.meldaro.diaries.logic.schedule.ReminderScheduler
import com.meldaro.diaries.ui.views.NDSpinner
import java.util.Calendar
import java.util.Date

class EditEventActivity : BaseEditActivity<Event>() {
    /**
     * Starts at the current time passed through DateFormatter.normalize. It is the only source for
     * the shown date and time and for the completed time written in isValid.
     */
    private val calendar: Calendar = Calendar.getInstance().apply { DateFormatter.normalize(this) }

    override fun getEntityClass() = Event::class

    override fun getEditTitleResId() = R.string.activity_event_edit

    override fun getNewTitleResId() = R.string.activity_event_new

    override fun getLayoutId() = R.layout.activity_edit_event

    override fun getDeleteMessage(): String {
        return getString(R.string.delete_event_warning)
    }

    override fun populateViews(event: Event) {
        initProfileSpinner()
        initCategoriesSpinner(addNoneCategory = true, addUndefinedCategory = true)
        val title = findViewById<TextInputLayout>(id.edit_title_input)
        title.hint = getString(R.string.common_details)


        val dateView = findViewById<TextView>(id.edit_date)
        // This picker and the time picker below are built the same way, except for the start view
        // they open on. Both use the tag "dialog_time".
        dateView.setOnClickListener {
            val dialog = SwitchDateTimeDialogFragment.newInstance(
                getString(R.string.event_action_defer),
                getString(R.string.dialog_button_ok),
                getString(R.string.dialog_button_cancel)
            ).apply {
                setAlertStyle(R.style.AppTheme_Dialog)
                setTimeZone(DateFormatter.getTimeZone(this@EditEventActivity))
                setDefaultDateTime(calendar.time)
                startAtCalendarView()
                setOnButtonClickListener(object : SwitchDateTimeDialogFragment.OnButtonClickListener {
                    override fun onPositiveButtonClick(date: Date) {
                        setCalendarDate(date)
                    }

                    // Cancel leaves the calendar and both labels unchanged.
                    override fun onNegativeButtonClick(date: Date) {}
                })
            }
            dialog.show(supportFragmentManager, "dialog_time")
        }

        val timeView = findViewById<TextView>(id.edit_time)
        timeView.setOnClickListener {
            val dialog = SwitchDateTimeDialogFragment.newInstance(
                getString(R.string.event_action_defer),
                getString(R.string.dialog_button_ok),
                getString(R.string.dialog_button_cancel)
            ).apply {
                setAlertStyle(R.style.AppTheme_Dialog)
                setTimeZone(DateFormatter.getTimeZone(this@EditEventActivity))
                setDefaultDateTime(calendar.time)
                startAtTimeView()
                setOnButtonClickListener(object : SwitchDateTimeDialogFragment.OnButtonClickListener {
                    override fun onPositiveButtonClick(date: Date) {
                        setCalendarDate(date)
                    }

                    override fun onNegativeButtonClick(date: Date) {}
                })
            }
            dialog.show(supportFragmentManager, "dialog_time")
        }

        if (!event.isNew) {
            ViewUtils.selectSpinnerItem(findViewById(id.edit_profile), event.profile)
            ViewUtils.selectSpinnerItem(findViewById(id.edit_category), event.category)
            ViewUtils.setTextWithoutHintAnimation(findViewById(id.edit_title), event.text)
            ViewUtils.setTextWithoutHintAnimation(findViewById(id.edit_comment), event.comment)

            // A completed event shows its completion time; otherwise the calendar keeps its
            // initial time.
            if (event.isEventCompleted) {
                calendar.time = event.completed!!
            }

            // For an event tied to a reminder, the profile and category are still shown but cannot
            // be changed.
            if (event.reminder != null) {
                findViewById<NDSpinner>(id.edit_profile).isEnabled = false
                findViewById<NDSpinner>(id.edit_category).isEnabled = false
            }
        }
        // Runs for new events too, so the labels show the calendar's initial time before any
        // dialog opens.
        updateDateTimeViews()
    }

    private fun setCalendarDate(date: Date) {
        calendar.time = date
        updateDateTimeViews()
    }

    private fun updateDateTimeViews() {
        val dateView = findViewById<TextView>(id.edit_date)
        dateView.text = DateFormatter.formatDate(this, calendar.time)
        val timeView = findViewById<TextView>(id.edit_time)
        timeView.text = DateFormatter.formatTime(this, calendar.time)
    }

    override fun persistEntity(entity: Event) {
        // The event is stored first, so the scheduler runs only after the base save returns.
        super.persistEntity(entity)
        ReminderScheduler().schedule(this)
    }

    /**
     * The title is validated only when the "no category" entry is selected; with a real category
     * the text may stay empty.
     */
    override fun isValid(event: Event): Boolean {
        val categoryView = findViewById<NDSpinner>(id.edit_category)
        val category = (categoryView.selectedItem as CategoriesAdapter.CategorySection).category
        // id -2 is the "no category" entry of the spinner
        val hasCustomTitle = category.id == -2L
        if (hasCustomTitle && !validateTitle())
            return false

        val title = findViewById<EditText>(id.edit_title)
        event.text = title.text.toString()

        val profileSpinner = findViewById<NDSpinner>(id.edit_profile)
        event.profile = profileSpinner.selectedItem as Profile
        event.category = if (category.id == -2L) null else category
        // Only new events get a schedule from the calendar. If 14:30 is picked for a new event,
        // schedule and completed are both 14:30. An existing event scheduled for 09:00 and saved
        // with 14:30 keeps schedule 09:00 and gets completed 14:30.
        event.schedule = if (event.isNew) calendar.time else event.schedule
        event.completed = calendar.time
        // Every save through this screen marks the event completed with its alarm shown, whatever
        // its earlier status.
        event.status = EventStatus.Completed
        event.showAlarm = true

        val comment = findViewById<EditText>(id.edit_comment)
        event.comment = comment.text.toString()

        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // entity is set before super.onCreate runs. A missing or non-Event extra yields a new
        // instance from the no-argument constructor.
        entity = intent.getSerializableExtra("entity") as? Event
            ?: getEntityClass().java.newInstance()
        super.onCreate(savedInstanceState)
    }

    /**
     * Closes this screen directly, returning to whatever activity lies beneath it in the task.
     */
    override fun navigateUp() {
        finish()
    }
}
