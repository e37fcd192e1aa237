package com.cynorex.message.repo.action

import com.cynorex.message.entity.SearchEntity
import io.objectbox.BoxStore
import kotlinx.coroutines.sync.Mutex
import lib.im.store.repo.base.BoxAction

/** Stores the search entries; one already stored under an entry's key is replaced. */
class AddSearchAction(private val searches: List<SearchEntity>, mutex: Mutex) : BoxAction(mutex) {
    override fun reduce(store: BoxStore) {
        val box = store.boxFor(SearchEntity::class.java)
        val stored = box.getAll().associateBy { it.searchKey }
        searches.forEach { search -> stored[search.searchKey]?.let { search.id = it.id } }
        box.put(searches)
    }
}
