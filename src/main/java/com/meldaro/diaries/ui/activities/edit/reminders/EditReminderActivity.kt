/*
 * Edits a Reminder, or a dateless task Event that is passed in, through the BaseEditActivity
 * hooks. onCreate builds the entity from the intent extras. populateViews fills the shared fields
 * and, for reminders only, seeds calendar, the time rows and repeat before wiring the listeners.
 * Each control change funnels into updateViews, which writes calendar into entity.startDate and
 * shows or hides the schedule sections, and isValid copies the form into entity and repeat.
 * persistEntity hands a task to TaskSaver and a reminder to ReminderSaver, telling ReminderSaver
 * whether scheduleKey differs from the key taken when the screen was filled.
 */
package com.meldaro.diaries.ui.activities.edit.reminders

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meldaro.diaries.R.id
import com.meldaro.diaries.adapters.CategoriesAdapter
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.EventTime
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.entities.ReminderRepeat
import com.meldaro.diaries.entities.enums.ReminderPeriod
import com.meldaro.diaries.entities.enums.ReminderPeriodMonthType
import com.meldaro.diaries.entities.enums.ReminderStatus
import com.meldaro.diaries.entities.enums.RepeatEnd
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.entities.event.TaskSaver
import com.meldaro.diaries.entities.reminder.Reminder
import com.meldaro.diaries.entities.reminder.ReminderSaver
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.DateFormatter
import com.meldaro.diaries.helpers.ViewUtils
import com.meldaro.diaries.logic.schedule.ReminderScheduler
import com.meldaro.diaries.reminder.format.ReminderTexts
import com.meldaro.diaries.reminder.select.ReminderPeriodSelectTarget
import com.meldaro.diaries.reminder.select.ReminderPeriodsSheet
import com.meldaro.diaries.reminders.times.EventTimeAdapter
import com.meldaro.diaries.ui.activities.edit.BaseEditActivity
import com.meldaro.diaries.ui.activities.edit.reminders.dayofweek.DayOfWeekAdapter
import com.meldaro.diaries.ui.activities.edit.reminders.spinner.MonthTypeSpinnerAdapter
import com.meldaro.diaries.ui.activities.edit.reminders.spinner.PeriodSpinnerAdapter
import com.meldaro.diaries.ui.reminder.TimePickerDialogHelper
import java.util.Calendar
import java.util.Date

/**
 * Creates, edits (extra entity_id) or copies (entity_copy) a reminder. With without_date_event it
 * edits that task, or with create_reminder turns it into a reminder.
 */
class EditReminderActivity : BaseEditActivity<Reminder>(), ReminderPeriodSelectTarget {

    /**
     * The event given as without_date_event; null for a plain reminder.
     */
    private var task: Event? = null

    /**
     * With a task present, true turns the task into a reminder instead of editing it as a task.
     */
    private var createReminder = false

    // Start date; without several times a day its hour and minute are the reminder's time
    private val calendar: Calendar = Calendar.getInstance().apply { DateFormatter.normalize(this) }

    // The custom period being edited; saved only with the period Other
    private var repeat = ReminderRepeat()

    /**
     * Both adapters are set only in populateViews for reminders; every later use sits behind an
     * isTask check or after the task return in persistEntity.
     */
    private lateinit var timesAdapter: EventTimeAdapter

    private lateinit var daysAdapter: DayOfWeekAdapter

    // The schedule as opened; events are generated again only when it changes
    private var openedSchedule = ""

    /**
     * A task that is being turned into a reminder counts as a reminder here.
     */
    private val isTask get() = task != null && !createReminder

    override fun getEntityClass() = Reminder::class

    override fun getEditTitleResId() = R.string.activity_reminder_edit

    override fun getNewTitleResId() = when {
        !isTask -> R.string.activity_reminder_new
        // Only reached when isTask holds, so task is non-null; a task that is already stored gets
        // the edit-task title.
        task!!.isNew -> R.string.activity_task_new
        else -> R.string.activity_task_edit
    }

    override fun getLayoutId() = R.layout.activity_edit_reminder

    override fun getDeleteMessage(): String = getString(R.string.delete_reminder_warning)

    override fun onCreate(savedInstanceState: Bundle?) {
        task = intent.getSerializableExtra("without_date_event") as? Event
        createReminder = intent.getBooleanExtra("create_reminder", false)
        // entity_id wins over entity_copy. With neither extra the id is -1 and a new reminder is
        // made; a given id that isn't found makes the !! below throw.
        val reminderId = intent.getLongExtra("entity_id", intent.getLongExtra("entity_copy", -1))
        val reminder = if (reminderId != -1L) HelperFactory.helper.get(Reminder::class, reminderId)!! else null
        // A custom period keeps its repeat in a separate record, which is loaded here by reminder
        // id.
        if (reminder?.reminderPeriod == ReminderPeriod.Other) {
            reminder.reminderRepeat = HelperFactory.helper.getPeriodRepeatForReminder(reminder.id)
        }
        // Loaded before the copy below, which shares the times list; a copy has id -1 and a new repeat
        reminder?.loadEventTimes()
        entity = when {
            // A new reminder takes its category, profile, text and comment from the task when
            // there is one, and today's normalized date as its start.
            reminder == null -> Reminder(task?.category, task?.profile, task?.text, calendar.time, comment = task?.comment)
            // A copy gets its own repeat object, is active again and has no complete date.
            intent.hasExtra("entity_copy") -> reminder.copy(reminderRepeat = reminder.reminderRepeat?.copy(),
                    status = ReminderStatus.Active, completeDate = null, isCopy = true)
            else -> reminder
        }
        super.onCreate(savedInstanceState)
    }

    override fun populateViews(reminder: Reminder) {
        // The category spinner gets extra none and undefined entries; isValid maps the none entry
        // to no category.
        initProfileSpinner()
        initCategoriesSpinner(addNoneCategory = true, addUndefinedCategory = true)
        ViewUtils.selectSpinnerItem(findViewById(id.edit_profile), reminder.profile)
        ViewUtils.selectSpinnerItem(findViewById(id.edit_category), reminder.category)
        ViewUtils.setTextWithoutHintAnimation(findViewById(id.edit_title), reminder.text)
        ViewUtils.setTextWithoutHintAnimation(findViewById(id.edit_comment), reminder.comment)
        // A task has no schedule, so the section is hidden and calendar, repeat and the adapters
        // stay unset.
        if (isTask) {
            findViewById<View>(id.reminder_schedule).visibility = View.GONE
            return
        }

        calendar.time = reminder.startDate!!
        val times = reminder.loadEventTimes()
        // The first time row sets calendar's hour and minute: a start on some day with rows 08:30
        // and 20:00 gives that day at 08:30.
        times.firstOrNull()?.time?.let {
            calendar[Calendar.HOUR_OF_DAY] = it.hours
            calendar[Calendar.MINUTE] = it.minutes
        }
        // With no saved rows, one row is made from calendar, so the list is never empty when
        // several times are turned on.
        timesAdapter = EventTimeAdapter(if (times.isEmpty()) arrayListOf(EventTime(time = calendar.time)) else times)
        findViewById<RecyclerView>(id.reminder_times).adapter = timesAdapter
        findViewById<CheckBox>(id.several_times_in_day).isChecked = reminder.multiplyTimes
        findViewById<CheckBox>(id.edit_show_alarm).isChecked = reminder.showAlarm

        repeat = reminder.reminderRepeat ?: repeat
        if (repeat.endDate == null) {
            // A missing end date defaults to one month after the start; Calendar clamps the day,
            // so a start on 31 January ends on the last day of February.
            repeat.endDate = Calendar.getInstance().apply { time = calendar.time; add(Calendar.MONTH, 1) }.time
        }
        daysAdapter = DayOfWeekAdapter(repeat.daysOfWeek, reminder.reminderRepeat == null)
        findViewById<RecyclerView>(id.days_of_week).adapter = daysAdapter
        findViewById<EditText>(id.remind_every).setText(repeat.remindEvery.toString())
        findViewById<EditText>(id.repeats_count).setText(repeat.endAfterCount.toString())
        // Never and Date have their own buttons; any other value, null included, checks the
        // repeat-count button.
        findViewById<RadioButton>(when (repeat.repeatEnd) {
            RepeatEnd.Never -> id.end_never_select
            RepeatEnd.Date -> id.end_on_date_select
            else -> id.end_after_repeat_select
        }).isChecked = true
        val periodSpinner = findViewById<Spinner>(id.reminder_period)
        periodSpinner.adapter = PeriodSpinnerAdapter(this)
        ViewUtils.selectSpinnerItemById(periodSpinner, repeat.reminderPeriod.spinnerPosition)

        // The key is taken after updateViews so that, when nothing is changed, it matches what
        // scheduleKey reads at save time.
        setListeners()
        updateViews()
        openedSchedule = scheduleKey()
    }

    private fun setListeners() {
        findViewById<View>(id.reminder_start_date).setOnClickListener {
            DatePickerDialog(this, DatePickerDialog.OnDateSetListener { _, year, month, day ->
                calendar.set(year, month, day)
                updateViews()
            }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]).show()
        }
        findViewById<View>(id.end_date).setOnClickListener {
            // repeat.endDate is non-null here because populateViews filled it.
            val end = Calendar.getInstance().apply { time = repeat.endDate!! }
            DatePickerDialog(this, DatePickerDialog.OnDateSetListener { _, year, month, day ->
                end.set(year, month, day)
                repeat.endDate = end.time
                updateViews()
            }, end[Calendar.YEAR], end[Calendar.MONTH], end[Calendar.DAY_OF_MONTH]).show()
        }
        findViewById<View>(id.reminder_single_time).setOnClickListener {
            TimePickerDialogHelper(object : TimePickerDialogHelper.OnTimeSetCallback {
                override fun onTimeSet(date: Date) {
                    calendar.time = date
                    updateViews()
                }
            }).showDialog(this, calendar.time)
        }
        findViewById<View>(id.add_reminder_time).setOnClickListener {
            // A new row starts one hour after the last one, e.g. 21:00 gives 22:00, and 23:30
            // rolls over to 00:30.
            val next = Calendar.getInstance().apply { time = timesAdapter.getLastEventTime().time!!; add(Calendar.HOUR_OF_DAY, 1) }
            timesAdapter.addEventTime(EventTime(time = next.time))
        }
        findViewById<View>(id.change_reminder_period).setOnClickListener {
            val sheet = ReminderPeriodsSheet()
            // The sheet reads the entity and reports the choice back through onPeriodSelected.
            sheet.setReminder(entity)
            sheet.setReminderPeriodSelectTarget(this)
            sheet.show(supportFragmentManager, "com.meldaro.diaries.fragment_dialog")
        }
        // These changes only redraw the screen; their values are read later in isValid and
        // persistEntity.
        findViewById<CheckBox>(id.several_times_in_day).setOnCheckedChangeListener { _, _ -> updateViews() }
        findViewById<RadioGroup>(id.repeat_end).setOnCheckedChangeListener { _, _ -> updateViews() }
        findViewById<Spinner>(id.reminder_period).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, itemId: Long) = updateViews()

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onPeriodSelected(reminderPeriod: ReminderPeriod) {
        entity.reminderPeriod = reminderPeriod
        updateViews()
    }

    /**
     * Rebuilds the shown state from calendar, entity.reminderPeriod, repeat and the current
     * controls, so it can run after any change.
     */
    private fun updateViews() {
        entity.startDate = calendar.time
        findViewById<TextView>(id.reminder_start_date).text = DateFormatter.formatDate(this, calendar.time)
        findViewById<TextView>(id.reminder_single_time).text = DateFormatter.formatTime(this, calendar.time)
        findViewById<TextView>(id.change_reminder_period).text =
                ReminderTexts.getPeriodText(this, entity.reminderPeriod, null, calendar.time, true)

        val severalTimes = findViewById<CheckBox>(id.several_times_in_day).isChecked
        findViewById<View>(id.reminder_single_time).visibility = if (severalTimes) View.GONE else View.VISIBLE
        findViewById<View>(id.reminder_times).visibility = if (severalTimes) View.VISIBLE else View.GONE
        findViewById<View>(id.add_reminder_time).visibility = if (severalTimes) View.VISIBLE else View.GONE

        findViewById<View>(id.reminder_repeat).visibility =
                if (entity.reminderPeriod == ReminderPeriod.Other) View.VISIBLE else View.GONE
        // entity.reminderPeriod decides whether the whole repeat block shows, while the repeat
        // spinner's own period picks the day-of-week or month-type section inside it.
        val repeatPeriod = findViewById<Spinner>(id.reminder_period).selectedItem as ReminderPeriod
        findViewById<View>(id.days_of_week).visibility = if (repeatPeriod == ReminderPeriod.EveryWeek) View.VISIBLE else View.GONE
        findViewById<View>(id.week_in_month_selector).visibility = if (repeatPeriod == ReminderPeriod.EveryMonth) View.VISIBLE else View.GONE
        findViewById<TextView>(id.end_date).text = DateFormatter.formatDate(this, repeat.endDate!!)
        findViewById<View>(id.end_date).visibility =
                if (findViewById<RadioButton>(id.end_on_date_select).isChecked) View.VISIBLE else View.GONE
        findViewById<View>(id.repeats_count).visibility =
                if (findViewById<RadioButton>(id.end_after_repeat_select).isChecked) View.VISIBLE else View.GONE

        // The month types offered depend on where the start date falls in its month
        val monthSpinner = findViewById<Spinner>(id.week_in_month_selector)
        (monthSpinner.selectedItem as? ReminderPeriodMonthType)?.let { repeat.weekInMonthType = it }
        val day = calendar[Calendar.DAY_OF_MONTH]
        val lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        // The checks go in order, the last day first. In a 28-day month, day 28 is the last day,
        // day 22 falls in the end week (22 + 7 > 28), day 5 in the first week and day 15 in
        // between.
        val monthTypes = when {
            day == lastDay -> ReminderPeriodMonthType.lastDayOfMonth()
            day + 7 > lastDay -> ReminderPeriodMonthType.endWeekOfMonth()
            day <= 7 -> ReminderPeriodMonthType.firstWeekOfMonth()
            else -> ReminderPeriodMonthType.betweenWeekOfMonth()
        }
        // The month type was copied into repeat before the adapter is replaced, so the choice
        // survives the rebuild.
        monthSpinner.adapter = MonthTypeSpinnerAdapter(this, monthTypes, calendar)
        // A negative position from spinnerPositionOf is clamped to the first entry.
        monthSpinner.setSelection(Math.max(0, ReminderPeriodMonthType.spinnerPositionOf(repeat.weekInMonthType, monthTypes)))
    }

    /**
     * Joins the period, the start date, the effective times in 24-hour form and, for a custom
     * period, repeat. Title, comment, category, profile and alarm are not in the key, so editing
     * only those keeps it equal. The copy without reminder keeps the owning reminder out of the
     * text.
     */
    private fun scheduleKey(): String {
        val times = if (findViewById<CheckBox>(id.several_times_in_day).isChecked) {
            // With several times there is one entry per row, e.g. [08:30, 20:00]; otherwise the
            // list holds only calendar's time.
            timesAdapter.getEventTimes().map { DateFormatter.formatTime24(it.time!!) }
        } else listOf(DateFormatter.formatTime24(calendar.time))
        val repeatKey = if (entity.reminderPeriod == ReminderPeriod.Other) repeat.copy(reminder = null).toString() else ""
        return "${entity.reminderPeriod} ${DateFormatter.formatDate(calendar.time)} $times $repeatKey"
    }

    override fun isValid(reminder: Reminder): Boolean {
        val category = (findViewById<Spinner>(id.edit_category).selectedItem as CategoriesAdapter.CategorySection).category
        // id -2 is the "no category" entry of the spinner
        if (category.id == -2L && !validateTitle())
            return false
        // Rows sharing a clock time are tinted as clashing and block the save
        if (!isTask && findViewById<CheckBox>(id.several_times_in_day).isChecked && !timesAdapter.hasNoTakenTimes())
            return false

        // Fields are copied only after both checks pass, so a refused save leaves entity and
        // repeat as they were.
        reminder.text = findViewById<EditText>(id.edit_title).text.toString()
        reminder.comment = findViewById<EditText>(id.edit_comment).text.toString()
        reminder.profile = findViewById<Spinner>(id.edit_profile).selectedItem as Profile
        reminder.category = if (category.id == -2L) null else category

        if (!isTask && reminder.reminderPeriod == ReminderPeriod.Other) {
            repeat.reminderPeriod = findViewById<Spinner>(id.reminder_period).selectedItem as ReminderPeriod
            // Empty or non-numeric input keeps the previous number.
            repeat.remindEvery = findViewById<EditText>(id.remind_every).text.toString().toIntOrNull() ?: repeat.remindEvery
            repeat.daysOfWeek = daysAdapter.selectedDays
            repeat.weekInMonthType = findViewById<Spinner>(id.week_in_month_selector).selectedItem as ReminderPeriodMonthType
            // Only the week-of-month type stores the start date's week of the month; every other
            // type stores -1.
            repeat.numberOfWeek = if (repeat.weekInMonthType == ReminderPeriodMonthType.WeekOfMonth) calendar[Calendar.WEEK_OF_MONTH] else -1
            repeat.repeatEnd = when (findViewById<RadioGroup>(id.repeat_end).checkedRadioButtonId) {
                id.end_never_select -> RepeatEnd.Never
                id.end_on_date_select -> RepeatEnd.Date
                else -> RepeatEnd.AfterEventCount
            }
            repeat.endAfterCount = findViewById<EditText>(id.repeats_count).text.toString().toIntOrNull() ?: repeat.endAfterCount
        }
        // A repeat left on another period would still steer its event dates
        if (!isTask) reminder.reminderRepeat = if (reminder.reminderPeriod == ReminderPeriod.Other) repeat else null
        return true
    }

    override fun persistEntity(entity: Reminder) {
        // A local copy lets the smart cast treat task as non-null.
        val task = task
        if (task != null && !createReminder) {
            // The task's completion state is passed through unchanged.
            TaskSaver.save(this, task, entity, task.isEventCompleted, task.completed, null)
            return
        }
        val severalTimes = findViewById<CheckBox>(id.several_times_in_day).isChecked
        val eventTimes = if (severalTimes) timesAdapter.getEventTimes() else listOf(EventTime(time = calendar.time))
        ReminderSaver.save(this, entity, findViewById<CheckBox>(id.edit_show_alarm).isChecked, calendar.time,
                entity.isNew || scheduleKey() != openedSchedule, task, severalTimes, eventTimes)
    }

    override fun deleteEntity() {
        HelperFactory.helper.deleteReminder(entity)
        // Scheduling runs again only after the row has been deleted.
        ReminderScheduler().schedule(this)
    }
}
