/*
 * Feeds a fixed row of seven day-of-week cells to a RecyclerView and keeps the chosen days as one
 * string of day digits in selectedDays, which each DayOfWeekViewHolder reads to colour its cell
 * and rewrites on click.
 */
package com.meldaro.diaries.ui.activities.edit.reminders.dayofweek

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.DateFormatter
import java.util.Calendar

class DayOfWeekAdapter(selectedDays: String, useToday: Boolean)
    : RecyclerView.Adapter<DayOfWeekViewHolder>() {

    /**
     * With useToday the passed selection is ignored, and the selection starts as just today's day
     * number from DateFormatter.
     */
    var selectedDays = if (useToday) DateFormatter.getDayOfWeek(Calendar.getInstance()).toString() else selectedDays

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayOfWeekViewHolder {
        return DayOfWeekViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_day_of_week, parent, false),
                this)
    }

    override fun onBindViewHolder(holder: DayOfWeekViewHolder, position: Int) {
        holder.bind()
    }

    override fun getItemCount(): Int {
        return 7
    }

}
