package lib.common.base.module.track

import android.app.Activity
import com.galleza.common.util.Logger2
import lib.base.core.service.provider.ServiceProvider
import lib.base.core.service.provider.api.AccountEntryService

/**
 * Records the app's named user events (a page shown, a button clicked) of one kind. The analytics back end is not
 * part of the app, so an event is written to the log; an event on a screen is also handed to the account service,
 * where "CLICK_LOGOUT" logs the user out and starts over at the login step.
 */
class EventTracker private constructor(private val kind: String) {

    fun track(activity: Activity?, event: String) {
        Logger2.i("track $kind: $event${activity?.let { " on ${it.javaClass.simpleName}" }.orEmpty()}")
        activity?.let { ServiceProvider.get(AccountEntryService::class.java).handleAction(it, event) }
    }

    companion object {
        /** The tracker of the events of [type]. */
        fun get(type: Class<*>): EventTracker = EventTracker(type.simpleName)
    }
}
