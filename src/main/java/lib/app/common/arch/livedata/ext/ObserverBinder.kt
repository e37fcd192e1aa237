package lib.app.common.arch.livedata.ext

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

object ObserverBinder {
    /** Observes [liveData] for as long as [owner] lives. */
    fun <T> observe(liveData: LiveData<T>, owner: LifecycleOwner, observer: Observer<in T>) = liveData.observe(owner, observer)
}
