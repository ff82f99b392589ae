/*
 * Builds the action sheet for a Reminder taken from the "entity" argument. It shows the title and
 * a status label whose dot is tinted to match the label's text colour. It then wires the finish,
 * show-events, edit, copy and delete rows; each one dismisses the sheet first. All rows except
 * copy forward the reminder to presenter, while copy opens EditReminderActivity itself. The finish
 * row is hidden once the reminder is completed.
 */
package com.meldaro.diaries.avatarpicker

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.meldaro.diaries.components.other.VectorTextView
import com.meldaro.diaries.listeners.entity.ReminderActionListener
import com.meldaro.diaries.entities.reminder.Reminder
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.ViewUtils
import com.meldaro.diaries.helpers.AppUtils
import com.meldaro.diaries.analytics.Analytics
import com.meldaro.diaries.ui.activities.edit.reminders.EditReminderActivity

class ReminderBottomSheet : BaseBottomSheetDialog() {

    var presenter: ReminderActionListener? = null

    override fun initContentView(contentView: View) {
        val reminder = arguments?.get("entity") as Reminder
        val title = contentView.findViewById<TextView>(R.id.bottom_sheet_reminder_title)
        title.text = reminder.getTitle()

        val textViewStatus = contentView.findViewById<VectorTextView>(R.id.bottom_sheet_recipe_status)
        textViewStatus.text = String.format("%s", reminder.status.getTitle(context!!))
        // The enabled state is set before the tint reads currentTextColor, so a state-dependent
        // text colour has already switched to its disabled value for completed reminders.
        textViewStatus.isEnabled = !reminder.isCompleted()
        // mutate() gives this view its own drawable state, so tinting does not change other uses
        // of ic_dot.
        val drawable = ContextCompat.getDrawable(context!!, R.drawable.ic_dot)!!.mutate()
        ViewUtils.tintDrawable(drawable, textViewStatus.currentTextColor)
        textViewStatus.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)

        contentView.findViewById<LinearLayout>(R.id.bottom_sheet_reminder_finish).visibility =
                if (reminder.isCompleted()) View.GONE else View.VISIBLE

        contentView.findViewById<LinearLayout>(R.id.bottom_sheet_reminder_finish).setOnClickListener {
            dismiss()
            presenter?.onReminderFinish(reminder)
        }

        contentView.findViewById<LinearLayout>(R.id.bottom_sheet_reminder_show_events).setOnClickListener {
            dismiss()
            // Show-events is the only row that logs an analytics event; it does so before handing
            // the reminder to presenter.
            Analytics.trackEvent(context!!, "bottom_sheet_reminder", AppUtils.createArgsBundle("select", "show_list"))
            presenter?.onReminderShowEvents(reminder)
        }

        contentView.findViewById<LinearLayout>(R.id.bottom_sheet_reminder_edit)
            .setOnClickListener {
                dismiss()
                presenter?.onReminderClick(reminder, contentView)
            }
        contentView.findViewById<LinearLayout>(R.id.bottom_sheet_reminder_copy).setOnClickListener {
            dismiss()
            val intent = Intent(context!!, EditReminderActivity::class.java)
            // Only the reminder's id is passed, so EditReminderActivity must load the reminder it
            // copies.
            intent.putExtra("entity_copy", reminder.id)
            context!!.startActivity(intent)
        }
        contentView.findViewById<LinearLayout>(R.id.bottom_sheet_reminder_delete).setOnClickListener {
            dismiss()
            presenter?.onReminderDelete(reminder)
        }
    }

    private var cachedViews: HashMap<Any, Any>? = null

    override fun clearCache() {
        cachedViews?.clear()
    }

    @LayoutRes
    override fun getLayoutResId(): Int = R.layout.bottom_sheet_reminder

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
