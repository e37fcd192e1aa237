/*
 * Shows a bottom sheet holding a date picker filled from birth. Tapping confirm reports the picked
 * date to onSelected and then closes the sheet.
 */
package com.galleza.soulmatch.view

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.galleza.deep.R
import com.galleza.soulmatch.base.BaseActivity
import com.quavatro.ingkee.common.widget.datepicker.date.DatePicker
import java.util.Date

/** Bottom sheet with date wheels starting at [birth]; confirm hands the date to [onSelected] and closes. */
class BirthSelectDialog(
    activity: BaseActivity,
    private val birth: Date?,
    private val onSelected: DatePicker.OnDateSelectedListener
) : BottomBaseDialog(activity) {

    override fun setupContent(container: FrameLayout) {
        // With a non-null root, View.inflate attaches the layout to container and returns
        // container, so the lookups below search inside the sheet.
        val content = View.inflate(context, R.layout.dialog_birth_select, container)
        val picker = content.findViewById<DatePicker>(R.id.birthPicker)
        // Run before the click listener is set, so the wheels already show the starting date when
        // the sheet opens.
        picker.setDate(birth)
        content.findViewById<TextView>(R.id.birthConfirm).setOnClickListener {
            // The listener gets the picker's month plus one, so a picker month of 0 arrives as 1.
            // Year and day are passed unchanged.
            onSelected.onDateSelected(picker.year, picker.month + 1, picker.dayOfMonth)
            // Closes only after the listener has run, so the date is handed over before the sheet
            // goes away.
            dismiss()
        }
    }
}
