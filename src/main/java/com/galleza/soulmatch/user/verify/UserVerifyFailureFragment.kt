/*
 * Shows the screen for a failed verification. onViewCreated fetches UserVerifyModel through
 * ViewModelHelper using the hosting activity. It then copies the model's login flag and wires two
 * buttons. The retry button sets the model's stage to 1. The title bar's left button and the back
 * key share one path: they record a CLICK_LOGOUT click event when the flag is set, then finish the
 * activity.
 */
package com.galleza.soulmatch.user.verify

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galleza.soulmatch.R
import com.galleza.soulmatch.base.BaseFragment
import com.galleza.soulmatch.view.TimelineTitleBar
import com.galleza.common.util.CoroutineViewBinder
import com.galleza.common.util.ViewModelHelper
import com.galleza.common.util.ViewClickUtils
import lib.common.base.module.track.EventTracker as Tracker
import lib.common.base.module.track.event.ClickEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UserVerifyFailureFragment : BaseFragment() {

    lateinit var model : UserVerifyModel
        private set

    /**
     * Snapshot of model.isLoginType taken once in onViewCreated, so later changes to the model are
     * not seen here.
     */
    private var loginType = false

    fun isLoginType() = loginType

    /**
     * Same track-then-finish path as the title bar's left button. It always returns true, whether
     * or not an activity is attached.
     */
    override fun onBackPressed(): Boolean {
        if (loginType) {
            Tracker.get(ClickEvent::class.java).track(activity, "CLICK_LOGOUT")
        }
        activity?.finish()
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(com.galleza.deep.R.layout.fragment_user_verify_failure, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Needs an attached activity, because model is only assigned inside let and the next line
        // reads it.
        activity?.let { model = ViewModelHelper.of(it).get(UserVerifyModel::class.java) }
        loginType = model.isLoginType

        requireView().findViewById<TextView>(R.id.reStart).setOnClickListener {
            if (ViewClickUtils.shouldIgnoreClick(it)) return@setOnClickListener
            // Assigning to stage.value is LiveData.setValue, which must run on the main thread,
            // hence Dispatchers.Main. Observers of stage receive 1.
            val job = GlobalScope.launch(Dispatchers.Main) {
                model.stage.value = 1
            }
            // The launched job is handed to CoroutineViewBinder together with the clicked view.
            CoroutineViewBinder.bind(job, it)
        }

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
