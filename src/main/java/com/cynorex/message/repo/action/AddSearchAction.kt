package com.cynorex.message.repo.action

import com.cynorex.message.entity.SearchEntity
import io.objectbox.BoxStore
import kotlinx.coroutines.sync.Mutex
import lib.im.store.repo.base.BoxAction

/** Stores the search entries; one already stored under an entry's key is replaced. */
class AddSearchAction(private val searches: List<SearchEntity>, mutex: Mutex) : BoxAction(mutex) {
    override fun reduce(store: BoxStore) =
        putByKey(store.boxFor(SearchEntity::class.java), searches, { it.searchKey }, SearchEntity::id)
}
