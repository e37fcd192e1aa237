package com.galleza.soulmatch.repository.family

import com.galleza.common.util.UserManager
import com.galleza.soulmatch.repository.entity.FamilyModelEntity
import com.galleza.soulmatch.repository.entity.FamilyRelationEntity
import lib.foundation.common.repository.FamilyCacheHelper
import rx.Observable
import rx.subjects.PublishSubject
import java.util.concurrent.ConcurrentHashMap

/**
 * The local family store: families by id in memory, filled from the server's family detail by [objectboxStrategy]
 * while a family is observed, and the signed-in user's relation to each stored family.
 */
class FamilyModelRepository private constructor() : FamilyCacheHelper, FamilyCacheHelper.FamilyProvider {
    private val families = ConcurrentHashMap<Int, FamilyModelEntity>()
    private val loading = ConcurrentHashMap<Int, Boolean>()
    private val relationStore = Relations()
    private val changes = PublishSubject.create<FamilyModelWrapper>().toSerialized()

    val objectboxStrategy: FamilyModelStrategy? = FamilyModelStrategy(this)

    /** Readies the store; families are fetched as they are observed. */
    fun load() {
        families.clear()
    }

    /** The stored family [fid], or null. */
    fun get(fid: Int): FamilyModelEntity? = families[fid]

    /** Family [fid]'s stored changes and load failures; observing it fetches the family. */
    fun family(fid: Int): Observable<FamilyModelWrapper> =
        changes.filter { it.fid == fid }.doOnSubscribe { objectboxStrategy?.execute(fid, 0) }

    fun relations(): Relations = relationStore

    fun remove(fid: Int) {
        families.remove(fid)
    }

    override fun put(entity: FamilyModelEntity) {
        families[entity.id] = entity
        relationStore.put(FamilyRelationEntity().also {
            it.id = entity.id
            it.uid = UserManager.ins().uid
            it.status = entity.isMember
            it.signin = entity.isSignIn
        })
        changes.onNext(FamilyModelWrapper(entity = entity))
    }

    override fun showError(fid: Int, code: Int, message: String) {
        changes.onNext(FamilyModelWrapper(fid = fid, errorCode = code, errorMessage = message))
    }

    override fun familyProvider(): FamilyCacheHelper.FamilyProvider = this

    override fun loadingMap(): MutableMap<Int, Boolean> = loading

    /** Users' relations to families, by family. */
    class Relations {
        private val byKey = ConcurrentHashMap<String, FamilyRelationEntity>()

        fun put(relation: FamilyRelationEntity) {
            byKey[relation.providerUnique()] = relation
        }

        fun forFamily(fid: Int): List<FamilyRelationEntity> = byKey.values.filter { it.id == fid }
    }

    companion object {
        fun create(): FamilyModelRepository = FamilyModelRepository()
    }
}
