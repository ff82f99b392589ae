/*
 * Binds one reminder time row: it shows the time in the short local format, tints the background
 * by whether that clock time is taken, and opens a time picker on tap. The picker's time callback
 * edits the EventTime in place and updates the adapter's taken set for both the new and the old
 * time. Its click listener removes the entry from the shared list and releases its time when at
 * most one entry is left on it. Both paths end with notifyDataSetChanged, which rebinds every row
 * so that every tint is recomputed.
 */
package com.meldaro.diaries.reminders.times

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.meldaro.diaries.R.id
import com.meldaro.diaries.entities.EventTime
import com.meldaro.diaries.ui.reminder.TimePickerDialogHelper
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.DateFormatter
import com.meldaro.diaries.helpers.ViewUtils
import java.text.DateFormat
import java.util.Calendar
import java.util.Date

class EventTimeViewHolder(view: View, private val eventTimes: ArrayList<EventTime>, private val adapter: EventTimeAdapter)
    : RecyclerView.ViewHolder(view) {

    private fun showTime(time: EventTime) {
        val timeView = itemView.findViewById<TextView>(id.item_time)
        val format = DateFormat.getTimeInstance(DateFormat.SHORT)
        timeView.text = format.format(time.time!!)
    }

    /**
     * Set on each bind, replacing the listener from any earlier bind of this holder, so the
     * closure captures the EventTime now shown.
     */
    private fun setClickListener(time: EventTime) {
        itemView.setOnClickListener {
            TimePickerDialogHelper(object : TimePickerDialogHelper.OnTimeSetCallback {
                override fun onTimeSet(timeDate: Date) {
                    // Keeps the previous time so its taken mark can be checked again after the
                    // change.
                    val oldTime = time.time
                    time.time = timeDate

                    // The new time clashes with another event time
                    var addTime = false
                    // Scans the other entries for the same hour and minute; changing a row to
                    // 09:15 while another row holds 09:15, for example, sets addTime.
                    adapter.getEventTimes().forEach { eventTime ->
                        if (eventTime != time && timeDate.hours == eventTime.time!!.hours && timeDate.minutes == eventTime.time!!.minutes) {
                            addTime = true
                        }
                    }

                    if (addTime) {
                        val time1 = Calendar.getInstance()
                        DateFormatter.clearTime(time1)
                        time1[Calendar.HOUR_OF_DAY] = timeDate.hours
                        time1[Calendar.MINUTE] = timeDate.minutes
                        adapter.addTakenTime(time1.time)
                    }
                    // Clash or not, the row has left its old time.
                    val oldTimeCalendar = Calendar.getInstance()
                    DateFormatter.clearTime(oldTimeCalendar)
                    oldTimeCalendar[Calendar.HOUR_OF_DAY] = oldTime!!.hours
                    oldTimeCalendar[Calendar.MINUTE] = oldTime.minutes

                    // The old time needs attention only if it was marked taken.
                    if (adapter.isTimeTaken(oldTimeCalendar.time)) {
                        var counter = 0
                        // Rows are counted by clock time, as the clash check above compares them.
                        adapter.getEventTimes().forEach { eventTime ->
                            if (eventTime.time!!.hours == oldTime.hours && eventTime.time!!.minutes == oldTime.minutes) {
                                counter++
                            }
                        }

                        // The edited row already holds timeDate, so it counts here only if the new
                        // time has the same hour and minute as the old one. For example, with rows
                        // at 08:30, 08:30 and 10:00, moving the first to 10:00 marks 10:00 taken
                        // and leaves one row at 08:30, so 08:30 is released.
                        if (counter <= 1) {
                            adapter.releaseTime(oldTimeCalendar.time)
                        }
                    }
                    adapter.notifyDataSetChanged()
                }
            }).showDialog(itemView.context, eventTimes[adapterPosition].time!!, eventTimes.size > 1, DialogInterface.OnClickListener { dialog, which ->
                eventTimes.remove(time)
                // The entry is already removed, so counter covers only the remaining rows at its
                // time. With three rows at 07:00, removing one gives a counter of 2, and 07:00
                // stays taken.
                if (adapter.isTimeTaken(time.time!!)) {
                    var counter = 0
                    adapter.getEventTimes().forEach { eventTime ->
                        if (eventTime.time!!.hours == time.time!!.hours && eventTime.time!!.minutes == time.time!!.minutes) {
                            counter++
                        }
                    }

                    if (counter <= 1) {
                        adapter.releaseTime(time.time!!)
                    }
                }

                // A full refresh is needed because the removal shifts positions and can change
                // other rows' tints.
                adapter.notifyDataSetChanged()
                dialog.dismiss()
            })
        }
    }

    private fun tintTimeBackground(time: EventTime) {
        val color: Int
        // Taken means that more than one entry has been found with this hour and minute.
        if (adapter.isTimeTaken(time.time!!)) {
            color = R.color.time_invalid
        } else {
            color = R.color.time_valid
        }

        ViewUtils.tintDrawable(itemView.findViewById<TextView>(id.item_time).background, ContextCompat.getColor(itemView.context, color))
    }

    fun bind(time: EventTime) {
        tintTimeBackground(time)
        setClickListener(time)
        showTime(time)
    }

}
