/*
 * Keeps one glue object per family id in a shared SparseArray, and every glue reads from a single
 * repository that is created and loaded on first use. glueFor creates a glue on a cache miss and
 * returns the cached one afterwards; of and forFamily just call it. observeFamily turns the
 * repository's family stream for this id into LiveData and subscribes the given observer. clear
 * deletes this family id through the repository's objectbox strategy.
 */
package com.galleza.soulmatch.repository.family.glue

import android.util.SparseArray
import androidx.lifecycle.LiveData
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.galleza.soulmatch.repository.family.FamilyModelRepository
import com.galleza.soulmatch.repository.family.FamilyModelWrapper
import com.galleza.soulmatch.repository.user.glue.ObservableLiveData
import shared.app.core.data.live.factory.ObservableLiveDataFactory
import shared.app.core.repository.query.FamilyEntityQuery
import com.galleza.common.util.Logger2

class FamilyModelRepositoryGlue(internal val fid: Int) {

    companion object {
        /**
         * Entries are added but never removed, so each glue lives for as long as the process does.
         */
        private val glueCache = lazy { SparseArray<FamilyModelRepositoryGlue>() }
        private val glues by glueCache
        /**
         * The first read of repository creates it and runs load() before returning it; the same
         * instance is shared by all glues and by ObserveRelationLambda.
         */
        private val repositoryCache = lazy { FamilyModelRepository.create().apply { load() } }
        internal val repository by repositoryCache

        /**
         * Synchronized on the companion so two threads asking for the same fid cannot both miss
         * and store different glues.
         */
        @Synchronized
        fun glueFor(fid: Int): FamilyModelRepositoryGlue {
            var glue = glues[fid]
            if (glue == null) {
                glue = FamilyModelRepositoryGlue(fid)
                glues.put(fid, glue)
            }
            return glue
        }

        fun of(fid: Int) = glueFor(fid)

        fun forFamily(fid: Int) = glueFor(fid)

    }

    fun observeFamily(owner: LifecycleOwner, observer: Observer<FamilyModelWrapper>): LiveData<FamilyModelWrapper> {
        // An owner that is already DESTROYED gets an empty LiveData, and no observer is
        // registered.
        return if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
            ObservableLiveData.empty()
        } else {
            // The second argument looks the family up directly in the repository and yields null
            // when no entity exists for fid.
            ObservableLiveDataFactory.create(
                    repository.family(fid)
                            .distinctUntilChanged { prev, curr ->
                                Logger2.d("FamilyModelGlue.family():$fid, ${curr.isError}")
                                // Returns false for every error value; otherwise it returns true
                                // only when the new family equals the previous one.
                                !curr.isError && prev.family == curr.family
                            },
                    { FamilyEntityQuery.find(repository, fid)?.run { FamilyModelWrapper(entity = this) } })
                    .apply { observe(owner, observer) }
        }
    }

    fun clear() {
        // Nothing happens when objectboxStrategy is null.
        repository.objectboxStrategy?.delete(fid)
    }

}
