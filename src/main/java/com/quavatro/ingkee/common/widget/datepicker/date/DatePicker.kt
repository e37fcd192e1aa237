package com.quavatro.ingkee.common.widget.datepicker.date

import android.content.Context
import android.util.AttributeSet
import java.util.Calendar
import java.util.Date

/** Wheels for a date (year, month, day); dates after today can't be picked. */
class DatePicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    android.widget.DatePicker(context, attrs) {

    init {
        maxDate = System.currentTimeMillis()
    }

    /** Shows [date] (nothing changes for null). */
    fun setDate(date: Date?) {
        date ?: return
        val calendar = Calendar.getInstance().apply { time = date }
        updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
    }

    /** Gets the picked date; [month] is 1-based. */
    fun interface OnDateSelectedListener {
        fun onDateSelected(year: Int, month: Int, day: Int)
    }
}
