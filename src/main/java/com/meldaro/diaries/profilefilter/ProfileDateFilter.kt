/*
 * Keeps the history filter's state: a date window, past and future flags, chosen category ids and
 * the ids of all profiles read through the database helper. Construction loads those ids, and
 * reset puts every field back to the constructor's defaults, which is the state isActive treats as
 * no filtering. The paired setters and getters are plain aliases over the same fields.
 */
package com.meldaro.diaries.profilefilter

import android.text.format.DateUtils
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.helpers.DateFormatter
import java.util.Calendar
import java.util.Date

class ProfileDateFilter(
    var startDate: Date? = null,
    var endDate: Date? = Calendar.getInstance().also { DateFormatter.setToEndOfDay(it) }.time,
    var enabled: Boolean = true,
    var completed: Boolean = true) {
    val selectedIds = mutableListOf<Long>()
    @JvmField
    var profileIds = mutableListOf<Long>()

    init {
        loadProfileIds()
    }

    fun isActive(): Boolean {
            // Any departure from the defaults counts as active, for example an end date moved to
            // yesterday, a start date being set, or profileIds holding fewer ids than the profile
            // count.
            if(profileIds.size == HelperFactory.getHelper().getProfilesCount().toInt() &&
                startDate == null &&
                endDate != null &&
                DateUtils.isToday(endDate!!.time) &&
                enabled && completed &&
                selectedIds.isEmpty())
                return false
            return true
        }

    fun reset() {
        loadProfileIds()
        startDate = null
        val calendar = Calendar.getInstance()
        DateFormatter.setToEndOfDay(calendar)
        endDate = calendar.time
        enabled = true
        completed = true
        selectedIds.clear()
    }

    // The history screen and the events widget reach this filter through HistoryAdapter.filter
    // in these terms: past events = the completed flag, future ones = the enabled flag, category ids
    // = selectedIds.
    fun setShowPast(show: Boolean) { completed = show }
    fun setShowFuture(show: Boolean) { enabled = show }
    fun setFromDate(date: Date?) { startDate = date }
    fun setDateFrom(date: Date?) { startDate = date }
    fun setToDate(date: Date?) { endDate = date }
    fun setDateTo(date: Date?) { endDate = date }
    fun getDateFrom() = startDate
    fun getDateTo() = endDate
    fun getCategoryIds() = selectedIds
    fun getProfileIds() = profileIds
    fun resetFilter() = reset()
    fun isFilterActive() = isActive()

    fun loadProfileIds() {
        // Clearing first keeps repeated loads, from the constructor and from reset, from
        // duplicating ids.
        profileIds.clear()
        profileIds.addAll(HelperFactory.getHelper().profiles.map { it.id })
    }
}
