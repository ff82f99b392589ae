/*
 * Binds an Event to a list row. Undated events get a different layout from scheduled ones. The row
 * shows the completion or schedule time, the category, an avatar and a checkbox, and is then
 * coloured by status. bind calls applyCompletedState for the base look and only then applies
 * Missed or Deferred colours, so those override it. Toggling the checkbox reports the old and new
 * status to the listener, and tapping the row opens an EventBottomSheet.
 */
package com.meldaro.diaries.reminders.viewholder

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.meldaro.diaries.avatarpicker.EventBottomSheet
import com.meldaro.diaries.entities.enums.EventStatus
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.AppUtils
import com.meldaro.diaries.helpers.DateFormatter
import com.meldaro.diaries.helpers.ViewUtils
import com.meldaro.diaries.listeners.entity.EventActionListener
import com.meldaro.diaries.preferences.AppPreferences
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Date

open class EventViewHolder(
    view: View,
    private val listener: EventActionListener? = null,
    private val showDate: Boolean,
    private val showAvatar: Boolean,
    private val hideDragHandle: Boolean = false
) : EntityViewHolder<Event>(view) {

    /**
     * Not private, unlike the other views; bind shows it only for WithoutDate events, and then
     * only when hideDragHandle is false.
     */
    val dragHandle: ImageView = itemView.findViewById(R.id.event_drag)
    private val timeView: TextView = itemView.findViewById(R.id.event_time)
    private val timeShadowView: TextView = itemView.findViewById(R.id.event_time_shadow)
    private val dateView: TextView = itemView.findViewById(R.id.event_date)
    private val titleView: TextView = itemView.findViewById(R.id.event_text)
    private val categoryView: TextView = itemView.findViewById(R.id.event_category)
    private val checkBox: CheckBox = itemView.findViewById(R.id.event_checkbox)

    override fun bind(item: Event) {
        if (item.status === EventStatus.WithoutDate) {
            timeView.visibility = View.GONE
            dateView.visibility = View.GONE
            timeShadowView.visibility = View.GONE
            // Undated rows drop the time column, so the title gets a top padding of
            // common_margin_7 instead of 0.
            titleView.setPadding(
                titleView.paddingLeft,
                itemView.context.resources.getDimensionPixelSize(R.dimen.common_margin_7),
                titleView.paddingRight,
                titleView.paddingBottom
            )

            if (hideDragHandle) dragHandle.visibility =
                View.GONE else dragHandle.visibility = View.VISIBLE
        } else {
            dragHandle.visibility = View.GONE
            titleView.setPadding(
                titleView.paddingLeft,
                0,
                titleView.paddingRight,
                titleView.paddingBottom
            )
            timeView.visibility = View.VISIBLE
            // INVISIBLE keeps layout space, and the text set below is a formatted 22:00 time, so
            // this view takes that text's width without being drawn.
            timeShadowView.visibility = View.INVISIBLE

            // A completed event shows its completion time and an open one its schedule; if the
            // chosen date is null, the date and time texts are left unchanged.
            val targetDate =
                if (item.isEventCompleted) item.completed else item.schedule
            targetDate?.let {
                if (showDate) {
                    dateView.visibility = View.VISIBLE
                    dateView.text = DateFormatter.formatDate(itemView.context, it)
                } else {
                    dateView.visibility = View.GONE
                }
                timeView.text = DateFormatter.formatTime(itemView.context, it)
                timeShadowView.text =
                    DateFormatter.formatTime(itemView.context, Date(2000, 1, 1, 22, 0))
            }
        }

        titleView.text = item.title

        // The category view is hidden for an item without a named category, so a recycled row does
        // not keep a category from an earlier item.
        if (item.category != null && item.category!!.name?.isNotBlank() == true) {
            categoryView.visibility = View.VISIBLE
            categoryView.text = item.category!!.name
        } else {
            categoryView.visibility = View.GONE
        }

        // Detach the old listener first, because setting isChecked on a recycled row would
        // otherwise fire the previous item's listener and change that item's status.
        checkBox.setOnCheckedChangeListener(null)
        checkBox.isChecked = item.isEventCompleted
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            applyCompletedState(isChecked)
            val oldState = item.status
            item.setEventCompleted(isChecked)
            listener?.onEventStatusChanged(item, oldState!!, item.status!!)
        }
        // Enabled for every row, then applyCompletedState disables it again for completed events,
        // so a completed event cannot be unchecked from the row.
        checkBox.isEnabled = true

        val profile = item.profile

        if (shouldShowAvatar() && profile != null) {
            itemView.findViewById<CircleImageView>(R.id.profile_avatar).apply {
                visibility = View.VISIBLE
                ViewUtils.loadAvatar(
                    itemView.context,
                    profile,
                    itemView.findViewById(
                        R.id.profile_avatar
                    )
                )
            }
        } else {
            itemView.findViewById<CircleImageView>(R.id.profile_avatar).visibility = View.GONE
        }

        // This must run before the status branches below, since it resets colours and the checkbox
        // background that Missed and Deferred then override.
        applyCompletedState(item.isEventCompleted)

        when (item.status) {
            EventStatus.Missed -> {
                val colorMissed = ContextCompat.getColor(itemView.context, R.color.icon_missed)
                checkBox.setButtonDrawable(R.drawable.circle_checkbox_off_red)
                checkBox.setBackgroundResource(R.drawable.ic_missed)
                checkBox.background.alpha = 100
                timeView.setTextColor(colorMissed)
                dateView.setTextColor(colorMissed)
            }
            EventStatus.Deferred -> {
                val colorDeferred = ContextCompat.getColor(itemView.context, R.color.icon_deferred)
                checkBox.setButtonDrawable(R.drawable.circle_checkbox_off_defer)
                checkBox.setBackgroundResource(R.drawable.icon_defer)
                checkBox.background.alpha = 100
                timeView.setTextColor(colorDeferred)
                dateView.setTextColor(colorDeferred)
            }
            else -> {
                // nothing
            }
        }

        // The context must be an AppCompatActivity or the cast throws on tap; the sheet gets the
        // listener as presenter and the event under the key entity.
        itemView.setOnClickListener {
            EventBottomSheet().apply {
                presenter = listener
                arguments = AppUtils.createArgsBundle(
                    "entity",
                    item
                )
            }.show(
                (itemView.context as AppCompatActivity).supportFragmentManager,
                "com.meldaro.diaries.fragment_dialog"
            )
        }
    }

    open fun shouldShowAvatar() = showAvatar

    /**
     * Time and date copy the category view's text colour, which bind never changes; clearing the
     * background removes a Missed or Deferred icon left by an earlier bind.
     */
    fun applyCompletedState(completed: Boolean) {
        val textColor = categoryView.currentTextColor
        timeView.setTextColor(textColor)
        dateView.setTextColor(textColor)
        checkBox.setButtonDrawable(if (completed) R.drawable.circle_checkbox_on else R.drawable.circle_checkbox_off)
        checkBox.background = null
        itemView.findViewById<CheckBox>(R.id.event_checkbox).isEnabled =
            !completed
    }

    class DefaultEventViewHolder(view: View, listener: EventActionListener) :
        EventViewHolder(view, listener, showDate = true, showAvatar = false) {

        /**
         * Avatars show only when the stored current profile is -1L, whatever showAvatar says;
         * showAvatar is fixed to false here.
         */
        override fun shouldShowAvatar() = AppPreferences.getCurrentProfile(itemView.context) == -1L
    }
}
