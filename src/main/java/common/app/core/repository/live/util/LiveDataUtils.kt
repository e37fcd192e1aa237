package common.app.core.repository.live.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

object LiveDataUtils {
    /** Observes [liveData] for as long as [owner] lives. */
    fun <T> observe(liveData: LiveData<T>, owner: LifecycleOwner, observer: Observer<in T>) = liveData.observe(owner, observer)
}
