/*
 * Bottom dialog showing items in a wheel picker. setItems may be called before or after the
 * content exists, and setupContent pushes whatever list is stored at that point. Confirm reports
 * the item at the picker's current position to the listener and then closes the dialog.
 */
package com.galleza.soulmatch.view

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.galleza.soulmatch.R
import com.galleza.soulmatch.base.BaseActivity
import com.quavatro.ingkee.common.widget.datepicker.WheelPicker
import kotlinx.android.synthetic.main.dialog_select.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.galleza.common.util.CoroutineViewBinder
import com.galleza.common.util.ViewClickUtils

class SelectDialog<T>(activity: BaseActivity, private val listener2: SelectListener<T>?) :
    BottomBaseDialog(activity) {
    private var contentView: View? = null
    /**
     * The picker is given this same list, so its current position indexes directly into it.
     */
    val items = ArrayList<T>()

    /**
     * Copies into the dialog's own list, so null clears it; the picker is refreshed only once the
     * content view has been built.
     */
    fun setItems(items: ArrayList<T>?) {
        this.items.clear()
        this.items.addAll(items ?: ArrayList())
        contentView?.findViewById<WheelPicker<T>>(R.id.wheelPicker)?.setDataList(this.items)
    }

    override fun setupContent(parent: FrameLayout) {
        contentView = View.inflate(context, com.galleza.deep.R.layout.dialog_select, parent)
        contentView?.findViewById<WheelPicker<T>>(R.id.wheelPicker)?.setDataList(items)
        contentView?.findViewById<TextView>(R.id.tvConfirm)?.apply {
            setOnClickListener { view ->
                if (ViewClickUtils.isFastClick(view)) {
                    return@setOnClickListener
                }
                val job = GlobalScope.launch(Dispatchers.Main) {
                    // Reports only when both the picker data and items are non-empty; otherwise
                    // the dialog just closes with no selection.
                    if (wheelPicker.dataList != null && wheelPicker.dataList.size > 0 && items.size > 0) {
                        listener2?.onSelect(items[wheelPicker.currentPosition])
                    }
                    dismiss()
                }
                CoroutineViewBinder.bind(job, view)
            }

        }
    }

    interface SelectListener<T> {
        fun onSelect(item: T)
    }
}
