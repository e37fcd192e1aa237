package com.galleza.soulmatch.repository.user.glue

import androidx.lifecycle.MutableLiveData
import rx.Observable
import rx.Subscription

/** A LiveData of what [source] emits while it has observers; [empty] never gets a value. */
class ObservableLiveData<T>(private val source: Observable<T>?) : MutableLiveData<T>() {
    private var subscription: Subscription? = null

    override fun onActive() {
        subscription = source?.subscribe({ postValue(it) }, { })
    }

    override fun onInactive() {
        subscription?.unsubscribe()
        subscription = null
    }

    companion object {
        fun <T> empty(): ObservableLiveData<T> = ObservableLiveData(null)
    }
}
