/*
 * Holds the reminder times shown in a RecyclerView and tracks which clock times are shared by more
 * than one entry. A taken time is kept as a Date built by clearing a calendar with
 * DateFormatter.clearTime and then setting only hour and minute, and every lookup rebuilds such a
 * Date from its input, so seconds and the date part of the input play no part. The view holders
 * receive this same list and this adapter, and they edit both directly when a row's time is
 * changed or removed.
 */
package com.meldaro.diaries.reminders.times

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.meldaro.diaries.entities.EventTime
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.DateFormatter
import java.util.Calendar
import java.util.Date
import java.util.HashSet

class EventTimeAdapter(list: ArrayList<EventTime> = ArrayList()) : RecyclerView.Adapter<EventTimeViewHolder>() {

    /**
     * Filled from the constructor argument, so later changes to the caller's list do not reach the
     * adapter.
     */
    private val eventTimes: ArrayList<EventTime>

    // Times of day (date part cleared) used by more than one event time
    private val takenTimes: HashSet<Date> = HashSet()

    init {
        eventTimes = ArrayList()
        eventTimes.addAll(list)
    }

    /**
     * Stores the Date as given, so callers must build it the same way releaseTime and isTimeTaken
     * do, or later lookups will miss it.
     */
    fun addTakenTime(time: Date) {
        takenTimes.add(time)
    }

    /**
     * Rebuilds the key from the hour and minute of time; removing a key that is not present does
     * nothing.
     */
    fun releaseTime(time: Date) {
        val time1 = Calendar.getInstance()
        DateFormatter.clearTime(time1)
        time1[Calendar.HOUR_OF_DAY] = time.hours
        time1[Calendar.MINUTE] = time.minutes
        takenTimes.remove(time1.time)
    }

    fun isTimeTaken(time: Date): Boolean {
        val time1 = Calendar.getInstance()
        DateFormatter.clearTime(time1)
        time1[Calendar.HOUR_OF_DAY] = time.hours
        time1[Calendar.MINUTE] = time.minutes
        return takenTimes.contains(time1.time)
    }

    fun hasNoTakenTimes(): Boolean = takenTimes.size == 0

    /**
     * Marks the new entry's clock time taken if any listed entry has the same hour and minute
     * (adding 08:30 while 08:30 is listed, for example), then appends the entry. Every time must
     * be non-null, or !! throws.
     */
    fun addEventTime(eventTime: EventTime) {

        getEventTimes().forEach { eventTime1 ->
            if (eventTime.time!!.hours == eventTime1.time!!.hours
                    && eventTime.time!!.minutes == eventTime1.time!!.minutes) {
                val time1 = Calendar.getInstance()
                DateFormatter.clearTime(time1)
                time1[Calendar.HOUR_OF_DAY] = eventTime.time!!.hours
                time1[Calendar.MINUTE] = eventTime.time!!.minutes
                addTakenTime(time1.time)
            }
        }

        eventTimes.add(eventTime)

        // A clash changes the tint of other rows too, so the whole list is redrawn; without one,
        // only the appended row is announced.
        if (isTimeTaken(eventTime.time!!)) {
            notifyDataSetChanged()
        } else {
            notifyItemInserted(eventTimes.size - 1)
        }
    }

    /**
     * Throws IndexOutOfBoundsException when the list is empty.
     */
    fun getLastEventTime() = eventTimes[eventTimes.size - 1]

    fun getEventTimes() = eventTimes

    override fun getItemCount(): Int = eventTimes.size

    override fun onBindViewHolder(holder: EventTimeViewHolder, position: Int) {
        holder.bind(eventTimes[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventTimeViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_reminder_time, parent, false)
        // Every holder gets this same list and adapter, which it edits in place.
        return EventTimeViewHolder(itemView, eventTimes, this)
    }


}
