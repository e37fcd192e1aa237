/*
 * On each call, resolves the owner through the given producer and returns that owner's view-model
 * store.
 */
package com.galleza.soulmatch

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class OwnerStoreProducer(
    private val ownerProducer: Function0<ViewModelStoreOwner>
) : Function0<ViewModelStore> {
    override operator fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
