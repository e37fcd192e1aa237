/*
 * Bottom dialog that shows a wheel of items and reports the chosen one. setupContent inflates the
 * layout, wires the confirm button and fills the wheel with the list and start position. On
 * confirm, the wheel's current position indexes back into that same list.
 */
package com.galleza.soulmatch.view

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.galleza.deep.R
import com.galleza.soulmatch.base.BaseActivity
import com.quavatro.ingkee.common.widget.datepicker.WheelPicker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.galleza.common.util.bindLifecycle
import com.galleza.common.util.ViewClickUtils

/**
 * 轮盘弹框，轮盘视图+确定
 */
class WheelPickerDialog<T>(
    activity: BaseActivity,
    private val items: List<T>,
    private val initialPosition: Int,
    val onItemSelected: ((T) -> Unit)?
) : BottomBaseDialog(activity) {

    /**
     * Resolved on first use, so it must not be read before setupContent has inflated the layout
     * into parent.
     */
    private val confirmButton: TextView by lazy { parent.findViewById<TextView>(R.id.wheelPickerConfirm) }
    private val picker: WheelPicker<T> by lazy { parent.findViewById<WheelPicker<T>>(R.id.wheelPicker) }

    override fun setupContent(parent: FrameLayout) {
        View.inflate(context, R.layout.dialog_wheel_picker, parent)

        confirmButton.setOnClickListener { view ->
            // Ignore rapid repeated clicks
            if (ViewClickUtils.isFastClick(view)) {
                return@setOnClickListener
            }
            // With an empty list nothing is reported and the dialog stays open. Otherwise the item
            // at the wheel's current position goes to the callback, and then the dialog is
            // dismissed.
            GlobalScope.launch(Dispatchers.Main) {
                if (items.isNotEmpty()) {
                    onItemSelected?.invoke(requireView().findViewById<WheelPicker<T>>(R.id.wheelPicker).let {
                        items[it.currentPosition]
                    })
                    dismiss()
                }
            }.bindLifecycle(view)
        }

        picker.run {
            setDataList(items)
            setCurrentPosition(initialPosition, false)
        }
    }
}
