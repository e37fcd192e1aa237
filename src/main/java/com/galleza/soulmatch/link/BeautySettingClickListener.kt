/*
 * Opens the beauty-setting panel from a click and makes sure the activity's two video views end up
 * swapped, running both steps in a main-thread coroutine tied to the clicked view.
 */
package com.galleza.soulmatch.link

import android.view.View
import com.galleza.common.util.CoroutineViewBinder
import com.galleza.common.util.ViewClickUtils
import com.galleza.soulmatch.R
import com.galleza.soulmatch.link.view.BeautySettingView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BeautySettingClickListener(private val activity: VideoLinkOne2OneActivity) :
    View.OnClickListener {

    override fun onClick(v: View) {
        if (ViewClickUtils.isFastClick(v)) {
            return
        }
        val job = GlobalScope.launch(Dispatchers.Main) {
            activity.findViewById<BeautySettingView>(R.id.beautySettingView).show()
            // Checking first keeps a second tap from swapping the views back.
            if (!VideoLinkOne2OneActivity.isViewSwapped(activity)) {
                VideoLinkOne2OneActivity.swapViews(activity)
            }
        }
        CoroutineViewBinder.bindToView(job, v)
    }
}
