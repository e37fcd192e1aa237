// Stand-in for ObjectBox's LiveData of a query: while observed, posts the query's result and posts it
// again after each change to the queried box.
package io.objectbox.android

import androidx.lifecycle.LiveData
import io.objectbox.query.Query

class ObjectBoxLiveData<T>(private val query: Query<T>) : LiveData<List<T>>() {
    private val listener: () -> Unit = { postValue(query.find()) }

    override fun onActive() {
        query.box.store.subscribe(query.box.entityClass, listener)
        listener()
    }

    override fun onInactive() {
        query.box.store.unsubscribe(listener)
    }
}
