// Stand-in for ObjectBox's LiveData of a query: while observed, posts the query's result and posts it
// again after each change to the queried box.
package io.objectbox.android

import androidx.lifecycle.LiveData
import io.objectbox.query.Query

class ObjectBoxLiveData<T>(private val query: Query<T>) : LiveData<List<T>>() {
    // Finding and posting under the store's lock keeps an older result from being posted after a newer one.
    private val listener: () -> Unit = { synchronized(query.box.store.lock) { postValue(query.find()) } }

    override fun onActive() {
        query.box.store.subscribe(query.box.entityClass, listener)
        listener()
    }

    override fun onInactive() {
        query.box.store.unsubscribe(listener)
    }
}
