/*
 * Opens the family detail screen for the bound family bean's id and ignores fast repeated taps.
 */
package com.galleza.soulmatch

import android.view.View
import com.galleza.common.util.CoroutineViewBinder
import com.galleza.common.util.ViewClickUtils
import com.galleza.soulmatch.bean.TimelineFamilyBean
import com.galleza.soulmatch.family.details.FamilyDetailActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FallsHolderTimelineClick(private val bean: TimelineFamilyBean) : View.OnClickListener {
    override fun onClick(view: View) {
        val isFastClick = ViewClickUtils.isFastClick(view)
        if (isFastClick) {
            return
        }
        // The screen is started on the main thread. The job is passed with the view to
        // CoroutineViewBinder.bindInVisibility.
        val job = GlobalScope.launch(Dispatchers.Main) {
            FamilyDetailActivity.start(view.context, bean.id)
        }
        CoroutineViewBinder.bindInVisibility(job, view)
    }
}
