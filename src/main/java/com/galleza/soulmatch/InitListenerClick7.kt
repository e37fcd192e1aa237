/*
 * Handles a tap by skipping fast repeat clicks, hiding the keyboard, and opening EditInfoActivity
 * for a result, seeded with the text currently shown in tvSign.
 */
package com.galleza.soulmatch

import android.view.View
import android.widget.TextView
import com.galleza.common.util.bindToView as enableTrackCoroutine
import com.galleza.common.util.ViewClickUtils
import com.galleza.common.util.hideKeyboard
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class InitListenerClick7(private val activity: CompleteInfoActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        if (ViewClickUtils.isFastClick(v)) return
        GlobalScope.launch(Dispatchers.Main) {
            activity.currentFocus?.hideKeyboard()
            // The activity's layout must contain R.id.tvSign; if that view is missing, reading its
            // text below fails.
            val mBinding = activity.findViewById<TextView>(R.id.tvSign)
            EditInfoActivity.startForResult(activity, mBinding.text.toString(), 1001)
        }.enableTrackCoroutine(v)
    }
}
