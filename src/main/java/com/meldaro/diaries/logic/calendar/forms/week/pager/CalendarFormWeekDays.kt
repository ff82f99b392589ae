package com.meldaro.diaries.logic.calendar.forms.week.pager

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.format.DateFormat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.ScrollView

import androidx.core.content.ContextCompat

import com.meldaro.diaries.R as DiariesR
import com.meldaro.diaries.calendar.CalendarFormDay
import com.meldaro.diaries.calendar.week.WeekHourLayout
import com.meldaro.diaries.helpers.DateFormatter
import com.meldaro.diaries.habitstracker.R

import java.util.Calendar

/**
 * Draws the week grid behind the day columns. The screen width is split into 8 equal columns: the
 * first holds hour labels and the other seven hold days.
 */
class CalendarFormWeekDays : ScrollView {
    private var viewCache: HashMap<Int, View?>? = null

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_calendar_form_week_days, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_calendar_form_week_days, this, true)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val paint = Paint()
        paint.color = Color.GRAY

        val height = resources.getDimensionPixelSize(R.dimen.calendar_form_week)

        val hourHeight = resources.getDimensionPixelSize(R.dimen.calendar_form_week_hour)
        // Divides before multiplying, so any remainder goes to the label column. At 1080 px:
        // 1080/8 = 135, 135*7 = 945, so hoursWidth is 135. At 1081 px, weekWidth is still 945 and
        // hoursWidth becomes 136.
        val weekWidth = Resources.getSystem().displayMetrics.widthPixels / 8 * 7
        val hoursWidth = Resources.getSystem().displayMetrics.widthPixels - weekWidth
        // left vertical separator
        paint.color = ContextCompat.getColor(context, R.color.icon_gray_light)
        canvas.drawLine(hoursWidth.toFloat(), 0f, hoursWidth.toFloat(), height.toFloat(), paint)

        paint.textSize = resources.getDimensionPixelSize(R.dimen.time_text_size).toFloat()
        paint.flags = Paint.ANTI_ALIAS_FLAG

        // Time is cleared to midnight so that only the hour set below changes and the label shows
        // a whole hour.
        val calendar = Calendar.getInstance()
        DateFormatter.clearTime(calendar)
        // Only hours 1..23 get a label. The baseline is height - (24 - i) * hourHeight. With
        // height 2400 and hourHeight 100, i = 1 lands at y = 100 and i = 23 at y = 2300.
        for (i in 1..23) {
            calendar[Calendar.HOUR_OF_DAY] = i
            canvas.drawText(
                    DateFormat.format("h a", calendar.time).toString(), 0f,
                    (height - (24 - i) * hourHeight).toFloat(), paint)
        }

        // vertical day separators
        var i = hoursWidth
        val screenWidth = Resources.getSystem().displayMetrics.widthPixels
        // Steps by screenWidth / 8 from the label column edge. At 1080 px the lines fall at 135,
        // 270, ..., 945, and the loop stops before 1080.
        while (i < screenWidth) {
            canvas.drawLine(i.toFloat(), 0f, i.toFloat(), height.toFloat(), paint)
            i += screenWidth / 8
        }
        // horizontal hour lines
        i = hourHeight
        // Hour lines start 30 px left of the first column boundary, so they reach slightly into
        // the label column.
        val start = Resources.getSystem().displayMetrics.widthPixels / 8f - 30
        // The loop stops while i < height - hourHeight, so no line is drawn for the last hour row.
        while (i < height - hourHeight) {
            canvas.drawLine(start, i.toFloat(), Resources.getSystem().displayMetrics.widthPixels.toFloat(),
                    i.toFloat(), paint)
            i += hourHeight
        }
    }

    /**
     * Day i (counted from 1) starts at i * width / 8, which puts the first day right after the
     * label column. All days go into the same week_view container, so a list longer than seven
     * runs past the screen edge.
     */
    fun setupForWeek(calendarFormDays: List<CalendarFormDay>) {
        var i = 1
        for (formDay in calendarFormDays) {
            val dayHoursContainer = findCachedView(DiariesR.id.week_view) as RelativeLayout
            val startPx = Resources.getSystem().displayMetrics.widthPixels / 8 * i
            WeekHourLayout(dayHoursContainer, startPx).layoutDay(formDay.events)
            i++
        }
    }

    /**
     * Looks views up lazily by id and keeps them. A null result is stored, but it is looked up
     * again on the next call because the cached value is null.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }
}
