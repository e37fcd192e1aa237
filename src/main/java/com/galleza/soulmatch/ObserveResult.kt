package com.galleza.soulmatch

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Waits for [liveData]'s next non-null value (the one it holds now, if any), hands it to [block] once and stops
 * observing. Call on the main thread.
 */
fun <T> observeResult(liveData: LiveData<T>, block: (T) -> Unit) {
    liveData.observeForever(object : Observer<T> {
        override fun onChanged(value: T) {
            if (value == null) return
            liveData.removeObserver(this)
            block(value)
        }
    })
}

/** [observeResult] as a call on the LiveData. */
fun <T> LiveData<T>.subscribe(block: (T) -> Unit) = observeResult(this, block)

/** A call request's answer, as the match flow waits for it. */
fun <T> observeStartCall(liveData: LiveData<T>, block: (T) -> Unit) = observeResult(liveData, block)
