package com.galleza.soulmatch.view

import android.content.Context
import android.content.res.Resources
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.galleza.deep.R

/** A sheet at the bottom of the screen: the items a subclass builds in [buildItems], over a cancel button. */
abstract class BottomSheetDialog(private val activity: FragmentActivity) {
    private val dialog = com.google.android.material.bottomsheet.BottomSheetDialog(activity)
    private var cancelConfig: ((TextView) -> Unit)? = null

    val context: Context get() = activity

    val hostContext: Context get() = activity

    val resources: Resources get() = activity.resources

    abstract fun buildItems(content: FrameLayout)

    /** Sets up the cancel button's look once the sheet is built. */
    fun configCancelButton(block: (TextView) -> Unit) {
        cancelConfig = block
    }

    fun decorate(block: (TextView) -> Unit) = configCancelButton(block)

    fun show() {
        dialog.setContentView(R.layout.layout_bottom_sheet)
        buildItems(dialog.findViewById(R.id.bottom_sheet_content)!!)
        dialog.findViewById<TextView>(R.id.bottom_sheet_cancel)!!.let { cancel ->
            cancelConfig?.invoke(cancel)
            cancel.setOnClickListener { dismiss() }
        }
        dialog.setOnDismissListener { onDestroyView() }
        dialog.show()
    }

    fun dismiss() = dialog.dismiss()

    open fun onDestroyView() {}
}
