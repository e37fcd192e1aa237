/*
 * When the back view is clicked, sends the call screen to the background and keeps its video
 * playing inside a floating window.
 */
package com.galleza.soulmatch.link

import android.view.View
import infra.feature.core.FloatWindowManager as FloatingWindowManager
import com.galleza.common.util.bind
import com.galleza.common.util.ViewClickUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class LinkBackClickListener(val activity: VideoLinkOne2OneActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Repeated fast clicks return before any coroutine starts.
        if (ViewClickUtils.isFastClick(v)) return
        GlobalScope.launch(Dispatchers.Main) {
            // The minimized flag is already true when the task moves back and the floating window
            // appears.
            VideoLinkOne2OneActivity.setMinimized(true)
            activity.moveTaskToBack(false)
            FloatingWindowManager.show(VideoLinkOne2OneActivity.getLinkVideoViewOf(activity))
            // Keep playing into the surface of the video view that now sits in the floating window
            VideoLinkOne2OneActivity.getLinkVideoViewOf(activity).getSurfaceView()?.let {
                VideoLinkOne2OneActivity.getPlayer(activity)?.setDisplay(it)
            }
        }.bind(v!!)
    }
}
