package com.galleza.soulmatch.base

import androidx.fragment.app.Fragment
import com.galleza.common.util.Logger2
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

/** The app's fragment base: answers back presses and ends its requests when destroyed. */
open class BaseFragment : Fragment() {

    private val subscriptions = CompositeSubscription()

    /** Handles a back press; true when the fragment consumed it. */
    open fun onBackPressed(): Boolean = false

    /** Delivers each result of [observable] on the main thread until the fragment is destroyed. */
    fun <T> subscribeResult(observable: Observable<T>, onResult: (T) -> Unit) {
        subscriptions.add(observable.observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onResult(it) }, { Logger2.e("subscribeResult: $it") }))
    }

    /** Told when the page comes into view (resumed and not hidden) and when it leaves it. */
    open fun onPageVisibleChanged(visible: Boolean) {}

    override fun onResume() {
        super.onResume()
        if (!isHidden) onPageVisibleChanged(true)
    }

    override fun onPause() {
        super.onPause()
        onPageVisibleChanged(false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (isResumed) onPageVisibleChanged(!hidden)
    }

    override fun onDestroy() {
        super.onDestroy()
        subscriptions.clear()
    }
}
