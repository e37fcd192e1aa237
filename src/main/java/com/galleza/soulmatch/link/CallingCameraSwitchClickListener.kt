/*
 * Toggles the local camera during a connected call and refreshes the calling-screen switch button,
 * the own avatar and the own tips text to match the model's new state.
 */
package com.galleza.soulmatch.link

import android.view.View
import android.widget.TextView
import com.galleza.common.util.CoroutineViewBinder
import com.galleza.common.util.ViewClickUtils
import com.galleza.soulmatch.R
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CallingCameraSwitchClickListener(private val activity: VideoLinkOne2OneActivity) :
    View.OnClickListener {

    override fun onClick(v: View) {
        if (ViewClickUtils.isFastClick(v)) {
            return
        }
        val job = GlobalScope.launch(Dispatchers.Main) {
            // Every view update below reads the state after this toggle. If the camera was on, it
            // is now off, so the button becomes selected with the turn-on label, and the avatar
            // and tips become visible.
            activity.model.setCameraOn(!activity.model.isCameraOn())
            activity.findViewById<TextView>(R.id.link_switch_media_calling).apply {
                isSelected = activity.model.isCameraOn().not()
                text = if (activity.model.isCameraOn()) "关闭摄像头" else "开启摄像头"
            }

            activity.findViewById<SafetySimpleDraweeView>(R.id.link_me_avatar).apply {
                visibility = if (activity.model.isCameraOn()) View.GONE else View.VISIBLE
            }

            activity.findViewById<TextView>(R.id.link_me_tips).apply {
                visibility = if (activity.model.isCameraOn()) View.GONE else View.VISIBLE
            }
        }
        CoroutineViewBinder.bindToView(job, v)
    }
}
