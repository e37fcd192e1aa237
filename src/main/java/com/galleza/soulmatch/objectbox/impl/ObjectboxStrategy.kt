package com.galleza.soulmatch.objectbox.impl

import android.os.Bundle
import rx.Observable

/**
 * How a local store gets the data of one id: [execute] fetches it from the server into the store, [observe] gives
 * the store's changes for the id. The level store names them [fetchLevel] and [observeLevel].
 */
abstract class ObjectboxStrategy<E> {
    /** Fetches the data of [id] into the store; [flags] tell requests apart. */
    open fun execute(id: Int, flags: Int): Boolean = fetchLevel(id, flags)

    open fun fetchLevel(uid: Int, key: Int): Boolean = false

    open fun observe(id: Int, args: Bundle): Observable<E> = observeLevel(id, args)

    open fun observeLevel(uid: Int, args: Bundle): Observable<E> = Observable.empty()

    /** Fetches the data of [id] again. */
    fun refresh(id: Int) {
        if (id > 0) execute(id, 0)
    }

    /** An observer of [id] came: its data is fetched again. */
    fun resume(id: Int) = refresh(id)

    fun query(uid: Int) = resume(uid)

    /** The last observer of [id] left; a fetch already sent still fills the store. */
    fun suspend(id: Int) {
    }

    fun suspendUser(uid: Int) = suspend(uid)
}
