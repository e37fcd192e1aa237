package app.front.core.repo.live.ext

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/** Observes this for as long as [owner] lives; returns this. */
fun <T> LiveData<T>.observeWith(owner: LifecycleOwner, observer: Observer<in T>): LiveData<T> =
    also { observe(owner, observer) }
