/*
 * Shows the screen for a verification that is still in progress. It has no retry action.
 * onViewCreated fetches UserVerifyModel through ViewModelHelper using the hosting activity and
 * copies its login flag. Both the back key and the title bar's left button record a CLICK_LOGOUT
 * click event when that flag is set, then finish the activity.
 */
package com.galleza.soulmatch.user.verify

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galleza.soulmatch.R
import com.galleza.soulmatch.base.BaseFragment
import com.galleza.soulmatch.view.TimelineTitleBar
import com.galleza.common.util.ViewModelHelper
import com.galleza.common.util.ViewClickUtils
import lib.common.base.module.track.EventTracker as Tracker
import lib.common.base.module.track.event.ClickEvent

class UserVerifyOngoingFragment : BaseFragment() {

    private lateinit var model : UserVerifyModel

    /**
     * Copied from model.isLoginType in onViewCreated, so it stays false if read before then.
     */
    private var loginType = false

    fun isLoginType() = loginType

    /**
     * Returns true even when no activity is attached and nothing is finished.
     */
    override fun onBackPressed(): Boolean {
        if (loginType) {
            Tracker.get(ClickEvent::class.java).track(activity, "CLICK_LOGOUT")
        }
        activity?.finish()
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(com.galleza.deep.R.layout.fragment_user_verify_ongoing, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Needs an attached activity: model is only assigned inside let, and the next line reads
        // it.
        activity?.let { model = ViewModelHelper.of(it).get(UserVerifyModel::class.java) }
        loginType = model.isLoginType

        requireView().findViewById<TimelineTitleBar>(R.id.titleBar).setLeftClick {
            if (ViewClickUtils.shouldIgnoreClick(it)) return@setLeftClick
            if (isLoginType()) {
                Tracker.get(ClickEvent::class.java).track(activity, "CLICK_LOGOUT")
            }
            activity?.finish()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
